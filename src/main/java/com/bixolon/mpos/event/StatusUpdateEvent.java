/*
 * An MPosEvent carrying one int status value, fixed when it is built.
 */
package com.bixolon.mpos.event;

public class StatusUpdateEvent extends MPosEvent {

	private final int status;

	public StatusUpdateEvent(Object source, int status) {
		super(source);
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
