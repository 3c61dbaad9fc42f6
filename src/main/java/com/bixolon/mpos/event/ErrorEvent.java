/*
 * An MPosEvent that carries one int error code, fixed at construction.
 */
package com.bixolon.mpos.event;

public class ErrorEvent extends MPosEvent {

	private final int errorCode;

	public ErrorEvent(Object source, int errorCode) {
		super(source);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
