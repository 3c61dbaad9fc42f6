/*
 * Stand-in for the mPOS hub (and, in raw mode, a printer connected directly), which is a device
 * and not rebuilt. It listens on 127.0.0.1 only and speaks the frames that
 * com.bixolon.mpos.connectivity.ConnectivityManager defines: it records what each device id was
 * sent and the firmware downloads it takes (unframed), answers through its responders, and can
 * push a frame to a device id. The hub's own answers (device 0) are computed from what it holds;
 * device answers come from responders that their files add in the constructor.
 * Run: java ... stubs.hub.HubStandIn PORT [ID=TEXT ...]
 */
package stubs.hub;

import com.bixolon.mpos.connectivity.ConnectivityManager;
import com.bixolon.mpos.utility.Command;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class HubStandIn {

	/** Returns the reply to a payload sent to devId, or null when the payload is not its to answer. */
	public interface Responder {
		byte[] reply(HubStandIn hub, int devId, byte[] payload);
	}

	private final ServerSocket server;
	private final List<Responder> responders = new CopyOnWriteArrayList<Responder>();
	private final List<Connection> connections = new CopyOnWriteArrayList<Connection>();
	private final Map<Integer, List<byte[]>> received = new HashMap<Integer, List<byte[]>>();
	private final List<byte[]> firmware = new ArrayList<byte[]>();
	private final Map<Integer, byte[]> notices = new ConcurrentHashMap<Integer, byte[]>();

	/** Raw mode: no frames either way; everything is to and from device 10 (command mode 1). */
	public volatile boolean raw = false;

	// what the hub holds
	private final TreeSet<Integer> attached = new TreeSet<Integer>(Arrays.asList(10, 20, 30, 40, 60, 70, 80, 110, 120, 130));
	private final TreeMap<Integer, byte[]> usbIds = new TreeMap<Integer, byte[]>();
	private final Map<Integer, List<byte[]>> customDevices = new HashMap<Integer, List<byte[]>>();
	private final Map<Integer, byte[]> serialConfigs = new HashMap<Integer, byte[]>();
	public volatile String serialNumber = "BGT100P00001";
	/** Answered after the command byte; the firmware download reads digits at 2-3 and 5-6. */
	public volatile String firmwareVersion = "FW01.02 BRI";
	/** The receipt printer at device 10: its model, firmware, status, battery and print buffer. */
	public final PrinterReplies printer = new PrinterReplies();
	/** The label printer at device 1 (device 10 in raw mode): its model, firmware and status. */
	public final LabelReplies label = new LabelReplies();

	public HubStandIn(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		addResponder(new Responder() {
			public byte[] reply(HubStandIn hub, int devId, byte[] payload) {
				return devId == 0 && payload.length > 0 ? answer(payload) : null;
			}
		});
		addResponder(printer);
		addResponder(new IcReaderReplies());
		addResponder(label);
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void addResponder(Responder responder) {
		responders.add(responder);
	}

	/** Accepts connections on its own thread until close(). */
	public void start() {
		Thread acceptor = new Thread("hub-accept") {
			@Override
			public void run() {
				try {
					while (true) {
						Socket socket = server.accept();
						serve(socket.getInputStream(), socket.getOutputStream(), socket);
					}
				} catch (IOException e) {
					// closed
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Serves one link given as streams (a socket's, or a Bluetooth or USB shadow's) on its own thread. */
	public void serve(InputStream in, OutputStream out, Closeable link) {
		Connection connection = new Connection(in, out, link);
		connections.add(connection);
		connection.start();
	}

	/** The links open now. */
	public int getLinkCount() {
		return connections.size();
	}

	/** Sends payload to every link as coming from devId. */
	public void push(int devId, byte[] payload) {
		for (Connection connection : connections)
			connection.send(raw ? payload : ConnectivityManager.frame(devId, payload));
	}

	/** Holds the next reply to devId back until payload went out from devId first, as a notice that comes while a query waits. */
	public void pushBeforeNextReply(int devId, byte[] payload) {
		notices.put(devId, payload);
	}

	/** What devId was sent so far, in order. */
	public synchronized List<byte[]> received(int devId) {
		List<byte[]> list = received.get(devId);
		return list == null ? new ArrayList<byte[]>() : new ArrayList<byte[]>(list);
	}

	/** Waits up to timeoutMs until devId was sent at least count payloads, then returns them all. */
	public synchronized List<byte[]> awaitReceived(int devId, int count, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (received(devId).size() < count && System.currentTimeMillis() < end)
			wait(Math.max(1, end - System.currentTimeMillis()));
		return received(devId);
	}

	/** The firmware downloads taken so far, each whole, in order. */
	public synchronized List<byte[]> firmware() {
		return new ArrayList<byte[]>(firmware);
	}

	public synchronized void setAttached(Integer... ids) {
		attached.clear();
		attached.addAll(Arrays.asList(ids));
	}

	/** The USB vendor and product id of the device attached at devId. */
	public synchronized void setUsbId(int devId, int vid, int pid) {
		usbIds.put(devId, new byte[] { (byte) (vid >> 8), (byte) vid, (byte) (pid >> 8), (byte) pid });
	}

	/** A query may come in one read with what was written before it. */
	static boolean endsWith(byte[] payload, byte[] query) {
		return payload.length >= query.length
				&& Arrays.equals(Arrays.copyOfRange(payload, payload.length - query.length, payload.length), query);
	}

	/** Closes every link, as a hub that goes away does; the server keeps listening. */
	public void dropLinks() {
		for (Connection connection : connections)
			connection.end();
		connections.clear();
	}

	public void close() throws IOException {
		server.close();
		dropLinks();
	}

	private void handle(Connection connection, int devId, byte[] payload) {
		synchronized (this) {
			List<byte[]> list = received.get(devId);
			if (list == null)
				received.put(devId, list = new ArrayList<byte[]>());
			list.add(payload);
			notifyAll();
		}
		for (Responder responder : responders) {
			byte[] reply = responder.reply(this, devId, payload);
			if (reply != null) {
				byte[] notice = notices.remove(devId);
				if (notice != null)
					push(devId, notice);
				connection.send(raw ? reply : ConnectivityManager.frame(devId, reply));
				return;
			}
		}
	}

	/** The hub's own answers (device 0); commands that only set something get none. */
	private synchronized byte[] answer(byte[] payload) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		switch (payload[0]) {
		case 0x00: // device list: the attached ids
			for (int id : attached)
				out.write(id);
			return out.toByteArray();
		case 0x40: // custom devices of a type: command, type, then vid/pid pairs
			out.write(payload, 0, 2);
			for (byte[] ids : customList(payload[1]))
				out.write(ids, 0, 4);
			return out.toByteArray();
		case 0x41: // add a custom device
			customList(payload[1]).add(Arrays.copyOfRange(payload, 2, 6));
			return null;
		case 0x42: // delete a custom device
			List<byte[]> list = customList(payload[1]);
			for (int i = 0; i < list.size(); i++) {
				if (Arrays.equals(list.get(i), Arrays.copyOfRange(payload, 2, 6)))
					list.remove(i--);
			}
			return null;
		case 0x43: // re-initialise the custom device table
			customDevices.clear();
			return null;
		case 0x44: // USB ids of the attached devices: command, count, then vid/pid pairs
			out.write(0x44);
			out.write(usbIds.size());
			for (byte[] ids : usbIds.values())
				out.write(ids, 0, 4);
			return out.toByteArray();
		case 0x45: // USB id of one device: vid, pid
			return usbIds.get(payload[1] & 0xFF);
		case 0x0C: // serial config of a device: baud rate, data, stop, parity, flow control
			serialConfigs.put(payload[1] & 0xFF, Arrays.copyOfRange(payload, 2, 7));
			return null;
		case 0x0D:
			byte[] config = serialConfigs.get(payload[1] & 0xFF);
			return config != null ? config : new byte[5];
		case 0x18: // serial number
			return serialNumber.getBytes();
		case 0x51: // firmware version, after the command byte
			out.write(0x51);
			out.write(firmwareVersion.getBytes(), 0, firmwareVersion.length());
			return out.toByteArray();
		default:
			return null;
		}
	}

	/**
	 * Takes a firmware download off the front of pending and keeps it. It comes unframed:
	 * Command.HEADER_FW_BFS, a version byte, a 2-byte checksum, the 4-byte size of the image, 32
	 * bytes of information, a 256-byte signature, then the image. Returns false while pending starts
	 * with one that is not all there yet, so that no frame is looked for in it.
	 */
	private boolean takeFirmware(ByteArrayOutputStream pending) {
		byte[] bytes = pending.toByteArray();
		int header = Command.HEADER_FW_BFS.length;
		for (int i = 0; i < header && i < bytes.length; i++) {
			if (bytes[i] != Command.HEADER_FW_BFS[i])
				return true;
		}
		if (bytes.length < header + 1 + 2 + 4)
			return bytes.length == 0;
		int length = header + 1 + 2 + 4 + 32 + 256 + ByteBuffer.wrap(bytes, header + 1 + 2, 4).getInt();
		if (bytes.length < length)
			return false;
		synchronized (this) {
			firmware.add(Arrays.copyOf(bytes, length));
		}
		pending.reset();
		pending.write(bytes, length, bytes.length - length);
		return true;
	}

	private List<byte[]> customList(byte type) {
		List<byte[]> list = customDevices.get((int) type);
		if (list == null)
			customDevices.put((int) type, list = new ArrayList<byte[]>());
		return list;
	}

	/** One link: reads on its own thread, writes from any. */
	private class Connection extends Thread {
		private final InputStream in;
		private final OutputStream out;
		private final Closeable link;

		Connection(InputStream in, OutputStream out, Closeable link) {
			super("hub-link");
			setDaemon(true);
			this.in = in;
			this.out = out;
			this.link = link;
		}

		@Override
		public void run() {
			ByteArrayOutputStream pending = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int bytes;
			try {
				while ((bytes = in.read(buffer)) > 0) {
					if (raw) {
						handle(this, 10, Arrays.copyOf(buffer, bytes));
						continue;
					}
					pending.write(buffer, 0, bytes);
					byte[] frame;
					while (takeFirmware(pending) && (frame = ConnectivityManager.takeFrame(pending)) != null)
						handle(this, ConnectivityManager.frameDeviceID(frame), ConnectivityManager.framePayload(frame));
				}
			} catch (IOException e) {
				// link closed
			}
			connections.remove(this);
		}

		synchronized void send(byte[] bytes) {
			try {
				out.write(bytes);
				out.flush();
			} catch (IOException e) {
				// link closed
			}
		}

		void end() {
			try {
				if (link != null)
					link.close();
			} catch (IOException e) {
			}
			// ends a read that closing does not (a shadow's pipe)
			interrupt();
		}
	}

	/**
	 * Arguments: PORT, then ID=TEXT for input that waits in device ID (a card in the reader) until
	 * the device switches its reading on (read mode 1); then the hub pushes it.
	 */
	public static void main(String[] args) throws Exception {
		HubStandIn hub = new HubStandIn(Integer.parseInt(args[0]));
		final Map<Integer, String> waiting = new java.util.concurrent.ConcurrentHashMap<Integer, String>();
		for (int i = 1; i < args.length; i++) {
			String[] input = args[i].split("=", 2);
			waiting.put(Integer.parseInt(input[0]), input[1]);
		}
		hub.addResponder(new Responder() {
			public byte[] reply(HubStandIn hub, int devId, byte[] payload) {
				if (devId == 0 && payload.length == 3 && payload[0] == 0x72 && payload[2] == 1) {
					String input = waiting.remove(payload[1] & 0xFF);
					if (input != null)
						hub.push(payload[1] & 0xFF, input.getBytes());
				}
				return null;
			}
		});
		hub.start();
		System.out.println("hub stand-in on 127.0.0.1:" + hub.getPort());
		Thread.currentThread().join();
	}
}
