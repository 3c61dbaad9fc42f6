package com.bixolon.mpos.services.runnable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bixolon.mpos.event.DataEvent;
import com.bixolon.mpos.event.DirectIOEvent;
import com.bixolon.mpos.event.ErrorEvent;
import com.bixolon.mpos.event.EventCallbacks;
import com.bixolon.mpos.event.MPosEvent;
import com.bixolon.mpos.event.OutputCompleteEvent;
import com.bixolon.mpos.event.StatusUpdateEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EventRunnableTest {

	/** A source whose listener records what it gets, or throws. */
	public static class Source {
		final LinkedBlockingQueue<String> got = new LinkedBlockingQueue<String>();
		boolean throwing;

		private final EventCallbacks callbacks = new EventCallbacks() {
			public Object getEventSource() { return Source.this; }
			public void fireDataEvent(DataEvent e) { record("data " + e.getData()[0]); }
			public void fireDirectIOEvent(DirectIOEvent e) { record("directIO"); }
			public void fireErrorEvent(ErrorEvent e) { record("error " + e.getErrorCode()); }
			public void fireOutputCompleteEvent(OutputCompleteEvent e) { record("output " + e.getOutputID()); }
			public void fireStatusUpdateEvent(StatusUpdateEvent e) { record("status " + e.getStatus()); }
		};

		private void record(String s) {
			if (throwing) {
				throw new IllegalStateException("listener fails");
			}
			got.add(s);
		}

		public EventCallbacks getEventCallbacks() {
			return callbacks;
		}
	}

	/** Another class of source on the same queue. */
	public static class OtherSource extends Source {
	}

	@Test
	public void deliversToEachSourceAndSurvivesAThrowingListener() throws Exception {
		LinkedBlockingQueue<MPosEvent> queue = new LinkedBlockingQueue<MPosEvent>();
		Source failing = new Source();
		failing.throwing = true;
		OtherSource other = new OtherSource();

		queue.put(new StatusUpdateEvent(failing, 2001));
		queue.put(new StatusUpdateEvent(other, 2001));
		queue.put(new ErrorEvent(failing, 1));
		queue.put(new DataEvent(other, new byte[] { 7 }));
		queue.put(new OutputCompleteEvent(other, 3));

		Thread thread = new Thread(new EventRunnable(queue));
		thread.start();

		assertEquals("status 2001", other.got.poll(5, TimeUnit.SECONDS));
		assertEquals("data 7", other.got.poll(5, TimeUnit.SECONDS));
		assertEquals("output 3", other.got.poll(5, TimeUnit.SECONDS));
		assertTrue(failing.got.isEmpty());

		thread.interrupt();
		thread.join(5000);
		assertFalse(thread.isAlive());
	}
}
