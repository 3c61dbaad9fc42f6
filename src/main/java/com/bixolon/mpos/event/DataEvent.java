/*
 * An MPosEvent carrying a byte array, kept as given and not copied.
 */
package com.bixolon.mpos.event;

public class DataEvent extends MPosEvent {

	private final byte[] data;

	public DataEvent(Object source, byte[] data) {
		super(source);
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}
}
