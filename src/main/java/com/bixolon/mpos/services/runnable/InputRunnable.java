package com.bixolon.mpos.services.runnable;

import com.bixolon.mpos.service.PrintJob;

import java.util.concurrent.BlockingQueue;

/**
 * Moves jobs from inputQueue to printQueue in order. Runs until interrupted.
 */
public class InputRunnable implements Runnable {

	private final BlockingQueue<PrintJob> inputQueue;
	private final BlockingQueue<PrintJob> printQueue;

	public InputRunnable(BlockingQueue<PrintJob> inputQueue, BlockingQueue<PrintJob> printQueue) {
		this.inputQueue = inputQueue;
		this.printQueue = printQueue;
	}

	@Override
	public void run() {
		try {
			while (true) {
				printQueue.put(inputQueue.take());
			}
		} catch (InterruptedException e) {
			// the pool is shut down
		}
	}
}
