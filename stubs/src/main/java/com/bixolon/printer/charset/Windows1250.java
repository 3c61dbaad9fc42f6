// Stand-in for the maker's com.bixolon.printer.charset.Windows1250 (Windows-1250, Central European), which no registry serves:
// the JDK's windows-1250.
package com.bixolon.printer.charset;

public class Windows1250 extends JdkCharset {
	public Windows1250() {
		super("windows-1250");
	}
}
