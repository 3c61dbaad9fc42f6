package com.bixolon.mpos.event;

import java.util.EventObject;

/**
 * Base of the events that controllers put on their eventQueue. The source is the controller
 * (or MPosControllerConfig) whose getEventCallbacks() EventRunnable hands the event to.
 */
public class MPosEvent extends EventObject {

	public MPosEvent(Object source) {
		super(source);
	}
}
