// Stand-in for the maker's com.bixolon.printer.charset.Cp737 (code page 737, Greek), which no registry serves:
// the JDK's x-IBM737.
package com.bixolon.printer.charset;

public class Cp737 extends JdkCharset {
	public Cp737() {
		super("x-IBM737");
	}
}
