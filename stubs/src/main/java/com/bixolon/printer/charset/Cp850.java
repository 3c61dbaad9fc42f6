// Stand-in for the maker's com.bixolon.printer.charset.Cp850 (code page 850, Multilingual), which no registry serves:
// the JDK's IBM850.
package com.bixolon.printer.charset;

public class Cp850 extends JdkCharset {
	public Cp850() {
		super("IBM850");
	}
}
