/*
 * Receives OutputCompleteEvents; with one method, a lambda can implement it.
 */
package com.bixolon.mpos.event;

public interface OutputCompleteListener {

	void outputCompleteOccurred(OutputCompleteEvent e);
}
