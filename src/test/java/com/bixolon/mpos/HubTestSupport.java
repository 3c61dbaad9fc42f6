package com.bixolon.mpos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bixolon.mpos.event.DataEvent;
import com.bixolon.mpos.event.DataListener;
import com.bixolon.mpos.event.MPosEvent;
import com.bixolon.mpos.event.StatusUpdateEvent;
import com.bixolon.mpos.event.StatusUpdateListener;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** What the hub tests share: the main looper run until something holds, and a listener that keeps events. */
final class HubTestSupport {

	private HubTestSupport() {
	}

	/** Runs the main looper (the controllers' handlers) until the condition holds; fails after 10 s. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Keeps the data and status events that reach it. */
	static class Events implements DataListener, StatusUpdateListener {
		final List<MPosEvent> events = new CopyOnWriteArrayList<MPosEvent>();

		public void dataOccurred(DataEvent e) {
			events.add(e);
		}

		public void statusUpdateOccurred(StatusUpdateEvent e) {
			events.add(e);
		}

		boolean hasStatus(Object source, int status) {
			for (MPosEvent e : events) {
				if (e.getSource() == source && e instanceof StatusUpdateEvent && ((StatusUpdateEvent) e).getStatus() == status)
					return true;
			}
			return false;
		}

		boolean hasData(Object source, byte[] data) {
			for (MPosEvent e : events) {
				if (e.getSource() == source && e instanceof DataEvent && Arrays.equals(((DataEvent) e).getData(), data))
					return true;
			}
			return false;
		}
	}
}
