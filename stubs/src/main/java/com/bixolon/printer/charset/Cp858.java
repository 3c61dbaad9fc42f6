// Stand-in for the maker's com.bixolon.printer.charset.Cp858 (code page 858, Euro), which no registry serves:
// the JDK's IBM00858.
package com.bixolon.printer.charset;

public class Cp858 extends JdkCharset {
	public Cp858() {
		super("IBM00858");
	}
}
