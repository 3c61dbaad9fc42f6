// Stand-in for the maker's com.bixolon.printer.charset.Cp437 (code page 437), which no registry serves:
// the JDK's IBM437.
package com.bixolon.printer.charset;

public class Cp437 extends JdkCharset {
	public Cp437() {
		super("IBM437");
	}
}
