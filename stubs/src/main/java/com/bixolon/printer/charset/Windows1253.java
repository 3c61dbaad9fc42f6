// Stand-in for the maker's com.bixolon.printer.charset.Windows1253 (Windows-1253, Greek), which no registry serves:
// the JDK's windows-1253.
package com.bixolon.printer.charset;

public class Windows1253 extends JdkCharset {
	public Windows1253() {
		super("windows-1253");
	}
}
