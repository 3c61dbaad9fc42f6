/*
 * An MPosEvent holding one int output ID, set once in the constructor.
 */
package com.bixolon.mpos.event;

public class OutputCompleteEvent extends MPosEvent {

	private final int outputID;

	public OutputCompleteEvent(Object source, int outputID) {
		super(source);
		this.outputID = outputID;
	}

	public int getOutputID() {
		return outputID;
	}
}
