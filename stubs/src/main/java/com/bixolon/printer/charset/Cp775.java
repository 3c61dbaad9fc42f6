// Stand-in for the maker's com.bixolon.printer.charset.Cp775 (code page 775, Baltic), which no registry serves:
// the JDK's IBM775.
package com.bixolon.printer.charset;

public class Cp775 extends JdkCharset {
	public Cp775() {
		super("IBM775");
	}
}
