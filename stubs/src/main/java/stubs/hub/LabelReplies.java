/*
 * Stand-in for the label printer behind the hub (device 1), or connected directly (raw mode,
 * command mode 1, where everything is device 10): answers the label printer's queries from what
 * it holds. "^cu" gets the status byte, "^cp" the two bytes of the second status, "^PI0" the model
 * name and "^PI2" the firmware text, each of those two ending in CR LF.
 */
package stubs.hub;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class LabelReplies implements HubStandIn.Responder {

	public volatile String model = "SLP-DX420";
	public volatile String firmware = "V1.00";
	/** The byte "^cu" answers; MPosControllerLabelPrinter reads its bits 7 to 2. */
	public volatile int status = 0;
	/** The two bytes "^cp" answers; MPosControllerLabelPrinter reads bits 7 to 5 of the second. */
	public volatile int[] secondStatus = { 0, 0 };

	public byte[] reply(HubStandIn hub, int devId, byte[] payload) {
		if (devId != (hub.raw ? 10 : 1))
			return null;

		if (endsWith(payload, "^cu"))
			return new byte[] { (byte) status };
		if (endsWith(payload, "^cp"))
			return new byte[] { (byte) secondStatus[0], (byte) secondStatus[1] };
		if (endsWith(payload, "^PI0\r\n"))
			return line(model);
		if (endsWith(payload, "^PI2\r\n"))
			return line(firmware);
		return null;
	}

	private static byte[] line(String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(text.getBytes(), 0, text.getBytes().length);
		out.write('\r');
		out.write('\n');
		return out.toByteArray();
	}

	/** A query may come in one read with what was written before it (raw mode). */
	private static boolean endsWith(byte[] payload, String query) {
		byte[] bytes = query.getBytes();
		return payload.length >= bytes.length
				&& Arrays.equals(Arrays.copyOfRange(payload, payload.length - bytes.length, payload.length), bytes);
	}
}
