package com.bixolon.mpos.service;

/**
 * One block of bytes waiting in a controller's inputQueue or printQueue. PrintRunnable writes it
 * to the device of the controller that runs it.
 */
public class PrintJob {

	private final byte[] data;

	public PrintJob(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}
}
