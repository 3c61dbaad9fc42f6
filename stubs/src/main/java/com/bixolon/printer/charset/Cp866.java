// Stand-in for the maker's com.bixolon.printer.charset.Cp866 (code page 866, Cyrillic), which no registry serves:
// the JDK's IBM866.
package com.bixolon.printer.charset;

public class Cp866 extends JdkCharset {
	public Cp866() {
		super("IBM866");
	}
}
