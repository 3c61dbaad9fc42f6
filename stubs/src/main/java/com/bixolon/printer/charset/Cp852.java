// Stand-in for the maker's com.bixolon.printer.charset.Cp852 (code page 852, Latin 2), which no registry serves:
// the JDK's IBM852.
package com.bixolon.printer.charset;

public class Cp852 extends JdkCharset {
	public Cp852() {
		super("IBM852");
	}
}
