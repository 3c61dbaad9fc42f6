package com.bixolon.mpos.print;

import com.bixolon.mpos.utility.CommandPrinter;

import java.io.ByteArrayOutputStream;

/**
 * Native ESC/POS barcode commands: GS k for the 1D symbologies, GS ( k (store, then print) for QR
 * code, PDF417 and Data Matrix. The printer draws the symbol itself. Alignment, module width,
 * height and the HRI position of a 1D barcode are sent by the caller before the command.
 */
public class BarCodeManager {

	/**
	 * GS k m n d1..dn for a BixolonConst MPOS_BARCODE_* symbology (101 to 110). Code 128 data that
	 * does not choose its code set ("{A", "{B" or "{C") is sent in code set B.
	 *
	 * @return null for an unknown symbology, or data longer than the 255 bytes n can count
	 */
	public static byte[] get1DBarCode(String data, int symbology, int alignment, int width, int height, int textPosition) {
		byte[] command;

		switch (symbology) {
			case 101: command = CommandPrinter.BAR_CODE_UPC_A; break;
			case 102: command = CommandPrinter.BAR_CODE_UPC_E; break;
			case 103: command = CommandPrinter.BAR_CODE_EAN8; break;
			case 104: command = CommandPrinter.BAR_CODE_EAN13; break;
			case 106: command = CommandPrinter.BAR_CODE_ITF; break;
			case 107: command = CommandPrinter.BAR_CODE_CODABAR; break;
			case 108: command = CommandPrinter.BAR_CODE_CODE39; break;
			case 109: command = CommandPrinter.BAR_CODE_CODE93; break;
			case 110:
				command = CommandPrinter.BAR_CODE_CODE128;
				if (!data.startsWith("{"))
					data = "{B" + data;
				break;
			default: return null;
		}

		byte[] bytes = data.getBytes();
		if (bytes.length > 255)
			return null;

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(command, 0, command.length);
		out.write(bytes.length);
		out.write(bytes, 0, bytes.length);
		return out.toByteArray();
	}

	/**
	 * QR code: model (BixolonConst MPOS_BARCODE_QRCODE_MODEL1 gives model 1, any other value model
	 * 2), module size, error correction level ('0' to '3'), store and print. The last argument is
	 * not used: the caller aligns the symbol.
	 *
	 * @return null for empty data
	 */
	public static byte[] getQrCode(byte[] data, int model, int size, int errorCorrectionLevel, int alignment) {
		if (data.length == 0)
			return null;

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] modelCommand = model == 204 ? CommandPrinter.QR_CODE_MODEL1 : CommandPrinter.QR_CODE_MODEL2;
		out.write(modelCommand, 0, modelCommand.length);
		put(out, CommandPrinter.QR_CODE_SIZE, size);
		put(out, CommandPrinter.QR_CODE_ERROR_CORRECTION_LEVEL, errorCorrectionLevel);
		store(out, CommandPrinter.QR_CODE_STORE, CommandPrinter.QR_CODE_STORE_PARAMETER, data);
		out.write(CommandPrinter.QR_CODE_PRINT, 0, CommandPrinter.QR_CODE_PRINT.length);
		return out.toByteArray();
	}

	/**
	 * PDF417: columns, rows (0 = automatic), module width and height, error correction level,
	 * store and print.
	 */
	public static byte[] getPdf417(byte[] data, int columnNumber, int rowNumber, int moduleWidth, int moduleHeight, int eccLevel) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		put(out, CommandPrinter.PDF417_COLUMN_NUMBER, columnNumber);
		put(out, CommandPrinter.PDF417_ROW_NUMBER, rowNumber);
		put(out, CommandPrinter.PDF417_WIDTH, moduleWidth);
		put(out, CommandPrinter.PDF417_HEIGHT, moduleHeight);
		// the level command ends with its value byte, which the level replaces
		byte[] level = CommandPrinter.PDF417_ERROR_LEVEL.clone();
		level[level.length - 1] = (byte) eccLevel;
		out.write(level, 0, level.length);
		store(out, CommandPrinter.PDF417_STORE, CommandPrinter.PDF417_STORE_PARAMETER, data);
		out.write(CommandPrinter.PDF417_PRINT, 0, CommandPrinter.PDF417_PRINT.length);
		return out.toByteArray();
	}

	/**
	 * Data Matrix in the mobile printers' command set (function 0x33).
	 */
	public static byte[] getDataMatrix(byte[] data, int moduleSize) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		put(out, CommandPrinter.DATA_MATRIX_SIZE, moduleSize);
		store(out, CommandPrinter.DATA_MATRIX_STORE, CommandPrinter.DATA_MATRIX_STORE_PARAMETER, data);
		out.write(CommandPrinter.DATA_MATRIX_PRINT, 0, CommandPrinter.DATA_MATRIX_PRINT.length);
		return out.toByteArray();
	}

	/**
	 * Data Matrix in the POS printers' command set (function 0x3D).
	 */
	public static byte[] getDataMatrixPOS(byte[] data, int moduleSize) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		put(out, CommandPrinter.DATA_MATRIX_POS_SIZE, moduleSize);
		store(out, CommandPrinter.DATA_MATRIX_STORE, CommandPrinter.DATA_MATRIX_STORE_POS_PARAMETER, data);
		out.write(CommandPrinter.DATA_MATRIX_POS_PRINT, 0, CommandPrinter.DATA_MATRIX_POS_PRINT.length);
		return out.toByteArray();
	}

	/** A setting command and its one value byte. */
	private static void put(ByteArrayOutputStream out, byte[] command, int value) {
		out.write(command, 0, command.length);
		out.write(value);
	}

	/** GS ( k pL pH, the store parameter and the data; pL pH count the parameter and the data. */
	private static void store(ByteArrayOutputStream out, byte[] command, byte[] parameter, byte[] data) {
		int length = parameter.length + data.length;
		out.write(command, 0, command.length);
		out.write(length % 256);
		out.write(length / 256);
		out.write(parameter, 0, parameter.length);
		out.write(data, 0, data.length);
	}
}
