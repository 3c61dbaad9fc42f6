package com.bixolon.mpos.services.runnable;

import com.bixolon.mpos.MPosControllerDevices;
import com.bixolon.mpos.connectivity.ConnectivityManager;
import com.bixolon.mpos.event.MPosEvent;
import com.bixolon.mpos.event.OutputCompleteEvent;
import com.bixolon.mpos.service.PrintJob;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Writes the jobs of printQueue to the controller's device, in order. An output id put on
 * outputIDQueue (the label printer's setTransactionControl does) is reported as an
 * OutputCompleteEvent once printQueue holds no job ahead of it. Runs until interrupted.
 */
public class PrintRunnable implements Runnable {

	private final MPosControllerDevices controller;
	private final BlockingQueue<PrintJob> printQueue;
	private final BlockingQueue<MPosEvent> eventQueue;
	private final BlockingQueue<Integer> outputIDQueue;
	private final ConnectivityManager connectivityManager;

	public PrintRunnable(MPosControllerDevices controller, BlockingQueue<PrintJob> printQueue,
			BlockingQueue<MPosEvent> eventQueue, BlockingQueue<Integer> outputIDQueue,
			ConnectivityManager connectivityManager) {
		this.controller = controller;
		this.printQueue = printQueue;
		this.eventQueue = eventQueue;
		this.outputIDQueue = outputIDQueue;
		this.connectivityManager = connectivityManager;
	}

	@Override
	public void run() {
		try {
			while (true) {
				// Polled, not taken, so output ids are seen while no job comes.
				PrintJob job = printQueue.poll(100, TimeUnit.MILLISECONDS);
				if (job != null) {
					connectivityManager.write(controller.getCurrentDeviceID(), job.getData());
					continue;
				}

				Integer outputID;
				while ((outputID = outputIDQueue.poll()) != null) {
					eventQueue.put(new OutputCompleteEvent(controller, outputID));
				}
			}
		} catch (InterruptedException e) {
			// the pool is shut down
		}
	}
}
