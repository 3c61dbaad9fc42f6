/*
 * Stand-in for the label printer behind the hub (device 1), or connected directly (raw mode,
 * command mode 1, where everything is device 10): answers the label printer's queries from what
 * it holds. "^cu" gets the status byte, "^cp" the two bytes of the second status, "^PI0" the model
 * name and "^PI2" the firmware text, each of those two ending in CR LF.
 */
package stubs.hub;

import java.io.ByteArrayOutputStream;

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

		if (HubStandIn.endsWith(payload, "^cu".getBytes()))
			return new byte[] { (byte) status };
		if (HubStandIn.endsWith(payload, "^cp".getBytes()))
			return new byte[] { (byte) secondStatus[0], (byte) secondStatus[1] };
		if (HubStandIn.endsWith(payload, "^PI0\r\n".getBytes()))
			return line(model);
		if (HubStandIn.endsWith(payload, "^PI2\r\n".getBytes()))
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
}
