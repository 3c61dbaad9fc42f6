/*
 * Drives an IC card reader that shares a multi-device connection. openService claims a free device
 * slot, but the connected flag changes only when the handler reports a connect or disconnect. Most
 * device commands check that flag and pass a command id and payload to SendRecv. SendRecv frames
 * them with a length and an XOR check byte, writes them through the connectivity manager and polls
 * the reader queue until it has a full reply, a 0x15 byte, a cancel reply with a trailing frame,
 * or a timeout. Callers then mostly read the first reply byte as an unsigned status and copy the
 * rest out, sized by the m_nRxSize field that SendRecv leaves behind. Card insert or remove frames
 * arrive on the same handler and become status events on the static event queue, which is handed
 * to a worker pool started on the first connect.
 */
package com.bixolon.mpos;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bixolon.mpos.config.util.MPosControllerConfig;
import com.bixolon.mpos.event.DataEvent;
import com.bixolon.mpos.event.DataListener;
import com.bixolon.mpos.event.DirectIOEvent;
import com.bixolon.mpos.event.DirectIOListener;
import com.bixolon.mpos.event.ErrorEvent;
import com.bixolon.mpos.event.ErrorListener;
import com.bixolon.mpos.event.EventCallbacks;
import com.bixolon.mpos.event.MPosEvent;
import com.bixolon.mpos.event.OutputCompleteEvent;
import com.bixolon.mpos.event.OutputCompleteListener;
import com.bixolon.mpos.event.StatusUpdateEvent;
import com.bixolon.mpos.event.StatusUpdateListener;
import com.bixolon.mpos.service.PrintJob;
import com.bixolon.mpos.services.runnable.EventRunnable;
import com.bixolon.mpos.services.runnable.InputRunnable;
import com.bixolon.mpos.utility.SeedEncryption;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MPosIcNICE extends MPosControllerDevices {
	private static final String TAG = "MPosIcNICE";
	/**
	 * Created lazily by executeRunnbles; until then getEventCallbacks returns null.
	 */
	private EventCallbacks eventCallbacks;

	/**
	 * Static, so every instance shares these queues; eventQueue receives the status events posted
	 * by the handler and isDetectedIcCard, and is the queue given to the EventRunnable.
	 */
	public static final LinkedBlockingQueue<MPosEvent> eventQueue = new LinkedBlockingQueue<MPosEvent>();
	/**
	 * inputQueue and printQueue are only passed to the InputRunnable here; workQueue backs the
	 * thread pool and is emptied by shutdownThreadPool.
	 */
	protected static final LinkedBlockingQueue<PrintJob> inputQueue = new LinkedBlockingQueue<PrintJob>();
	protected static final LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
	protected static final LinkedBlockingQueue<PrintJob> printQueue = new LinkedBlockingQueue<PrintJob>();
	protected static final LinkedBlockingQueue<Integer> outputIDQueue = new LinkedBlockingQueue<Integer>();
	private final LinkedBlockingQueue<CountDownLatch> latchQueue = new LinkedBlockingQueue<CountDownLatch>();

	/**
	 * Used as both core and maximum size, so the pool is fixed at four threads.
	 */
	protected static final int MAXIMUN_POOL_SIZE = 4;
	private static ThreadPoolExecutor threadPoolExecutor;

	/**
	 * Each Vector is locked on itself both by the add and remove methods and by the matching fire
	 * method.
	 */
	protected Vector dataListeners = new Vector();
	protected Vector directIOListeners = new Vector();
	protected Vector errorListeners = new Vector();
	protected Vector outputCompleteListeners = new Vector();
	protected Vector statusUpdateListeners = new Vector();

	/**
	 * openService takes mDevID from the first free slot in 10 to 19, and 0 means none was found;
	 * mVirtualDevID is the key used in the connectivity tables.
	 */
	public int mDevID = 0 ;
	public int mVirtualDevID = 0 ;
	/**
	 * Set true only when the handler gets message 1 with arg1 1002, and false on arg1 1000 or in
	 * closeService; openService never sets it, so commands return 1006 until the handler reports
	 * the connection.
	 */
	public boolean isConnected = false;
	private int timeout = 0;
    CountDownTimer mCountDownTimer = null;
    
	/**
	 * Reply byte count that SendRecv leaves behind; each command resets it before the call and
	 * reads it afterwards to size its copy.
	 */
	private int m_nRxSize = 0;
	private boolean m_bReceiveData = true;
	
	/**
	 * Receive states of SendRecv: STEP_INI waits for the start byte, STEP_CID skips the command
	 * id, STEP_LEN gathers two length bytes, STEP_DAT fills the caller's buffer, STEP_LRC takes
	 * the check byte and STEP_END stops, while STEP_NAK ends with 1004.
	 */
	public enum NICE_STEP{
		STEP_INI,					//	Initializing Step...
		STEP_NAK,
		STEP_CID,					//	NICE CmdID Check..... 
		STEP_LEN,
		STEP_DAT,					//	Receive Data....
		STEP_LRC,
		STEP_END
	}
	
	
	public long selectInterface(int interfaceType,String address){
		return super.selectInterface(interfaceType,address);
	}
	
	public int getCurrentDeviceID(){
		return mDevID;
	}

	/**
	 * Returns 1 when already connected, 1000 when the base open throws, the base code when that is
	 * non-zero, 1005 when a search finds no devices, 1006 when no free slot exists or the handler
	 * check fails, 1001 when no interface type is set, and 0 otherwise.
	 */
	public long openService(Context context){
		long nRet = 0 ;
		
		if(isConnected){
			nRet =  1;
		}
		else {
			try{
				nRet = super.openService(context,mNICEHandler);
			}
			catch(Exception e){
				return 1000;
			}
			if(nRet != 0){
				return nRet;
			}
			
			// The reader queue has to be set before any SendRecv, which clears and polls it.
			mServiceManager.setReaderQueue(readQueue);
			byte[] data = null;
			
			// A device search runs only when the manager knows no physical device, and finding
			// none ends with 1005 and a close.
			if(mServiceManager.getConnectivityManager().getCntPhysicallyconnectedList()==0){
				int devArr[] = MPosControllerConfig.searchDevices();
				if(devArr != null && devArr.length > 0){
					ByteBuffer dataBuf = ByteBuffer.allocate(devArr.length);
					for(int i=0;i<devArr.length;i++)
						dataBuf.put((byte)devArr[i]);
					data =dataBuf.array();
				}
				else {
					nRet = 1005;			
					closeService(0);
				}
					
			}

			if(mServiceManager != null && mServiceManager.getConnectivityManager().getCntPhysicallyconnectedList() != 0){
				
				if(mInterfaceType != 0){
					// Slots 10 through 19 are scanned, and the first one that is physically
					// present and whose connected entry is 0 or 10 is taken.
					for(int i=10;i<20;i++)  
					{
						if (mConnectivityManager.getPhysicallyconnectedList(i) != 0   
								&& (mConnectivityManager.getConnectedList()[i] == 0 || mConnectivityManager.getConnectedList()[i] == 10)){  
							mDevID =  mConnectivityManager.getPhysicallyconnectedList(i);
							// Whichever physical slot matched, the tables below are keyed by 19.
							mVirtualDevID = 19;
							break;  
						}  
					}  

					if(mDevID != 0){
						// On a zero from checkInvalidHandler the manager's process is set to 1000;
						// any other result closes again and returns 1006.
						if (mConnectivityHandler.checkInvalidHandler(mVirtualDevID,mInterfaceType,mAddress,mNICEHandler) == 0){
							mServiceManager.setProcess(1000);
						}
						else{
							nRet = 1006;
							closeService(0);
						}
					}
					else{
						nRet = 1006;
						closeService(0);
					}
					
					
				}
				else
					nRet = 1001;
					
			}
			
		}
		return nRet;
	}

	public long setTimeout(int timeout){
		long nRet = 0 ;
		super.setTimeout(timeout);
		return nRet;
	}
	
	/**
	 * Clears this instance's entries under mVirtualDevID in the connectivity tables. The shared
	 * connection is disconnected only when no connected entries remain, so other devices on it
	 * stay up. It always returns 0.
	 */
	public long closeService(int timeout){
		long nRet = 0 ;
		isConnected = false;
		//clear
		mConnectivityManager.setConnectedList(0, mVirtualDevID);
		int pos = mConnectivityManager.getConnectedListCnt();
		if(pos==0)
			mConnectivityManager.disconnect(mNICEHandler);
		
		mConnectivityHandler.setInterface(0, mVirtualDevID);
		mConnectivityHandler.setInterfaceAddress(null, mVirtualDevID);
		mConnectivityHandler.setHandler(null, mVirtualDevID);
		mConnectivityManager.setDeviceID(0, mVirtualDevID);
		
		super.closeService(timeout);

		return nRet;
	}

	public boolean isOpen(){ 
		return isConnected;
	 }

	public long getDeviceId(){
		return mDevID;
	}

	/**
	 * Setting the current device ID first makes the base directIO target the claimed device.
	 */
	public long directIO(byte[] data){
		long nRet = 0 ;
		if(isConnected){
			
			setCurrentDeviceID(mDevID);
			nRet = super.directIO(data);
		}else
			nRet = 1006;
		return nRet;
	}

	public long selectForceConvertHIDInputDeviceTo(int deviceType){
		return 0 ;
	}
	public long getResult(){
		return 0L ;
	}
	
	public long setReadMode(int control){
		setCurrentDeviceID(mDevID);
		return super.setReadMode(control);
	}
	
	public long getTransaction(){
		return super.getTransaction();
	}
	
	public long setTransaction(int mode){
		return super.setTransaction(mode);
	}
	
	/**
	 * Sends command '1' with no payload and copies the whole reply without treating its first byte
	 * as a status; byResultData must hold m_nRxSize bytes, which can be up to 128.
	 */
	public long getSystemInformation(byte[] byResultData){
		long nRet = 1000;

		if(isConnected){
	    	byte byResponse[] = new byte[128];
	    	m_nRxSize = 0;
	    	nRet = SendRecv(((byte)'1'), null, 0, byResponse, true, 3000);
	    	if(nRet == 0){
				System.arraycopy(byResponse, 0, byResultData, 0, m_nRxSize);
				if(byResponse != null){
					// Overwrites the local reply copy with 0xFF and then 0x00, drops it and asks
					// for a collection; the same pattern follows in the methods below.
					Arrays.fill(byResponse, (byte)0xFF);
					Arrays.fill(byResponse, (byte)0x00);
					byResponse = null;
					System.gc();
					Runtime.getRuntime().gc();
				}
	    	}
		}
		else
			nRet = 1006;
		
		return nRet;
	}
	
	/**
	 * Accepts 0 to 9 seconds and otherwise returns 1004. The number goes out as a raw byte, so 5
	 * becomes 0x05, and bResponse false makes SendRecv stop at a 0x6 byte instead of waiting for a
	 * reply frame.
	 */
	public long reset(int seconds){
		long nRet = 1000;
		
		if(seconds < 0 || seconds > 9)
			return 1004;
		
		if(isConnected){
	    	byte cmd [] =new byte[2];
				int nSize = 0;
				cmd[nSize++] = (byte)seconds;
	    	nRet = SendRecv(((byte)'2'), cmd, nSize, null, false, 3000);
		}
		else
			nRet = 1006;
		
		return nRet;
	}
	
	/**
	 * Sends the request under command '='. The first reply byte is the status, read unsigned so a
	 * byte of -1 gives 255. Only on status 0 do the remaining m_nRxSize-1 bytes go to
	 * byResultData.
	 */
	public long DIKDownload(byte[] byRequestData,byte[] byResultData){
		long nRet = 1000;
		if(byRequestData == null || byResultData ==null)
			return 1004;
		
		if(isConnected){
			byte byResponse[] = new byte[128];
	    	m_nRxSize = 0;
	    	nRet = SendRecv(((byte)'=') , byRequestData, byRequestData.length, byResponse, true, 3000); 
		    if(nRet == 0){
			    nRet = (byResponse[0]<0 ? byResponse[0]+256 : byResponse[0]);
			    if(nRet == 0){
					System.arraycopy(byResponse, 1, byResultData, 0, m_nRxSize-1);
					if(byResponse != null){
						Arrays.fill(byResponse, (byte)0xFF);
						Arrays.fill(byResponse, (byte)0x00);
						byResponse = null;
						System.gc();
						Runtime.getRuntime().gc();
					}
				}
        	}
		}
		else
			nRet = 1006;
		
		return nRet;
	}
	
	/**
	 * Wraps the request as 'F','1' plus the request bytes under command 0xa0, so a 16-byte request
	 * sends 18 bytes. On status 0 the reply is copied from index 3, which skips the status and two
	 * further bytes.
	 */
	public long createMessageSessionKey(byte[] byRequestData,byte[] byResultData){
		long nRet = 1000;

		if(byRequestData == null || byResultData ==null)
			return 1004;
		
		if(isConnected){
			byte bySend[] = null;
	    	byte byResponse[] = new byte[128];
	    	int i=0,j;
	    	
	    	m_nRxSize = 0;
	    	
	    	bySend = new byte[byRequestData.length + 2];
	    	bySend[i++] = ((byte)'F');
	    	bySend[i++] = ((byte)'1');
	    	for(j=0;j<byRequestData.length;j++)		bySend[i++] = byRequestData[j];
	    	
	    	nRet = SendRecv(((byte)0xa0) , bySend, i, byResponse, true, 3000); 
	    	
	    	if(nRet == 0){
		    	nRet = (byResponse[0]<0 ? byResponse[0]+256 : byResponse[0]);
		    	if(nRet == 0){
					System.arraycopy(byResponse, 3, byResultData, 0, m_nRxSize-3);
					if(byResponse != null){
						Arrays.fill(byResponse, (byte)0xFF);
						Arrays.fill(byResponse, (byte)0x00);
						byResponse = null;
						System.gc();
						Runtime.getRuntime().gc();
					}
				}
        	}
		}
		else
			nRet = 1006;
		
		return nRet;
	}
	
	/**
	 * Computed locally with no device traffic, though it still requires the connection; it returns
	 * 1004 unless both random arrays are 8 bytes and the key number is 16.
	 */
	public long createMessageSessionKey2(byte[] byRndP1,byte[] byRndR1,byte[] byDIKNumber,byte[] byResultData){
		long nRet = 1000;
		
		if(byRndP1 == null || byRndR1 == null || byDIKNumber == null || byResultData == null)
			return 1004;
		
		if(byRndP1.length != 8 || byRndR1.length != 8  || byDIKNumber.length != 16)
			return 1004;
		
		if(isConnected){
			
			int[] dwRoundKey	= new int[32];
			byte[] bySeed12		= new byte[16];
			
	    	int i=0;

	    	// The 16-byte block is R1[0..3], P1[4..7], P1[0..3], R1[4..7], with i tracking the
	    	// write offsets 0, 4, 8 and 12.
	    	System.arraycopy(byRndR1, 0, bySeed12, i, 4);		i += 4;
	    	System.arraycopy(byRndP1, 4, bySeed12, i, 4);		i += 4;
	    	System.arraycopy(byRndP1, 0, bySeed12, i, 4);		i += 4;
	    	System.arraycopy(byRndR1, 4, bySeed12, i, 4);		i += 4;
	    
	    	// A 32-entry round key array is derived from byDIKNumber and used to encrypt the block
	    	// into byResultData.
	    	SeedEncryption.SeedRoundKey(dwRoundKey, byDIKNumber);
	    	SeedEncryption.SeedEncrypt(bySeed12, dwRoundKey, byResultData);
	    	nRet = 0;
		}
		else
			nRet = 1006;
		
		return nRet;
	}
	
	
	/**
	 * Same framing and result handling as createMessageSessionKey, with 'F','2' as the prefix.
	 */
	public long initializeCertification(byte[] byRequestData,byte[] byResultData){
		long nRet = 1000;
		
		if(byRequestData == null || byResultData ==null)
			return 1004;
		
		if(isConnected){
			byte bySend[] = null;
	    	byte byResponse[] = new byte[128];
			int i=0,j;
			
	    	m_nRxSize = 0;
	    	
	    	bySend = new byte[byRequestData.length + 2];
	    	bySend[i++] = ((byte)'F');
	    	bySend[i++] = ((byte)'2');
	    	for(j=0;j<byRequestData.length;j++)		bySend[i++] = byRequestData[j];
	    	
	    	nRet = SendRecv(((byte)0xa0) , bySend, i, byResponse, true, 3000);
	    	if(nRet == 0){
		    	nRet = (byResponse[0]<0 ? byResponse[0]+256 : byResponse[0]);
		    	if(nRet == 0){
					System.arraycopy(byResponse, 3, byResultData, 0, m_nRxSize-3);
					if(byResponse != null){
						Arrays.fill(byResponse, (byte)0xFF);
						Arrays.fill(byResponse, (byte)0x00);
						byResponse = null;
						System.gc();
						Runtime.getRuntime().gc();
					}
				}
        	}
		}
		else
			nRet = 1006;
		
		return nRet;
	}
	
	/**
	 * Unlike its neighbours it skips the connection check, so it returns 0 whenever the inputs
	 * pass the length checks. The block is R2[0..3], P2[4..7], R2[4..7], P2[0..3], encrypted under
	 * byMSK.
	 */
	public long createAuthenticationSessionKey(byte[] byRndP2,byte[] byRndR2,byte[] byMSK,byte[] byResultData){
		if(byRndP2 == null || byRndR2 == null || byMSK == null || byResultData == null)
			return 1004;
		
		if(byRndP2.length != 8 || byRndR2.length != 8  || byMSK.length != 16)
			return 1004;
		
		byte[] RND_FORM	    = new byte[16];
		int[] dwRoundKey	= new int[32];
		
		System.arraycopy(byRndR2, 0, RND_FORM, 0, 4);
		System.arraycopy(byRndP2, 4, RND_FORM, 4, 4);
		System.arraycopy(byRndR2, 4, RND_FORM, 8, 4);
		System.arraycopy(byRndP2, 0, RND_FORM, 12, 4);
		
		SeedEncryption.SeedRoundKey(dwRoundKey, byMSK);
		SeedEncryption.SeedEncrypt(RND_FORM, dwRoundKey, byResultData);
		
		return 0;
	}
	
	
	/**
	 * Takes the same inputs as createAuthenticationSessionKey, but the block order is P2[0..3],
	 * R2[4..7], P2[4..7], R2[0..3], the key is byASK, and a connection is required.
	 */
	public long createEncryptedRND(byte[] byRndP2,byte[] byRndR2,byte[] byASK,byte[] byResultData){
		long nRet = 1000;

		if(byRndP2 == null || byRndR2 == null || byASK == null || byResultData == null)
			return 1004;
		
		if(byRndP2.length != 8 || byRndR2.length != 8  || byASK.length != 16)
			return 1004;
		
		if(isConnected){
			int[] dwRoundKey	= new int[32];
			byte[] RND_FORM2	= new byte[16];
			
			System.arraycopy(byRndP2, 0, RND_FORM2, 0, 4);
			System.arraycopy(byRndR2, 4, RND_FORM2, 4, 4);
			System.arraycopy(byRndP2, 4, RND_FORM2, 8, 4);
			System.arraycopy(byRndR2, 0, RND_FORM2, 12, 4);
		
			SeedEncryption.SeedRoundKey(dwRoundKey, byASK);
			SeedEncryption.SeedEncrypt(RND_FORM2, dwRoundKey, byResultData);
			nRet = 0;
		}
		else
			nRet = 1006;
		
		return nRet;
	}
	
	/**
	 * Uses the prefix 'F','3'. Callers must pass non-null arrays, because byRequestData.length is
	 * read before any check.
	 */
	public long completeCertification(byte[] byRequestData,byte[] byResultData){
		long nRet = 1000;
		
		if(isConnected){
			byte bySend[] = null; 
	    	byte byResponse[] = new byte[128];
			int i=0,j;
			
	    	m_nRxSize = 0;
	    	
	    	bySend = new byte[byRequestData.length + 2];
	    	bySend[i++] = ((byte)'F');
	    	bySend[i++] = ((byte)'3');
	    	for(j=0;j<byRequestData.length;j++)		bySend[i++] = byRequestData[j];
	    	
	    	nRet = SendRecv(((byte)0xa0) , bySend, i, byResponse, true, 3000); 
	    	if(nRet == 0){
		    	nRet = (byResponse[0]<0 ? byResponse[0]+256 : byResponse[0]);
		    	if(nRet == 0){
					System.arraycopy(byResponse, 3, byResultData, 0, m_nRxSize-3);
					if(byResponse != null){
						Arrays.fill(byResponse, (byte)0xFF);
						Arrays.fill(byResponse, (byte)0x00);
						byResponse = null;
						System.gc();
						Runtime.getRuntime().gc();
					}
				}
        	}
		}
		else
			nRet = 1006;
	
		return nRet;
	}
	
	/**
	 * Command 'j', with the same status-then-data handling as DIKDownload.
	 */
	public long safeCardKeySync(byte[] byRequestData,byte[] byResultData){
		long nRet = 1000;
		
		if(byRequestData == null || byResultData ==null)
			return 1004;
		
		if(isConnected){
			byte byResponse[] = new byte[128];
	    	m_nRxSize = 0;
	    	nRet = SendRecv(((byte)'j') , byRequestData, byRequestData.length, byResponse, true, 3000); 
	    	if(nRet == 0){
	    		nRet = (byResponse[0]<0 ? byResponse[0]+256 : byResponse[0]);
		    	if(nRet == 0){
					System.arraycopy(byResponse, 1, byResultData, 0, m_nRxSize-1);
					if(byResponse != null){
						Arrays.fill(byResponse, (byte)0xFF);
						Arrays.fill(byResponse, (byte)0x00);
						byResponse = null;
						System.gc();
						Runtime.getRuntime().gc();
					}
				}
        	}
		}
		else
			nRet = 1006;
		
		return nRet;
	}
	
	/**
	 * Command 'k' with a 32-byte reply buffer; only the unsigned status byte is returned and no
	 * data is copied out.
	 */
	public long safeCardKeyDownload(byte[] byRequestData){
		long nRet = 1000;
		
		if(byRequestData == null)
			return 1004;
		
		if(isConnected){
			byte byResponse[] = new byte[8*4];
	    	m_nRxSize = 0;
	    	nRet = SendRecv(((byte)'k') , byRequestData, byRequestData.length, byResponse, true, 3000);
	    	
	    	if(nRet == 0){
		    	nRet = (byResponse[0]<0 ? byResponse[0]+256 : byResponse[0]);
				if(byResponse != null){
					Arrays.fill(byResponse, (byte)0xFF);
					Arrays.fill(byResponse, (byte)0x00);
					byResponse = null;
					System.gc();
					Runtime.getRuntime().gc();
				}
        	}	
		}
		else
			nRet = 1006;
		
		return nRet;
	}

	/**
	 * Example: a request starting with '3','0' gives 30 s, so SendRecv waits up to 33000 ms plus
	 * one poll.
	 */
	public long creditTransaction(byte[] byRequestData,byte[] byResultData){
		long nRet = 1000;

		if(isConnected){
			// the first two request bytes are the timeout in seconds as ASCII digits
			int nTimeOut = Integer.parseInt(String.format("%c%c", byRequestData[0],byRequestData[1]));
			nTimeOut = nTimeOut * 1000 + 3000;
			
	    	byte byResponse[] = new byte[1024];
	    	m_nRxSize = 0;
	    	nRet = SendRecv(((byte)'l') , byRequestData, byRequestData.length, byResponse, true, nTimeOut);
	    	
	    	// If SendRecv stopped on a cancel reply, the stored cancel result replaces the credit
	    	// reply, and clearing the flag makes it be used only once.
	    	if(nRet == 0){
		    	if(bCancelCompleted){
			    	nRet = (byCreditnCancelResult[0] < 0 ? byCreditnCancelResult[0] + 256 : byCreditnCancelResult[0]);
			    	System.arraycopy(byCreditnCancelResult, 0, byResultData, 0, byCreditnCancelResult.length);
			    	// the result stands in for the reply, so the data after its code is taken below
			    	System.arraycopy(byCreditnCancelResult, 0, byResponse, 0, byCreditnCancelResult.length);
			    	m_nRxSize = byCreditnCancelResult.length;
			    	bCancelCompleted = false;
		    	}
		    	else{
			    	nRet = (byResponse[0] < 0 ? byResponse[0] + 256 : byResponse[0]);
					System.arraycopy(byResponse, 0, byResultData, 0, m_nRxSize);
		    	}
	    	
		    	// The whole reply, status included, was copied above; on status 0 it is
		    	// overwritten by the bytes after the status, so a failure returns the status at
		    	// index 0 and a success does not.
		    	if(nRet == 0){
					System.arraycopy(byResponse, 1, byResultData, 0, m_nRxSize-1);
					
					if(byResponse != null){
						Arrays.fill(byResponse, (byte)0xFF);
						Arrays.fill(byResponse, (byte)0x00);
						byResponse = null;
						System.gc();
						Runtime.getRuntime().gc();
					}
				}
        	}
		}
		else
			nRet = 1006;
		
		return nRet;
	}

	/**
	 * Command 'm' with a fixed 5000 ms wait and a 1024-byte reply buffer, with status-then-data
	 * handling as in DIKDownload.
	 */
	public long secondGenerate(byte[] byRequestData,byte[] byResultData){
		long nRet = 1000;
		
		if(isConnected){
	    	byte byResponse[] = new byte[1024];
	    	m_nRxSize = 0;
	    	nRet = SendRecv(((byte)'m') , byRequestData, byRequestData.length, byResponse, true, 5000); 
	    	if(nRet == 0){
		    	nRet = (byResponse[0]<0 ? byResponse[0]+256 : byResponse[0]);
		    	if(nRet == 0){
					System.arraycopy(byResponse, 1, byResultData, 0, m_nRxSize-1);
					if(byResponse != null){
						Arrays.fill(byResponse, (byte)0xFF);
						Arrays.fill(byResponse, (byte)0x00);
						byResponse = null;
						System.gc();
						Runtime.getRuntime().gc();
					}
				}
        	}
		}
		else
			nRet = 1006;
		
		return nRet;
	}
	
	/**
	 * Command 0xa1 with no payload and a 32-byte buffer; on status 0 the bytes after the status
	 * are returned.
	 */
	public long checkIntegrity(byte[] byResultData){
		long nRet = 1000;
		
		if(isConnected){
	    	byte byResponse[] = new byte[32];
	    	m_nRxSize = 0;
	    	nRet = SendRecv(((byte)0xa1) , null, 0, byResponse, true, 3000); 
	    	if(nRet == 0){
		    	nRet = (byResponse[0]<0 ? byResponse[0]+256 : byResponse[0]);
		    	if(nRet == 0){
					System.arraycopy(byResponse, 1, byResultData, 0, m_nRxSize-1);
					if(byResponse != null){
						Arrays.fill(byResponse, (byte)0xFF);
						Arrays.fill(byResponse, (byte)0x00);
						byResponse = null;
						System.gc();
						Runtime.getRuntime().gc();
					}
				}
        	}
		}
		else
			nRet = 1006;
		
		return nRet;
	}

	/**
	 * Timeout is worked out as in creditTransaction, but no cancel result is consulted and the
	 * reply is limited by a 512-byte buffer.
	 */
	public long fallbackTransaction(byte[] byRequestData,byte[] byResultData){
		long nRet = 1000;

		if(isConnected){
			// the first two request bytes are the timeout in seconds as ASCII digits
			int nTimeOut = Integer.parseInt(String.format("%c%c", byRequestData[0],byRequestData[1]));
			nTimeOut = nTimeOut * 1000 + 3000;

	    	byte byResponse[] = new byte[512];

	    	m_nRxSize = 0;
	    	nRet = SendRecv(((byte)'n') , byRequestData, byRequestData.length, byResponse, true, nTimeOut); 

	    	if(nRet == 0){
		    	nRet = (byResponse[0]<0 ? byResponse[0]+256 : byResponse[0]);
		    	if(nRet == 0){
					System.arraycopy(byResponse, 1, byResultData, 0, m_nRxSize-1);
					if(byResponse != null){
						Arrays.fill(byResponse, (byte)0xFF);
						Arrays.fill(byResponse, (byte)0x00);
						byResponse = null;
						System.gc();
						Runtime.getRuntime().gc();
					}
				}
        	}
		}
		else
			nRet = 1006;
		
		return nRet;
	}
	
	/**
	 * Command '@'; it returns the status and copies the whole reply, status included, whatever the
	 * status is.
	 */
	public long cancelTransaction(byte[] byResultData){
		long nRet = 1000;
		
		if(isConnected){
	    	byte byResponse[] = new byte[128];
	    	m_nRxSize = 0;
	    	nRet = SendRecv(((byte)'@') , null, 0, byResponse, true, 3000); 
	    	
	    	if(nRet == 0){
		    	nRet = (byResponse[0]<0 ? byResponse[0]+256 : byResponse[0]);
				System.arraycopy(byResponse, 0, byResultData, 0, m_nRxSize);
				
				if(byResponse != null){
					Arrays.fill(byResponse, (byte)0xFF);
					Arrays.fill(byResponse, (byte)0x00);
					byResponse = null;
					System.gc();
					Runtime.getRuntime().gc();
				}
	    	}
		}
		else
			nRet = 1006;
		
		return nRet;
	}

	/**
	 * SendRecv sets both flags when a cancel reply arrives with a second frame behind it, and
	 * byCreditnCancelResult keeps that second frame's data for creditTransaction.
	 */
	private boolean bCancel = false;
	private boolean bCancelCompleted = false;
	private byte[] byCreditnCancelResult = null;
	
	/**
	 * Returns 0 on a complete reply and 1004 on a 0x15 byte. It returns 1017 on a timeout, a full
	 * or missing byRxBuffer, a malformed cancel frame, or an interruption, null reference or bad
	 * number during the exchange.
	 */
	public long SendRecv(byte byCmdId, byte[] byData, int nDataSize, byte[] byRxBuffer, boolean bResponse, int nTimeOut)
	{
		long nRet = 0;
		// The frame is 5 header bytes plus nDataSize+5 counted bytes: the 0x02 marker, the command
		// id, two length bytes, the payload and the LRC. For example, 3 payload bytes give
		// capacity 8 and a 13-byte frame.
		byte byCommand[] = new byte[nDataSize + 10];
		int nCount = 0;	
		int nCapacity = nDataSize + 5;
		long lStartTime = 0;
		long lEndTime = 0;

		String strLength = "";
		byte byLength[] = null;
		byte ch = 0;
		int nLength = 0;
		NICE_STEP nStep = NICE_STEP.STEP_INI;
		
		// A cancel answer that no earlier command took belongs to none that is sent now.
		bCancelCompleted = false;
		bCancel = false;
		// Stale reads are dropped before writing, so the parser sees only bytes that arrive after
		// this command.
		mServiceManager.getReaderQueue().clear();
		
		// The caller's buffer is zeroed, so bytes past m_nRxSize read as 0.
		if(byRxBuffer != null)
			Arrays.fill(byRxBuffer, (byte)0);

		try
		{
			// The length is sent as packed decimal digits: 12 becomes "0012" and then the bytes
			// 0x00, 0x12.
			strLength = String.format("%04d", nDataSize);
			byLength = convertHexaToInteger(strLength.getBytes());

			byCommand[nCount++] = 0x1f;
	    	byCommand[nCount++] = 'T';
	    	byCommand[nCount++] = 0;
	    	// Capacity goes low byte first, which is also how isDetectedIcCard reads incoming
	    	// lengths.
	    	byCommand[nCount++] = (byte)(nCapacity & 0x0ff);
	    	byCommand[nCount++] = (byte)((nCapacity>>8) & 0x0ff);
	    	byCommand[nCount++] = 2;
	    	byCommand[nCount++] = byCmdId;
	    	byCommand[nCount++] = byLength[0];
	    	byCommand[nCount++] = byLength[1];
	    	for(int i=0; i<nDataSize; i++)	byCommand[nCount++] = byData[i];
	    	// The LRC covers indexes 5 to nCount-1, that is, everything after the header.
	    	byCommand[nCount++] = getLRC(byCommand, nCount);
			mServiceManager.getConnectivityManager().write(10, byCommand);
			
			nCount = 0;
			m_nRxSize = 0;
			strLength = "";
			lStartTime = System.currentTimeMillis();
			
			// Each pass waits at most one second for a read and the timeout is checked only
			// between polls, so a call can run about one second past nTimeOut.
			while(true){
				byte byCmdIdCheck[] = new byte[1];
				byCmdIdCheck[0] = byCmdId;
				if (bCancelCompleted) {
					break;
				}	else if (bCancel) {
					bCancel = false;
					break;
				}
				byte byRsp[] = mServiceManager.getReaderQueue().poll(1000, TimeUnit.MILLISECONDS);
				
				// Parsing starts at index 5 of every read to skip its header, and nStep carries
				// over between reads, so a reply may span several polls.
				for(int i=5; byRsp != null && i<byRsp.length; i++){
					ch = byRsp[i];
					if (nStep == NICE_STEP.STEP_INI) {
						if(ch == 0x2) nStep = NICE_STEP.STEP_CID;
						if(ch == 0x6 && !bResponse) nStep = NICE_STEP.STEP_END;
						if(ch == 0x15) nStep = NICE_STEP.STEP_NAK;
					} //cid생략
					else if (nStep == NICE_STEP.STEP_CID) {
						nStep = NICE_STEP.STEP_LEN;
					}
					else if (nStep == NICE_STEP.STEP_LEN){
						// Each length byte is printed as two hex digits and the four digits are
						// parsed as decimal, which undoes the send packing: 0x01, 0x28 gives
						// "0128" and so 128.
						strLength += String.format("%02X", ch);
						if (strLength.length() > 2) {
							nLength = Integer.parseInt(strLength);
							// A reply longer than the rest of this read goes on in the next one.
							if (nLength < byRsp.length - i - 2) {
								// Having more than this reply plus its LRC left means a second
								// frame follows. That is accepted only when the command id at
								// index 6 is '@' and a 0x1F, 0x54, 0x00 header starts three bytes
								// after the last length byte; anything else returns 1017.
								if (byRsp.length > 6 && byRsp[6] == (byte)'@') {
									if (byRsp.length > i + 6) {
										if (byRsp[(i + 3)] == 0x1F && byRsp[(i + 4)] == 0x54 && byRsp[(i + 5)] == 0x00) {
											if (byRxBuffer == null || m_nRxSize >= byRxBuffer.length) {
												nRet = 1017;
												break;
											}
											byRxBuffer[(m_nRxSize++)] = ch;
											if (m_nRxSize == nLength) {
												nStep = NICE_STEP.STEP_LRC;
											}
											if (nStep == NICE_STEP.STEP_LRC) {
												nStep = NICE_STEP.STEP_END;
												int capacity = 0;
												// The byte at i+11 is the count of result bytes,
												// which are copied starting at i+12; a count larger
												// than what remains returns 1017.
												if (byRsp.length > i + 11) {
													capacity = byRsp[(i + 11)] & 0xFF;
													if (capacity > byRsp.length - (i + 12)) {
														nRet = 1017;
														break;
													}
													byCreditnCancelResult = new byte[capacity];
													for (int j = 0; j < capacity; j++) {
														byCreditnCancelResult[j] = byRsp[(i + 12 + j)];
													}
												} else {
													nRet = 1017;
													break;
												}
												// Because bCancelCompleted is tested at the top of
												// each pass, setting it makes the outer loop exit
												// even if nStep did not reach STEP_END.
												this.bCancelCompleted = true;
												this.bCancel = true;
											}
									
											break;
										} 
										nRet = 1017;
										break;
									}
									nRet = 1017;
									break;
								}
								nRet = 1017;
								break;
							}
							// m_nRxSize restarts at 0 so that the data count can be compared with
							// nLength.
							nStep = NICE_STEP.STEP_DAT;
							m_nRxSize = 0;
						}
					} else if (nStep == NICE_STEP.STEP_DAT) {
						// A missing or full caller buffer returns 1017 instead of writing past its
						// end.
						if (byRxBuffer == null || m_nRxSize >= byRxBuffer.length) {
							nRet = 1017;
							break;
						}
						byRxBuffer[(m_nRxSize++)] = ch;
						if (m_nRxSize == nLength) {
							nStep = NICE_STEP.STEP_LRC;
						}
					} else if (nStep == NICE_STEP.STEP_LRC) {
						nStep = NICE_STEP.STEP_END;
						break;
					}
					
					


					// This is checked after every byte, so a 0x15 seen in STEP_INI returns 1004 at
					// once.
					if (nStep == NICE_STEP.STEP_NAK) {
						nRet = 1004;
						break;
					}
				}
				
				if(byRsp != null){
					Arrays.fill(byRsp, (byte)0xFF);
					Arrays.fill(byRsp, (byte)0x00);
					byRsp = null;
					System.gc();
					Runtime.getRuntime().gc();
				}
				
				if(nStep == NICE_STEP.STEP_END)	break;
				
				lEndTime = System.currentTimeMillis();
				if (lEndTime - lStartTime > nTimeOut) {
					nRet = 1017;
					break;
				}
				
				if(nRet != 0)
					break;
			}
		}
		catch (InterruptedException e){
			nRet = 1017;
			e.printStackTrace();
		}catch (NullPointerException e){
			nRet = 1017;
			e.printStackTrace();
		}catch (NumberFormatException e){
			nRet = 1017;
			e.printStackTrace();
		}

		return nRet;
	}
	
	
    /**
     * XORs the bytes from index 5 up to nSize-1; for example 0x02, 0x31, 0x00, 0x00 gives 0x33.
     */
    public byte getLRC(byte[] byData,int nSize){
    	byte byLRC = 0;
    	for(int i=5; i<nSize; i++){
    		byLRC ^= byData[i];
    	}
    	return byLRC;
    }

    /**
     * Maps '0' to '9' onto 0 to 9 and uppercase 'A' to 'F' onto 10 to 15.
     */
    public byte CONVERTINT(byte h){
    	return (byte) (h > '9' ? 10 + (h - 'A') :h  - '0');
    }
    
    /**
     * Packs each pair of digit characters into one byte, high digit first, so "0012" gives {0x00,
     * 0x12}; it expects an even number of characters.
     */
    public byte[] convertHexaToInteger(byte[] szHexa){
    	byte[] szIntr = new byte[szHexa.length / 2];
    	byte bData;
    	int i=0,j=0;
    	for(;j<szHexa.length;){
    		bData		= CONVERTINT(szHexa[j]);
    		bData <<= 4;
    		bData		+= (CONVERTINT(szHexa[++j]) & 0x0F);
    		szIntr[i++] = bData;
    		j++;
    	}
    	return szIntr;
    }
    
	

	// Collects an IC card frame and posts an insert or remove status update.
	private ByteBuffer byRead = ByteBuffer.allocate(14);
	public void isDetectedIcCard(byte[]readData){
		try{
			// Only a read that begins with the frame header and has 0xD6 at index 8 restarts the
			// buffer; len is taken low byte first from indexes 3 and 4.
			if(readData.length > 8){
				if((readData[0]&0xFF) == 0x1F && (readData[1]&0xFF) == 0x54 && (readData[2]&0xFF) == 0x00&& readData[8] == (byte)0xD6)
				{
					int len = (readData[3]&0xFF)+(readData[4]&0xFF)*256;
					byRead.clear();
					// At most len+5 bytes are kept, bounded by the 14-byte buffer, so len 9 fills
					// it exactly.
					if(readData.length > len +5){
						for(int i=0;i<len+5 && byRead.hasRemaining();i++)
							byRead.put(readData[i]);
					}
					else 
						byRead.put(readData, 0, Math.min(readData.length, byRead.remaining()));
	
				}
			}	
	
			// An event is posted only when exactly 14 bytes are held, so a shorter frame leaves
			// the buffer part-filled until the next header frame restarts it. Bytes 9 to 11 choose
			// code 1003 or 1002, and the buffer is cleared after either one.
			if(byRead.position() == byRead.capacity() && byRead.get(8) == (byte)0xD6){
				if(byRead.get(9) == 0x49 && byRead.get(10) == 0x4E && byRead.get(11) == 0x53){
					eventQueue.put(new com.bixolon.mpos.event.StatusUpdateEvent(this, 1003));
					byRead.clear();
				}
				else if(byRead.get(9) == 0x44 && byRead.get(10) == 0x45 && byRead.get(11) == 0x4C ){
					eventQueue.put(new com.bixolon.mpos.event.StatusUpdateEvent(this, 1002));
					byRead.clear();
				}
			}
		}catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Message 1 reports connection changes in arg1 and message 2 carries received bytes in obj;
	 * returning false lets the Handler's own handleMessage run as well.
	 */
	private final Handler mNICEHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			Log.d(TAG, "mMSRHandler.handleMessage(" + msg + ")");
			switch (msg.what) {
			case 1:
				// arg1 1000 clears the flag and posts 2000 only while connected, so repeated
				// reports post just once.
				if(msg.arg1 == 1000 && isConnected == true){
					isConnected = false;
					try {
						eventQueue.put(new com.bixolon.mpos.event.StatusUpdateEvent(MPosIcNICE.this, 2000));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				// arg1 1002 starts the workers before setting the flag and posting 2001.
				if(msg.arg1 == 1002){
					executeRunnbles();
					isConnected = true;
					try {
						eventQueue.put(new com.bixolon.mpos.event.StatusUpdateEvent(MPosIcNICE.this, 2001));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				break;
			case 2:
				isDetectedIcCard((byte[]) msg.obj);
				break;
			}

			return false;
		}
	});
	
	
	/**
	 * Runs on every connect report, but the callbacks object is created only once per instance.
	 */
	public void executeRunnbles() {
		if (eventCallbacks == null)
			eventCallbacks = createEventCallbacks();

		// Once per pool: those runnables take from the static queues for every later connect.
		if (threadPoolExecutor != null)
			return;
		getThreadPoolExecutor().execute(new InputRunnable(inputQueue, printQueue));
		getThreadPoolExecutor().execute(new EventRunnable(eventQueue));		
	}

	/**
	 * Synchronized, so concurrent callers share one static pool of MAXIMUN_POOL_SIZE threads fed
	 * from workQueue.
	 */
	protected synchronized ThreadPoolExecutor getThreadPoolExecutor() {
		if (threadPoolExecutor == null && this instanceof MPosIcNICE)
			threadPoolExecutor = new ThreadPoolExecutor(MAXIMUN_POOL_SIZE, MAXIMUN_POOL_SIZE, 0L, TimeUnit.MILLISECONDS, workQueue);

		return threadPoolExecutor;
	}

	/**
	 * Interrupts the workers and waits until they end, in steps of timeout milliseconds or 100
	 * when timeout is not positive; an interrupt stops the wait early. The pool is nulled either
	 * way so executeRunnbles can start a fresh one. eventQueue and workQueue are emptied, while
	 * inputQueue and printQueue keep their contents.
	 */
	protected void shutdownThreadPool() {
		if (threadPoolExecutor != null) {
			threadPoolExecutor.shutdownNow();

            try {
				while (!threadPoolExecutor.awaitTermination(timeout > 0 ? timeout : 100, TimeUnit.MILLISECONDS));
			} catch (InterruptedException e) {
				// do nothing
			} finally {
				threadPoolExecutor = null;
			}
		}

		eventQueue.clear();
		workQueue.clear();
	}

	/**
	 * Null until executeRunnbles has run on this instance.
	 */
	public EventCallbacks getEventCallbacks() {
		return eventCallbacks;
	}

	protected EventCallbacks createEventCallbacks() {
		return new MPosIcNICECallbacks();
	}

	/**
	 * Each fire method delivers to listeners in the order they were added while holding that
	 * list's lock, so add and remove calls from other threads wait until delivery ends.
	 */
	protected class MPosIcNICECallbacks implements EventCallbacks {
		public MPosControllerDevices getEventSource() {
			return MPosIcNICE.this;
		}

		public void fireDataEvent(DataEvent e) {
			synchronized (dataListeners) {
				for (int x = 0; x < dataListeners.size(); x++)
					((DataListener) dataListeners.elementAt(x)).dataOccurred(e);
			}
		}

		public void fireDirectIOEvent(DirectIOEvent e) {
			synchronized (directIOListeners) {
				for (int x = 0; x < directIOListeners.size(); x++)
					((DirectIOListener) directIOListeners.elementAt(x)).directIOOccurred(e);
			}
		}

		public void fireErrorEvent(ErrorEvent e) {
			synchronized (errorListeners) {
				for (int x = 0; x < errorListeners.size(); x++)
					((ErrorListener) errorListeners.elementAt(x)).errorOccurred(e);
			}
		}

		public void fireOutputCompleteEvent(OutputCompleteEvent e) {
			synchronized (outputCompleteListeners) {
				for (int x = 0; x < outputCompleteListeners.size(); x++)
					((OutputCompleteListener) outputCompleteListeners.elementAt(x)).outputCompleteOccurred(e);
			}
		}

		public void fireStatusUpdateEvent(StatusUpdateEvent e) {
			synchronized (statusUpdateListeners) {
				for (int x = 0; x < statusUpdateListeners.size(); x++)
					((StatusUpdateListener) statusUpdateListeners.elementAt(x)).statusUpdateOccurred(e);
			}
		}
	}

	/**
	 * Duplicates are kept, so a listener added twice is called twice, and removeElement drops only
	 * the first occurrence.
	 */
	public void addDataListener(DataListener l) {
		synchronized (dataListeners) {
			dataListeners.addElement(l);
		}
	}

	public void removeDataListener(DataListener l) {
		synchronized (dataListeners) {
			dataListeners.removeElement(l);
		}
	}

	public void addDirectIOListener(DirectIOListener l) {
		synchronized (directIOListeners) {
			directIOListeners.addElement(l);
		}
	}

	public void removeDirectIOListener(DirectIOListener l) {
		synchronized (directIOListeners) {
			directIOListeners.removeElement(l);
		}
	}
	
	public void addStatusUpdateListener(StatusUpdateListener l) {
		synchronized (statusUpdateListeners) {
			statusUpdateListeners.addElement(l);
		}
	}

	public void removeStatusUpdateListener(StatusUpdateListener l) {
		synchronized (statusUpdateListeners) {
			statusUpdateListeners.removeElement(l);
		}
	}
}
