// Stand-in for the maker's com.bixolon.printer.charset.Cp860 (code page 860, Portuguese), which no registry serves:
// the JDK's IBM860.
package com.bixolon.printer.charset;

public class Cp860 extends JdkCharset {
	public Cp860() {
		super("IBM860");
	}
}
