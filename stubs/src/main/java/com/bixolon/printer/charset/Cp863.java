// Stand-in for the maker's com.bixolon.printer.charset.Cp863 (code page 863, Canadian French), which no registry serves:
// the JDK's IBM863.
package com.bixolon.printer.charset;

public class Cp863 extends JdkCharset {
	public Cp863() {
		super("IBM863");
	}
}
