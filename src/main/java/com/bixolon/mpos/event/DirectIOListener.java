/*
 * Receives DirectIOEvents; as a single-method interface it can be a lambda.
 */
package com.bixolon.mpos.event;

public interface DirectIOListener {

	void directIOOccurred(DirectIOEvent e);
}
