/*
 * An MPosEvent carrying a byte array, stored as given without copying.
 */
package com.bixolon.mpos.event;

public class DirectIOEvent extends MPosEvent {

	private final byte[] data;

	public DirectIOEvent(Object source, byte[] data) {
		super(source);
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}
}
