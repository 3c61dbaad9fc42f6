/*
 * Stands in for the IC card readers (KICC, KSNET, NICE) that sit behind the hub's device 10.
 * Each reader frame sent to device 10 (wrapper 1F 54 00 and its little-endian size, then the
 * reader's own frame) gets a reply frame in that reader's layout, built from the request: the
 * request id echoed (KSNET with bit 0x10 set), length and check bytes computed. A frame whose
 * check bytes are wrong gets a NAK.
 */
package stubs.hub;

import java.util.Arrays;

public class IcReaderReplies implements HubStandIn.Responder {

	// what each reader reports about itself
	static final String KICC_INFO = "KICC-READER   V1.00 0000000001";		// 30 bytes
	static final String KSNET_INFO = "KSNET-READER V1.00";
	static final String NICE_INFO = "NICE-READER V1.00";

	static final byte[] NAK = { 0x1F, 0x54, 0x00, 0x01, 0x00, 0x15 };
	static final byte[] ACK = { 0x1F, 0x54, 0x00, 0x01, 0x00, 0x06 };

	@Override
	public byte[] reply(HubStandIn hub, int devId, byte[] p) {
		int n = p.length;
		if (devId != 10 || n < 10 || p[0] != 0x1F || p[1] != 0x54 || p[2] != 0x00 || p[5] != 0x02
				|| ((p[3] & 0xFF) | (p[4] & 0xFF) << 8) != n - 5)
			return null;

		// KICC: STX, LEN(2), CNT, FB, 11, id, data, ETX, CRC-16 low byte first over LEN..ETX
		if (n >= 15 && (p[9] & 0xFF) == 0xFB && p[10] == 0x11 && p[n - 3] == 0x03) {
			int crc = kiccCrc(p, 6, n - 8);
			if (p[n - 2] != (byte) crc || p[n - 1] != (byte) (crc >> 8))
				return NAK;
			byte[] data = Arrays.copyOfRange(p, 12, n - 3);
			switch (p[11]) {
			case 0x40: data = KICC_INFO.getBytes(); break;		// device information, 30 bytes
			case 0x30: data = "000".getBytes(); break;			// integrity, 3 bytes
			case 0x50: data = "00".getBytes(); break;			// cancel
			}
			return kiccFrame(p[8], p[11], data);
		}

		// KSNET: STX, LEN(2) = data + 2, id, data, ETX, LRC over LEN..ETX (what MPosIcKSNET sends)
		if (p[n - 2] == 0x03 && ((p[6] & 0xFF) << 8 | (p[7] & 0xFF)) == n - 9) {
			if (p[n - 1] != xor(p, 6, n - 1))
				return NAK;
			byte[] data = Arrays.copyOfRange(p, 9, n - 2);
			if ((p[8] & 0xFF) == 0xC0)			// device information (year + '1')
				data = KSNET_INFO.getBytes();
			else if ((p[8] & 0xFF) == 0xC1)		// cancel
				data = "00".getBytes();
			else if ((p[8] & 0xFF) == 0xC4)		// integrity: "00" and the request's last byte ('K', 'S')
				data = new byte[] { '0', '0', p[n - 3] };
			return ksnetFrame(p[8] | 0x10, data);
		}

		// NICE: STX, id, LEN(2, BCD), data, LRC over STX..data
		int len = ((p[7] >> 4) & 0x0F) * 1000 + (p[7] & 0x0F) * 100 + ((p[8] >> 4) & 0x0F) * 10 + (p[8] & 0x0F);
		if (len != n - 10)
			return null;
		if (p[n - 1] != xor(p, 5, n - 1))
			return NAK;
		byte[] data;
		switch (p[6]) {
		case '2': return ACK;												// reset: ACK only
		case '1': data = NICE_INFO.getBytes(); break;						// system information
		case (byte) 0xA1: data = new byte[] { 0, 'O', 'K' }; break;		// integrity: result code 0, "OK"
		default:																// result code 0, then the request's data
			data = new byte[len + 1];
			System.arraycopy(p, 9, data, 1, len);
		}
		return niceFrame(p[6], data);
	}

	/** KICC reply: CNT echoed from the request; also what the reader pushes on a fallback: kiccFrame(cnt, 0x20, data). */
	public static byte[] kiccFrame(int cnt, int id, byte[] data) {
		int n = data.length;
		byte[] f = wrap(n + 10);
		f[6] = (byte) ((n + 6) >> 8);
		f[7] = (byte) (n + 6);
		f[8] = (byte) cnt;
		f[9] = (byte) 0xFB;
		f[10] = 0x11;
		f[11] = (byte) id;
		System.arraycopy(data, 0, f, 12, n);
		f[12 + n] = 0x03;
		int crc = kiccCrc(f, 6, n + 7);
		f[13 + n] = (byte) crc;
		f[14 + n] = (byte) (crc >> 8);
		return f;
	}

	/** KSNET frame; also the card inserted / removed notice: ksnetFrame(0xD6, "INS" or "DEL"). */
	public static byte[] ksnetFrame(int id, byte[] data) {
		int n = data.length;
		byte[] f = wrap(n + 6);
		f[6] = (byte) ((n + 2) >> 8);
		f[7] = (byte) (n + 2);
		f[8] = (byte) id;
		System.arraycopy(data, 0, f, 9, n);
		f[9 + n] = 0x03;
		f[10 + n] = xor(f, 6, 10 + n);
		return f;
	}

	/** NICE reply: STX, id, BCD length, data, LRC in the wrapper. */
	public static byte[] niceFrame(int id, byte[] data) {
		int n = data.length;
		byte[] f = wrap(n + 5);
		f[6] = (byte) id;
		f[7] = (byte) ((n / 1000) << 4 | (n / 100) % 10);
		f[8] = (byte) ((n / 10) % 10 << 4 | n % 10);
		System.arraycopy(data, 0, f, 9, n);
		f[9 + n] = xor(f, 5, 9 + n);
		return f;
	}

	// wrapper 1F 54 00, size little-endian, then STX
	private static byte[] wrap(int size) {
		byte[] f = new byte[size + 5];
		f[0] = 0x1F;
		f[1] = 0x54;
		f[3] = (byte) size;
		f[4] = (byte) (size >> 8);
		f[5] = 0x02;
		return f;
	}

	private static byte xor(byte[] b, int from, int to) {
		byte x = 0;
		for (int i = from; i < to; i++)
			x ^= b[i];
		return x;
	}

	// the KICC reader's CRC-16: bits least significant first, from 0xFFFF, seed 0x8005, complemented
	private static int kiccCrc(byte[] b, int off, int len) {
		int crc = 0xFFFF;
		for (int i = off; i < off + len; i++) {
			int v = b[i] & 0xFF;
			for (int k = 0; k < 8; k++, v >>= 1)
				crc = ((crc ^ v) & 1) != 0 ? (crc >> 1) ^ 0x8005 : crc >> 1;
		}
		return ~crc & 0xFFFF;
	}
}
