/*
 * Receives StatusUpdateEvents; one method, so a lambda can implement it.
 */
package com.bixolon.mpos.event;

public interface StatusUpdateListener {

	void statusUpdateOccurred(StatusUpdateEvent e);
}
