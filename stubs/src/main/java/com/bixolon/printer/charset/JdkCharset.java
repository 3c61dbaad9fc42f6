// Stand-in for the maker's printer charset library (com.bixolon.printer.charset), which no registry
// serves: the base of its code page classes, each handing its work on to the JDK's charset of that
// code page.
package com.bixolon.printer.charset;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

abstract class JdkCharset extends Charset {
	final Charset jdk;

	JdkCharset(String name) {
		super(name, null);
		jdk = Charset.forName(name);
	}

	@Override
	public boolean contains(Charset cs) {
		return jdk.contains(cs);
	}

	@Override
	public CharsetDecoder newDecoder() {
		return jdk.newDecoder();
	}

	@Override
	public CharsetEncoder newEncoder() {
		return jdk.newEncoder();
	}
}
