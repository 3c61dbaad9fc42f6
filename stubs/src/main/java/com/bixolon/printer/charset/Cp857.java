// Stand-in for the maker's com.bixolon.printer.charset.Cp857 (code page 857, Turkish), which no registry serves:
// the JDK's IBM857.
package com.bixolon.printer.charset;

public class Cp857 extends JdkCharset {
	public Cp857() {
		super("IBM857");
	}
}
