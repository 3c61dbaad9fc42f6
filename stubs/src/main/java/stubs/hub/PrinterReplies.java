/*
 * Stand-in for the receipt printer (device 10) behind the hub, or connected directly (raw mode,
 * command mode 1): answers the printer's queries from what it holds. Replies to GS I take the
 * printer's form: '_', the data, a zero byte. Everything else it is sent it keeps in its print
 * buffer until a buffer clear; its status changes push nothing by themselves (hub.push does).
 */
package stubs.hub;

import com.bixolon.mpos.utility.CommandPrinter;

import java.io.ByteArrayOutputStream;

public class PrinterReplies implements HubStandIn.Responder {

	public volatile String model = "SPP-R200III";
	public volatile String firmware = "V02.01 STP";
	public volatile boolean coverOpen = false;
	public volatile boolean paperNearEnd = false;
	public volatile boolean paperOut = false;
	/** Battery level 0 (full) to 3 (low). */
	public volatile int battery = 0;
	public volatile int bufferCapacity = 65536;

	private int buffered = 0;

	public synchronized byte[] reply(HubStandIn hub, int devId, byte[] payload) {
		if (devId != 10)
			return null;

		if (HubStandIn.endsWith(payload, CommandPrinter.PRINTER_ID_PRINTER_MODEL))
			return idReply(model);
		if (HubStandIn.endsWith(payload, CommandPrinter.PRINTER_ID_FIRMWARE_VERSION))
			return idReply(firmware);
		if (HubStandIn.endsWith(payload, CommandPrinter.BATTERY_STATUS))
			return idReply("b" + battery);
		// real-time status: bit 1 and bit 4 always set
		if (HubStandIn.endsWith(payload, CommandPrinter.REAL_TIME_OFF_LINE_STATUS))
			return new byte[] { (byte) (0x12 | (coverOpen ? CommandPrinter.COVER_OPEN : 0)) };
		if (HubStandIn.endsWith(payload, CommandPrinter.REAL_TIME_PAPER_ROLL_SENSOR_STATUS))
			return new byte[] { (byte) (0x12 | (paperNearEnd ? CommandPrinter.PAPER_NEAR_END : 0)
					| (paperOut ? CommandPrinter.PAPER_NOT_PRESENT : 0)) };
		// buffer queries: '_', the function, the answer, a zero byte
		if (HubStandIn.endsWith(payload, CommandPrinter.REMAIN_BUFFER_SIZE))
			return bufferReply(2, String.format("%06d", Math.max(0, bufferCapacity - buffered)));
		if (HubStandIn.endsWith(payload, CommandPrinter.BUFFER_CLEAR)) {
			buffered = 0;
			return bufferReply(1, "1");
		}

		buffered += payload.length;
		return null;
	}

	private static byte[] idReply(String data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write('_');
		out.write(data.getBytes(), 0, data.length());
		out.write(0);
		return out.toByteArray();
	}

	private static byte[] bufferReply(int function, String data) {
		byte[] reply = idReply(" " + data);
		reply[1] = (byte) function;
		return reply;
	}
}
