/*
 * Receives ErrorEvents; a single-method interface, so a lambda can implement it.
 */
package com.bixolon.mpos.event;

public interface ErrorListener {

	void errorOccurred(ErrorEvent e);
}
