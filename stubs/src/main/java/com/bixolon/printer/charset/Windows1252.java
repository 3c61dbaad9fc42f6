// Stand-in for the maker's com.bixolon.printer.charset.Windows1252 (Windows-1252, Western European), which no registry serves:
// the JDK's windows-1252.
package com.bixolon.printer.charset;

public class Windows1252 extends JdkCharset {
	public Windows1252() {
		super("windows-1252");
	}
}
