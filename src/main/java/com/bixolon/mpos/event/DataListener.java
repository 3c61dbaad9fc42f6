/*
 * Receives DataEvents; its single method lets a lambda implement it.
 */
package com.bixolon.mpos.event;

public interface DataListener {

	void dataOccurred(DataEvent e);
}
