// Stand-in for the maker's com.bixolon.printer.charset.Windows1251 (Windows-1251, Cyrillic), which no registry serves:
// the JDK's windows-1251.
package com.bixolon.printer.charset;

public class Windows1251 extends JdkCharset {
	public Windows1251() {
		super("windows-1251");
	}
}
