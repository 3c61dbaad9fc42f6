// Stand-in for the maker's com.bixolon.printer.charset.Cp865 (code page 865, Nordic), which no registry serves:
// the JDK's IBM865.
package com.bixolon.printer.charset;

public class Cp865 extends JdkCharset {
	public Cp865() {
		super("IBM865");
	}
}
