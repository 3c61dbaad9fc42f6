package com.bixolon.mpos.services.runnable;

import android.util.Log;

import com.bixolon.mpos.event.DataEvent;
import com.bixolon.mpos.event.DirectIOEvent;
import com.bixolon.mpos.event.ErrorEvent;
import com.bixolon.mpos.event.EventCallbacks;
import com.bixolon.mpos.event.MPosEvent;
import com.bixolon.mpos.event.OutputCompleteEvent;
import com.bixolon.mpos.event.StatusUpdateEvent;

import java.util.concurrent.BlockingQueue;

/**
 * Takes events from a queue that every instance of a controller class shares, and hands each to
 * the callbacks of its own source. Sources are of different classes (controllers and
 * MPosControllerConfig) with no common type, so getEventCallbacks() is looked up by name. Runs
 * until interrupted.
 */
public class EventRunnable implements Runnable {

	private static final String TAG = "EventRunnable";

	private final BlockingQueue<MPosEvent> eventQueue;

	public EventRunnable(BlockingQueue<MPosEvent> eventQueue) {
		this.eventQueue = eventQueue;
	}

	@Override
	public void run() {
		try {
			while (true) {
				MPosEvent event = eventQueue.take();
				try {
					Object source = event.getSource();
					EventCallbacks callbacks = (EventCallbacks) source.getClass()
							.getMethod("getEventCallbacks").invoke(source);
					if (callbacks == null) {
						continue;
					}

					if (event instanceof DataEvent) {
						callbacks.fireDataEvent((DataEvent) event);
					} else if (event instanceof DirectIOEvent) {
						callbacks.fireDirectIOEvent((DirectIOEvent) event);
					} else if (event instanceof ErrorEvent) {
						callbacks.fireErrorEvent((ErrorEvent) event);
					} else if (event instanceof OutputCompleteEvent) {
						callbacks.fireOutputCompleteEvent((OutputCompleteEvent) event);
					} else if (event instanceof StatusUpdateEvent) {
						callbacks.fireStatusUpdateEvent((StatusUpdateEvent) event);
					}
				} catch (ReflectiveOperationException e) {
					// a source without getEventCallbacks
					Log.e(TAG, "event not delivered", e);
				}
			}
		} catch (InterruptedException e) {
			// the pool is shut down
		}
	}
}
