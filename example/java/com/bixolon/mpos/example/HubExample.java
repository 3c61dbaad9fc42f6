package com.bixolon.mpos.example;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.bixolon.mpos.MPosControllerMSR;
import com.bixolon.mpos.MPosControllerPrinter;
import com.bixolon.mpos.event.DataEvent;
import com.bixolon.mpos.event.DataListener;
import com.bixolon.mpos.print.FontAttribute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * What an app does with the library: the controllers are made on a thread with a Looper, the
 * network interface points at the hub, then the receipt printer prints and the MSR reads a card.
 * Android's host here is Robolectric, so it runs as a JUnit class (see README):
 * mvn -q test -Dtest=HubExample -Dhub=127.0.0.1:9100
 */
@RunWith(RobolectricTestRunner.class)
public class HubExample {

	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String hub = System.getProperty("hub", "127.0.0.1:9100");

		HandlerThread looperThread = new HandlerThread("controllers");
		looperThread.start();
		final MPosControllerPrinter printer = onLooper(looperThread, MPosControllerPrinter::new);
		final MPosControllerMSR msr = onLooper(looperThread, MPosControllerMSR::new);

		// every call goes to the thread that made the controllers, as an app calls on its main thread
		print("printer.selectInterface(1, " + hub + ")", onLooper(looperThread, () -> printer.selectInterface(1, hub)));
		print("printer.openService", onLooper(looperThread, () -> printer.openService(context)));
		print("printer.printText", onLooper(looperThread, () -> printer.printText("Hello from the example\n", new FontAttribute())));
		print("printer.printQrCode", onLooper(looperThread, () -> printer.printQrCode("https://example.com", 205, 1, 4, 49)));
		print("printer.cutPaper", onLooper(looperThread, () -> printer.cutPaper(0x41)));
		print("printer.checkPrinterStatus (0 normal, 1 offline, 2 paper)", onLooper(looperThread, () -> printer.checkPrinterStatus()));

		final LinkedBlockingQueue<byte[]> cards = new LinkedBlockingQueue<byte[]>();
		onLooper(looperThread, () -> {
			msr.addDataListener(new DataListener() {
				public void dataOccurred(DataEvent e) {
					cards.add(e.getData());
				}
			});
			return null;
		});
		print("msr.openService", onLooper(looperThread, () -> msr.openService(context)));
		byte[] card = cards.poll(10, TimeUnit.SECONDS);
		System.out.println("msr card data: " + (card == null ? "none" : new String(card)));

		print("msr.closeService", onLooper(looperThread, () -> msr.closeService(0)));
		print("printer.closeService", onLooper(looperThread, () -> printer.closeService(0)));
		looperThread.quitSafely();
	}

	private static <T> T onLooper(HandlerThread thread, Callable<T> make) throws Exception {
		FutureTask<T> task = new FutureTask<T>(make);
		new Handler(thread.getLooper()).post(task);
		return task.get();
	}

	private static void print(String step, long result) {
		System.out.println(step + " -> " + result);
	}
}
