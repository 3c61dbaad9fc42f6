/*
 * Drives a single printer connection. openPrinter picks a transport by interface code, connects,
 * builds a parser and registers this object as a listener; the write methods then send bytes,
 * optionally wrapped in B-gate framing. Incoming bytes arrive through the listener callbacks,
 * which look up the target device in the shared MPosDeviceList. They then either fire status or
 * data events on that device or, in direct-read mode, queue the bytes for getReadData and
 * getPnpData to poll. Writes and limits act only while isOpen is true, so openPrinter must succeed
 * first.
 */
package com.bixolon.mpos.printer;

import android.content.Context;

import com.bixolon.commonlib.connectivity.BluetoothLEService;
import com.bixolon.commonlib.connectivity.BluetoothService;
import com.bixolon.commonlib.connectivity.ConnectivityManager;
import com.bixolon.commonlib.connectivity.NetworkService;
import com.bixolon.commonlib.connectivity.USBService;
import com.bixolon.commonlib.emul.BgateEmul;
import com.bixolon.commonlib.emul.EscPosEmul;
import com.bixolon.commonlib.listener.BgateAlarmEvent;
import com.bixolon.commonlib.listener.BgateAlarmListener;
import com.bixolon.commonlib.listener.BgatePnPEvent;
import com.bixolon.commonlib.listener.BgatePnPListener;
import com.bixolon.commonlib.listener.PortReadEvent;
import com.bixolon.commonlib.listener.PortReadListener;
import com.bixolon.commonlib.listener.PowerStateEvent;
import com.bixolon.commonlib.listener.PowerStateListener;
import com.bixolon.commonlib.log.LogService;
import com.bixolon.commonlib.parser.BXLParser;
import com.bixolon.commonlib.queue.BXLQueue;
import com.bixolon.mpos.MPosControllerDevices;
import com.bixolon.mpos.MPosControllerPrinter;
import com.bixolon.mpos.event.DataEvent;
import com.bixolon.mpos.event.StatusUpdateEvent;
import com.bixolon.mpos.service.MPosDeviceList;

import java.util.Set;

public class PrinterControl implements PortReadListener, PowerStateListener, BgateAlarmListener, BgatePnPListener {

	private String TAG = PrinterControl.class.getSimpleName();

	/**
	 * BGT_COMMAND and BGT_PNP are the two device ids that write sends without page start and page
	 * end framing.
	 */
	private int BGT_COMMAND = 0x00;

	private int BGT_PNP = 0xFF;

	/**
	 * A static slot table of 255 flags shared by every instance; getParserIndex claims slots from
	 * it.
	 */
	public static boolean[] isParser = new boolean[0xFF];

	private Context context;

	private ConnectivityManager connectivityManager;

	private BXLParser bxlParser;

	public int parserIndex = -1;

	private int count = 0;

	/**
	 * These queues hold bytes received in direct-read mode: this one feeds getReadData and
	 * pnpReadQ feeds getPnpData.
	 */
	private BXLQueue portReadQ = new BXLQueue();

	private BXLQueue pnpReadQ = new BXLQueue();

	public MPosDeviceList mPosDeviceList;

	/**
	 * When true, incoming data and PnP bytes are queued for polling instead of being fired as
	 * DataEvents.
	 */
	private boolean isDirectRead = false;

	public PrinterControl(Context context) {
		this.context = context;
		this.mPosDeviceList = MPosDeviceList.getInstance();
	}

	public void addDevice(Object obj) {
		mPosDeviceList.add(obj);
	}

	public MPosControllerDevices getDevice(int index) {
		return (MPosControllerDevices) mPosDeviceList.getAt(index);
	}

	private Set<Object> getDeviceAll() {
		return mPosDeviceList.getAll();
	}

	public void removeDevice(int index) {
		mPosDeviceList.remove(index);
	}

	public void setDirectRead(boolean directRead) {
		this.isDirectRead = directRead;
	}

	/**
	 * The limits reach the transport only while it is connected; a call made while closed has no
	 * effect.
	 */
	public void setLimit(int rxByte, int millis) {
		if (isOpen()) {
			connectivityManager.setMaxPacketSize(rxByte);
			connectivityManager.setDelayTime(millis);
		}
	}

	public void setLimitLine(int rxLine, int millis) {
		if (isOpen()) {
			connectivityManager.setMaxPacketPerLine(rxLine);
			connectivityManager.setDelayLine(millis);
		}
	}

	/**
	 * Scans slots 0 to 254, marks the first free one as taken, stores it in parserIndex and
	 * returns it, or returns -1 when all 255 are taken. For example, with slots 0 and 1 taken it
	 * returns 2.
	 */
	public int getParserIndex() {
		int i = 0;

		for (i = 0; i < 0xFF; i++) {
			if (isParser[i] == false) {
				isParser[i] = true;
				parserIndex = i;
				return parserIndex;
			}
		}
		return -1;
	}

	/**
	 * Polls the direct-read queue every 100 ms until bytes arrive or timeOut milliseconds pass,
	 * and returns null on timeout. The queue is checked at least once, so a timeOut of 0 still
	 * returns bytes already queued. An interrupt restores the thread's interrupt flag and returns
	 * null at once.
	 */
	public byte[] getReadData(int timeOut) {
		byte[] buffer = null;
		long sTime = System.currentTimeMillis();
		long eTime = 0;

		do {
			buffer = portReadQ.popAll();
			if (buffer != null)
				return buffer;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
				return null;
			}
			eTime = System.currentTimeMillis();
		} while (eTime - sTime < timeOut);

		return null;
	}

	/**
	 * Polls the PnP queue the same way, but an interrupt is only logged and the wait continues
	 * until the time runs out.
	 */
	public byte[] getPnpData(int timeOut) {
		byte[] buffer = null;
		long sTime = System.currentTimeMillis();
		long eTime = 0;

		do {
			buffer = pnpReadQ.popAll();
			if (buffer != null)
				return buffer;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			eTime = System.currentTimeMillis();
		} while (eTime - sTime < timeOut);

		return null;
	}

	public void plusCount() {
		count++;
	}

	public void minusCount() {
		count--;
	}

	public int getCount() {
		return count;
	}

	/**
	 * Returns 1001 for an unknown code before any transport is created, 1010 when connect does not
	 * report 0, and 0 once the parser and listeners are attached. Codes 1 and 2 both use the
	 * network transport, 4 uses Bluetooth, 8 uses BLE and 16 uses USB.
	 */
	public long openPrinter(int type, String address, int port, int timeout, boolean bgt, int deviceId) {
		switch (type) {
			case 1:
			case 2:
				connectivityManager = new NetworkService(context);
				break;
			case 4:
				connectivityManager = new BluetoothService(context);
				break;
			case 8:
				connectivityManager = new BluetoothLEService(context);
				break;
			case 16:
				connectivityManager = new USBService(context);
				break;
			default :
				return 1001L;
		}

		if (0 == connectivityManager.connect(address, port, timeout, false)) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// parser type: 1 ESC/POS, 2 B-gate
			int emul = 1;
			// The bgt flag chooses the B-gate parser, and it also decides whether the alarm and
			// PnP listeners are registered.
			if (bgt) {
				emul = 2;
			}
			bxlParser = new BXLParser(emul, deviceId);

			connectivityManager.addPowerStateListener(this);
			connectivityManager.addPortReadListener(this);
			if (bgt) {
				connectivityManager.addBgateAlarmListener(this);
				connectivityManager.addBgatePnpListener(this);
			}

			connectivityManager.setBxlParserEnable(bxlParser);
		} else {
			return 1010L;
		}
		return 0L;
	}

	/**
	 * Returns 1002 when not connected. The transport reference is cleared before the parser is
	 * deleted, so isOpen reports false from this point on.
	 */
	public long closePrinter(int decoratorIndex, int deviceId) {
		if (!isOpen())
			return 1002L;

		connectivityManager.disconnect();
		connectivityManager = null;

		if (bxlParser != null) {
			bxlParser.DeleteParser(deviceId);
			bxlParser = null;
			parserIndex = -1;
		}
		return 0L;
	}

	public boolean isOpen() {
		// Only connection state 2 counts as open; any other state, or no transport at all, counts
		// as closed.
		return connectivityManager != null && connectivityManager.getConnectionState() == 2;
	}

	public boolean setAsbMode(boolean isAsb, int deviceId) {
		if (!isOpen())
			return false;

		if (bxlParser != null) {
			bxlParser.SetAsbMode(isAsb, deviceId);
			return true;
		}
		return false;
	}

	/**
	 * With bgt set, the payload is framed in the shared BgateEmul buffer, which is cleared first
	 * so that earlier content is not sent again. Ids other than BGT_COMMAND and BGT_PNP get page
	 * start and page end around the packet. The resulting bytes then go through write(byte[]).
	 */
	public long write(byte[] buffer, int deviceId, boolean bgt) {
		if (!isOpen()) {
			return 1002L;
		}

		if (buffer == null || buffer.length <= 0) {
			return 1004L;
		}

		BgateEmul bgateEmul = BgateEmul.getInstance();

		bgateEmul.BufferClear();

		if (bgt == true) {
			if (deviceId != BGT_COMMAND && deviceId != BGT_PNP)
				bgateEmul.AddPageStart(deviceId);

			bgateEmul.AddBgatePacket(buffer, buffer.length, deviceId);

			if (deviceId != BGT_COMMAND && deviceId != BGT_PNP)
				bgateEmul.AddPageEnd(deviceId);

			buffer = bgateEmul.PopAll();
		}

		return write(buffer);
	}

	/**
	 * Returns 1002 when closed, 1004 for a null or empty buffer, 0 when the transport reports 0,
	 * and 1000 otherwise.
	 */
	public long write(byte[] buffer) {
		if (!isOpen()) {
			return 1002L;
		}

		if (buffer == null || buffer.length <= 0) {
			return 1004L;
		}

		if (0 == connectivityManager.write(buffer)) {
			return 0L;
		} else {
			return 1000L;
		}
	}

	/**
	 * Port Read 가 발생한 경우 발생하는 콜백 함수.
	 * dataType 에 따라 상태 조회와 데이터 조회로 구분한다.
	 * @param portReadEvent portReadEvent
	 */
	@Override
	public void portReadOccurred(PortReadEvent portReadEvent) {
		try {
			synchronized (this) {
				int dataType = 0;
				byte[] buffer = null;
				dataType = portReadEvent.getDataType();
				buffer = (byte[]) portReadEvent.getObject();
				Object object = null;

				// Device id 0 on the event selects the device by the parser's own device id; any
				// other id indexes the device list directly.
				if (portReadEvent.getDeviceId() == 0x00) {
					object = mPosDeviceList.getAt(bxlParser.deviceId);
				} else {
					object = mPosDeviceList.getAt(portReadEvent.getDeviceId());
				}
				// data type: 0 status, 1 data
				if (dataType == 0) {
					if (object != null) {
						// Status bytes are reduced to a single code, stored on the printer object
						// and also sent as a StatusUpdateEvent.
						long asbStatus = autoStatusBackAnalysis(buffer);
						((MPosControllerPrinter)object).setAutoStatusBack(asbStatus);
						StatusUpdateEvent evt = new StatusUpdateEvent(object, (int)asbStatus);
						((MPosControllerDevices) object).getEventCallbacks().fireStatusUpdateEvent(evt);
					}
				} else if (dataType == 1) {
					if (buffer != null) {
						if (isDirectRead) {
							portReadQ.pushBack(buffer);
						} else {
							if (object != null) {
								DataEvent evt = new DataEvent(object, buffer);
								((MPosControllerDevices) object).getEventCallbacks().fireDataEvent(evt);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			LogService.LogE(3, TAG, "portReadOccurred : " + e.toString());
		}
	}

	/**
	 * POWER_STATE_OFFLINE (케이블 단선, 프린터 전원 off 등의 port 미연결 상태 시) 발생하는 콜백함수
	 * @param powerStateEvent PowerStateEvent
	 */
	@Override
	public void powerStateOccurred(PowerStateEvent powerStateEvent) {
		try {
			synchronized (this) {
				LogService.LogD(1, TAG, "PowerState : " + powerStateEvent.getPowerState());
				// Only power state 1001 raised by a thread exception is acted on: every device in
				// the list then gets a StatusUpdateEvent with code 2000.
				if (powerStateEvent.getPowerState() == 1001 && powerStateEvent.getThreadException()) {
					Set<Object> objSet = getDeviceAll();
					if (objSet != null && objSet.size() > 0) {
						for (Object object : objSet) {
							StatusUpdateEvent evt = new StatusUpdateEvent(object, 2000);
							((MPosControllerDevices) object).getEventCallbacks().fireStatusUpdateEvent(evt);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Bgate 알람 이벤트 콜백 함수. 처리하지 않는다.
	 * @param bgateAlarmEvent BgateAlarmEvent
	 */
	@Override
	public void bgateAlarmOccurred(BgateAlarmEvent bgateAlarmEvent) {
	}

	/**
	 * Bgate PnP 이벤트 콜백 함수. 장치 목록을 큐에 넣거나 DataEvent 로 전달한다.
	 * @param bgatePnPEvent BgatePnPEvent
	 */
	@Override
	public void bgatePnPOccurred(BgatePnPEvent bgatePnPEvent) {
		bgatePnPEvent.getDeviceId();
		bgatePnPEvent.getPnpCount();
		byte[] devList = (byte[]) bgatePnPEvent.getObject();

		// PnP device lists always go to the device at index 10; in direct-read mode they are
		// queued even when that device is absent.
		Object object = mPosDeviceList.getAt(10);

		if (isDirectRead) {
			pnpReadQ.pushBack(devList);
		} else {
			if (object != null) {
				DataEvent evt = new DataEvent(object, devList);
				((MPosControllerDevices) object).getEventCallbacks().fireDataEvent(evt);
			}
		}
	}

	/**
	 * Asks EscPosEmul to decode the raw bytes into bit flags, then reduces them to one code by
	 * priority: cover open 1, paper end 2, offline without paper feed 8, paper near end 4, battery
	 * low 64, and 0 otherwise. Example: flags 0x0404, cover open plus paper end, give 1.
	 */
	private long autoStatusBackAnalysis(byte[] src) {
		boolean isNormal = false;
		boolean isDrawerSignalHigh = false;
		boolean isOffLine = false;
		boolean isCoverOpen = false;
		boolean isPaperFeed = false;
		boolean isBatteryLow = false;
		boolean isMechanicalError = false;
		boolean isAutoCutterError = false;
		boolean isUnrecoverableError = false;
		boolean isAutoRecoverError = false;
		boolean isPaperNearEnd = false;
		boolean isPaperEnd = false;
		boolean isTakenSensorCommunicationNG = false;

		boolean isBgtBusy = false;
		boolean isBgtProgress = false;
		boolean isBgtCompleted = false;
		boolean isBgtRequireReset = false;

		EscPosEmul escPosEmul = EscPosEmul.getInstance();
		long status = escPosEmul.AutoStatusBackAnalysis(src);

		if (status == 0x0000L) {
			isNormal = true;
		}

		if ((status & 0x0001L) == 0x0001L) {
			isDrawerSignalHigh = true;
		}
		if ((status & 0x0002L) == 0x0002L) {
			isOffLine = true;
		}

		if ((status & 0x0004L) == 0x0004L) {
			isCoverOpen = true;
		}

		if ((status & 0x0008L) == 0x0008L) {
			isPaperFeed = true;
		}

		if ((status & 0x0010L) == 0x0010L) {
			isBatteryLow = true;
		}

		if ((status & 0x0020L) == 0x0020L) {
			isMechanicalError = true;
		}

		if ((status & 0x0040L) == 0x0040L) {
			isAutoCutterError = true;
		}

		if ((status & 0x0080L) == 0x0080L) {
			isUnrecoverableError = true;
		}

		if ((status & 0x0100L) == 0x0100L) {
			isAutoRecoverError = true;
		}

		if ((status & 0x0200L) == 0x200L) {
			isPaperNearEnd = true;
		}

		if ((status & 0x0400L) == 0x0400L) {
			isPaperEnd = true;
		}

		if ((status & 0x0800L) == 0x0800L) {
			isTakenSensorCommunicationNG = true;
		}

		if ((status & 0x04B0L) == 0x04B0L) {
			isBgtBusy = true;
		}
		if ((status & 0x04B1L) == 0x04B1L) {
			isBgtProgress = true;
		}
		if ((status & 0x04B2L) == 0x04B2L) {
			isBgtCompleted = true;
		}
		if ((status & 0x04B3L) == 0x04B3L) {
			isBgtRequireReset = true;
		}

		// map to a single printer status code, highest priority first
		if (isCoverOpen) {
			status = 1L;
		} else if (isPaperEnd) {
			status = 2L;
		} else if (isOffLine && !isPaperFeed) {
			status = 8L;
		} else if (isPaperNearEnd) {
			status = 4L;
		} else if (isBatteryLow) {
			status = 64L;
		} else {
			status = 0L;
		}
		return status;
	}

	/**
	 * Calls the transport without an isOpen check, so openPrinter must have succeeded first;
	 * without a transport the call fails.
	 */
	public void setInactivityTime(boolean isUse) {
		connectivityManager.disableInactivityTime(isUse);
	}
}
