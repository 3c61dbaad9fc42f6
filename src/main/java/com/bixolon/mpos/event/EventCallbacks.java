package com.bixolon.mpos.event;

/**
 * A controller's dispatcher to its listener lists. EventRunnable finds it through the event
 * source's getEventCallbacks() and calls the fire method that matches the event's type.
 */
public interface EventCallbacks {

	/**
	 * Typed Object because controllers and MPosControllerConfig are both sources; their
	 * callbacks narrow the return type.
	 */
	Object getEventSource();

	void fireDataEvent(DataEvent e);

	void fireDirectIOEvent(DirectIOEvent e);

	void fireErrorEvent(ErrorEvent e);

	void fireOutputCompleteEvent(OutputCompleteEvent e);

	void fireStatusUpdateEvent(StatusUpdateEvent e);
}
