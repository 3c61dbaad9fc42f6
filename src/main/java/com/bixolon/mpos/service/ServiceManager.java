/*
 * Keeps the state one printer controller session reads back: connectivity objects, the reader
 * queue, the model detected from a reported name, firmware and manufacturer strings, a code-page
 * number and image size limits. setPrinterModel turns a name into a model code and a canonical
 * name through ordered substring checks. getMaxWidth maps that code to a printable width in dots,
 * so the model must be set first or the width falls to the default. setCodepage maps a code-page
 * name to a number the same way. The Bluetooth, network and USB service slots are static and
 * shared by all instances; the other fields are per instance.
 */
package com.bixolon.mpos.service;

import android.content.Context;
import android.os.Handler;

import com.bixolon.mpos.config.util.MPosControllerConfig;
import com.bixolon.mpos.connectivity.BluetoothService;
import com.bixolon.mpos.connectivity.ConnectivityHandler;
import com.bixolon.mpos.connectivity.ConnectivityManager;
import com.bixolon.mpos.connectivity.NetworkService;
import com.bixolon.mpos.connectivity.UsbService;

import java.util.concurrent.BlockingQueue;

/**
 * Holds the connectivity objects, the detected printer model, firmware and manufacturer strings,
 * the selected code page and the image size limits for one controller session.
 */
public class ServiceManager 
{	
    public static final String TAG = "ServiceManager";	
	
	/**
	 * The context, manager and handler fields are public or have setters, so any caller can
	 * replace them after construction.
	 */
	private Context 				mContext;    
    private Handler 				mHandler;    
    public  ConnectivityManager 	mConnectivityManager;
    public  ConnectivityHandler		mConnectivityHandler;
    
	public  MPosControllerConfig 	mPosControllerConfig;

    /**
     * The query waiting for a reply: setProcess empties the reader queue for it.
     */
    private int 					mProcess;
    
    /**
     * Null until setReaderQueue is called.
     */
    private BlockingQueue<byte[]> 	readQueue;
    
    
    /**
     * The manager is built per instance, while the handler comes from
     * ConnectivityHandler.getInstance with the same context and handler.
     */
    public ServiceManager(Context context, Handler handler) 
    {
        mContext = context;
        mHandler = handler;
        
        mConnectivityManager = new ConnectivityManager(context, handler);
        mConnectivityHandler = ConnectivityHandler.getInstance(context, handler);
        
        // These setters assign the values the fields already hold, so these three calls change no
        // state.
        setContext(mContext);
        setConnectivityManager (mConnectivityManager);
        setConnectivityHandler (mConnectivityHandler);
    	
    }
       
    /**
     * These three service fields are static, so a service set through one ServiceManager is
     * returned by every other instance.
     */
    private static BluetoothService 		mBluetoothService 		= null;
    private static NetworkService			mNetworkService 		= null;
    private static UsbService				mUsbService 			= null;
    
    
	public ConnectivityHandler getConnectivityHandler(){
		return mConnectivityHandler;
	}
	
	/**
	 * Replaces only this instance's reference; the ConnectivityManager held alongside it is left
	 * as it is.
	 */
	public void setConnectivityHandler(ConnectivityHandler ch){
		mConnectivityHandler = ch;
	}

      
	public ConnectivityManager getConnectivityManager(){
		return mConnectivityManager;
	}
	
	/**
	 * Assigns the same field as setConnectivityManager.
	 */
	public void setConnectivitManager(ConnectivityManager manager){
		mConnectivityManager = manager;
	}
	
	/**
	 * Passing null clears the slot for all instances at once, because the field is static.
	 */
	public void setBluetoothService(BluetoothService service){
		mBluetoothService = service;
	}
	
	/**
	 * Returns null until some instance has called setBluetoothService, since the static field
	 * starts at null.
	 */
	public BluetoothService getBluetoothService(){
		return mBluetoothService;
	}
	
	/**
	 * Static like the Bluetooth slot, so the last instance to call this sets the network service
	 * that all instances see.
	 */
	public void setNetworkService(NetworkService service){
		mNetworkService = service;
	}
	
	public NetworkService getNetworkService(){
		return mNetworkService;
	}
	
	/**
	 * Same static sharing for USB: the last value written by any instance is what getUSBService
	 * returns everywhere.
	 */
	public void setUSBService(UsbService service){
		mUsbService = service;
	}
	
	public UsbService getUSBService(){
		return mUsbService;
	}
	
	/**
	 * Called by the constructor with the manager it just built. setConnectivitManager writes the
	 * same field, so a later call to either one replaces it.
	 */
	public void setConnectivityManager(ConnectivityManager manager){
		this.mConnectivityManager = manager;
	}
	
	
	public MPosControllerConfig getMPosControllerConfig(){
		return mPosControllerConfig;
	}
	
	/**
	 * Null until set; getMPosControllerConfig returns null before that.
	 */
	public void setMPosControllerConfig(MPosControllerConfig mPosControllerConfig){
		this.mPosControllerConfig = mPosControllerConfig;
	}
	 	
	public Context getContext()
	{
		return mContext;
	}
	
	/**
	 * Replaces only the stored reference. The ConnectivityManager and ConnectivityHandler built
	 * from the constructor's context are not rebuilt.
	 */
	public void setContext(Context c) 
	{			
		this.mContext = c;
	}
	
	/**
	 * A query sets its process code just before it writes its request, so what the reader queue
	 * holds then answered nothing that is asked now and is dropped. 1000 (no query) keeps it: the
	 * handlers set it after taking a reply that a query may be about to take.
	 */
	public void setProcess(int process) 
	{
		// Example: with two stale replies queued, setProcess(5) empties the queue and then records
		// 5, while setProcess(1000) records 1000 and leaves both replies in place. Before
		// setReaderQueue runs, readQueue is null and the clear is skipped, but the code is still
		// stored.
		if (process != 1000 && readQueue != null)
			readQueue.clear();
		this.mProcess = process;		
	}
	
	public int getProcess() 
	{
		// Returns 0 until setProcess runs, since an int field starts at 0.
		return this.mProcess;		
	}
	
	public void setReaderQueue (BlockingQueue<byte[]> binaryQueue) 
	{
		// Stores the caller's queue object itself, so the clear in setProcess empties the same
		// queue the caller holds. Passing null makes setProcess skip clearing again.
		this.readQueue = binaryQueue;
	}
	
	public BlockingQueue<byte[]>  getReaderQueue () 
	{		
		return this.readQueue;
	}
	
	
    /**
     * Zero until setPrinterModel matches a name; getMaxWidth then falls to its default of 384.
     */
    private int mPrinterModel 				= 0;
	private String strPrinterModel 			= null;
    /**
     * Null until setFirmwareVersion runs; setPrinterModel does not fill it from the reported name.
     */
    private String mFirmwareVersion        	= null;
	private String	mManufacturer			= null;
	    
	/**
	 * Widths in dots returned by getMaxWidth; MAX_WIDTH_2INCH is also its default case.
	 */
	static final int MAX_WIDTH_2INCH 		= 384;
	static final int MAX_WIDTH_3INCH 		= 512;
    /**
     * At the 203 dpi in the name, 576 dots is about 2.84 inches of printable width.
     */
    static final int MAX_WIDTH_3INCH_203DPI = 576;
    /**
     * At 203 dpi, 604 dots is about 2.98 inches.
     */
    static final int MAX_WIDTH_3INCH_203DPI_604DOT 	= 604;    
	static final int MAX_WIDTH_4INCH 		= 832;
	static final int MAX_WIDTH_400DOT 		= 400;
	
	/**
	 * Model codes are plain ints compared in getMaxWidth's switch. Apart from the 1002 pair, every
	 * value here differs from the others.
	 */
	static final int MODEL_BGT_100P 		= 1001;		
	/**
	 * Shares the value 1002 with MODEL_SPP_100II, so getPrinterModel cannot tell the two apart,
	 * and getMaxWidth reaches the MODEL_SPP_100II case for both.
	 */
	static final int MODEL_BGT_102P 		= 1002;		
	/**
	 * Set by the first checks in setPrinterModel, which look for the full names with the _Printer
	 * suffix.
	 */
	static final int MODEL_SRP_Q300 		= 81300;		
	static final int MODEL_SRP_Q302 		= 81302;		
	
	/**
	 * These four names include the _Printer suffix and are tested before the SPP/SRP/SLP group, so
	 * a reported name needs the whole string to match. "SRP-Q300" alone enters the SRP group,
	 * finds no inner match and keeps only the raw name.
	 */
	private static final String BGT_100P 	= "BGT-100P_Printer";		
	private static final String BGT_102P 	= "BGT-102P_Printer";			
	private static final String SRP_Q300 	= "SRP-Q300_Printer";		
	private static final String SRP_Q302 	= "SRP-Q302_Printer";	
	
    static final int MODEL_SPP_100II 		= 1002;		
    static final int MODEL_SPP_R210 		= 210;		    
    static final int MODEL_SPP_R220 		= 220;		    
    static final int MODEL_SPP_R200II 		= 2002;
    static final int MODEL_SPP_R200III 		= 2003;        
    static final int MODEL_SPP_R300  		= 300;
    static final int MODEL_SPP_R310  		= 310;
    static final int MODEL_SPP_R318  		= 318;
    static final int MODEL_SPP_R400  		= 400;
    static final int MODEL_SPP_R410  		= 410;
    static final int MODEL_SPP_R418  		= 418;
    static final int MODEL_STP_103II 		= 1032;    
    static final int MODEL_SRP_150   		= 150;
    static final int MODEL_SRP_330       	= 330;
    static final int MODEL_SRP_F310       	= 70310;
    static final int MODEL_SRP_F312       	= 70312;
    static final int MODEL_SRP_F310II       = 703102;
    static final int MODEL_SRP_F312II       = 703122;
    static final int MODEL_SRP_F313II       = 703132;
    static final int MODEL_SRP_330II    	= 3302; 
    static final int MODEL_SRP_332II    	= 3322; 
    static final int MODEL_SRP_340II    	= 3402; 
    static final int MODEL_SRP_342II    	= 3422; 
    static final int MODEL_SRP_350II    	= 3502;
    static final int MODEL_SRP_352II    	= 3522;
    static final int MODEL_SRP_350III    	= 3503;	
	static final int MODEL_SRP_352III    	= 3523;
	static final int MODEL_SRP_350plusII 	= 350432;
	static final int MODEL_SRP_352plusII 	= 352432;
	static final int MODEL_SRP_350plusIII 	= 350433;
	static final int MODEL_SRP_352plusIII 	= 352433; 
	static final int MODEL_SRP_350IIOBE 	= 35025; 			
    static final int MODEL_SRP_380       	= 380; 
    static final int MODEL_SRP_382       	= 382;                      
	static final int MODEL_SRP_S300			= 83300;   
    static final int MODEL_SRP_QE300		= 8169300;        
    static final int MODEL_SRP_QE302		= 8169302;      
    static final int MODEL_SRP_275		    = 275;                          
 
													
	/**
	 * Matched as substrings in setPrinterModel. Where one name is a prefix of another, such as
	 * SRP_330 of SRP_330II or SRP_F310 of SRP_F310II, one check covers both and the name length
	 * picks the model.
	 */
	private static final String SPP_100II 	= "SPP-100II";		
    private static final String SPP_R210 	= "SPP-R210";	    
    private static final String SPP_R220 	= "SPP-R220";
    private static final String SPP_R200II 	= "SPP-R200II";
    private static final String SPP_R200III 	= "SPP-R200III";	    
    private static final String SPP_R300 	= "SPP-R300";	    
    private static final String SPP_R310 	= "SPP-R310";
    private static final String SPP_R318 	= "SPP-R318";
    private static final String SPP_R400 	= "SPP-R400";
    private static final String SPP_R410 	= "SPP-R410";
    private static final String SPP_R418 	= "SPP-R418";
    private static final String STP_103II 	= "STP-103II";
    private static final String SRP_150  	= "SRP-150";
    private static final String SRP_F310  	= "SRP-F310";
    private static final String SRP_F312  	= "SRP-F312";
    private static final String SRP_F310II  = "SRP-F310II";
    private static final String SRP_F312II  = "SRP-F312II";
    private static final String SRP_F313II  = "SRP-F313II";
    private static final String SRP_330 		= "SRP-330";
    private static final String SRP_330II  	= "SRP-330II";
    private static final String SRP_332II  	= "SRP-332II";
    private static final String SRP_340II  	= "SRP-340II";
    private static final String SRP_342II  	= "SRP-342II";
    private static final String SRP_350II  	= "SRP-350II";
    private static final String SRP_352II  	= "SRP-352II";
    private static final String SRP_350III  	= "SRP-350III";
	private static final String SRP_352III  	= "SRP-352III";
	private static final String SRP_350plusII  = "SRP-350plusII";
    private static final String SRP_352plusII  = "SRP-352plusII";
    private static final String SRP_350plusIII  = "SRP-350plusIII";
    private static final String SRP_352plusIII  = "SRP-352plusIII";
    private static final String SRP_275  	= "SRP-275";
    private static final String SRP_350IIOBE = "SRP-350IIOBE";    
    private static final String SRP_380  	= "SRP-380";
    private static final String SRP_382  	= "SRP-382";
    private static final String SRP_S300	= "SRP-S300";          
    private static final String SRP_QE300 	= "SRP-QE300";
    private static final String SRP_QE302 	= "SRP-QE302";
	/**
	 * Defaults for stored and displayed images. The setters below accept any int without a range
	 * check.
	 */
	private int CustomStoreMaxWidth 	= 160;
	private int CustomStoreMaxHeight 	= 64;
	private int CustomDisplayMaxWidth 	= 240;
	private int CustomDisplayMaxHeight 	= 64;
	/**
	 * Starts at 0, which equals CP_437_USA, until setCodepage finds a match.
	 */
	private int nCodepage;
	private static final String CODE_PAGE_PC437 	 = "PC437";
	private static final String CODE_PAGE_KATAKANA   = "KATAKANA";
	private static final String CODE_PAGE_PC850 	 = "PC850";
	private static final String CODE_PAGE_PC860 	 = "PC860";
	private static final String CODE_PAGE_PC863 	 = "PC863";
	private static final String CODE_PAGE_PC865 	 = "PC865";
	private static final String CODE_PAGE_PC866 	 = "PC866";
	private static final String CODE_PAGE_PC852 	 = "PC852";
	private static final String CODE_PAGE_PC858 	 = "PC858";
	private static final String CODE_PAGE_PC862 	 = "PC862";
	private static final String CODE_PAGE_PC864 	 = "PC864";
	private static final String CODE_PAGE_THAI42 	 = "THAI42";
	private static final String CODE_PAGE_WPC1253 	 = "WPC1253";
	private static final String CODE_PAGE_WPC1254 	 = "WPC1254";
	private static final String CODE_PAGE_WPC1257 	 = "WPC1257";
	private static final String CODE_PAGE_FARSI  	 = "FARSI";
	private static final String CODE_PAGE_WPC1251 	 = "WPC1251";
	private static final String CODE_PAGE_PC737 	 = "PC737";
	private static final String CODE_PAGE_THAI14 	 = "THAI14";
	private static final String CODE_PAGE_WPC1255 	 = "WPC1255";
	private static final String CODE_PAGE_THAI11 	 = "THAI11";
	private static final String CODE_PAGE_THAI18 	 = "THAI18";
	private static final String CODE_PAGE_PC855 	 = "PC855";
	private static final String CODE_PAGE_PC857 	 = "PC857";
	private static final String CODE_PAGE_PC928 	 = "PC928";
	private static final String CODE_PAGE_THAI16 	 = "THAI16";
	private static final String CODE_PAGE_WPC1256 	 = "WPC1256";
	private static final String CODE_PAGE_WPC1258 	 = "WPC1258";
	private static final String CODE_PAGE_KHMER 	 = "KHMER";
	private static final String CODE_PAGE_WPC1250 	 = "WPC1250";

	/**
	 * Not used by any mapping in this class.
	 */
	public static final int USER_CODE_PAGE =  255;
	
	/* code page numbers */
	public static final int CP_437_USA	 			= 0;
	public static final int CP_KATAKANA				= 1;
	public static final int CP_850_MULTILINGUAL	 	= 2;
	public static final int CP_860_PORTUGUESE	 	= 3;
	public static final int CP_863_CANADIAN_FRENCH 	= 4;
	public static final int CP_865_NORDIC		 	= 5;

	public static final int CP_1252_LATIN1		 	= 16;
	public static final int CP_866_CYRILLIC2	 	= 17;
	public static final int CP_852_LATIN2		 	= 18;
	public static final int CP_858_EURO		 		= 19;
	public static final int CP_862_HEBREW_DOS_CODE 	= 21;
	public static final int CP_864_ARABIC		 	= 22;
	public static final int CP_THAI42		 		= 23;
	public static final int CP_1253_GREEK		 	= 24;
	public static final int CP_1254_TURKISH		 	= 25;
	public static final int CP_1257_BALTIC		 	= 26;
	public static final int CP_FARSI		 		= 27;
	public static final int CP_1251_CYRILLIC		= 28;
	public static final int CP_737_GREEK		 	= 29;
	public static final int CP_775_BALTIC		 	= 30;
	public static final int CP_THAI14		 		= 31;
	public static final int CP_1255_HEBREW_NEW_CODE = 33;
	public static final int CP_THAI11		 		= 34;
	public static final int CP_THAI18		 		= 35;
	public static final int CP_855_CYRILLIC		 	= 36;
	public static final int CP_857_TURKISH		 	= 37;
	public static final int CP_928_GREEK		 	= 38;
	public static final int CP_THAI16		 		= 39;
	public static final int CP_1256_ARABIC		 	= 40;
	public static final int CP_1258_VIETNAM		 	= 41;
	public static final int CP_KHMER_CAMBODIA		= 42;
	public static final int CP_1250_CZECH		 	= 47;
    

	/**
	 * Returns 0 before a match. A later call whose name matches nothing keeps the earlier code
	 * even though getModelName then returns the new raw name, so the two getters can disagree.
	 */
	public int getPrinterModel(){
		return mPrinterModel;
	}
	
	/**
	 * Canonical constant name for a recognized model, or the raw reported name when it contains
	 * SPP, SRP or SLP but no known model. It is null before either case has happened.
	 */
	public String getModelName() {
		return strPrinterModel;
	}

    public String getFirmwareVersion() {
        return mFirmwareVersion;
    }
    
    public void setFirmwareVersion(String firmwareversion) {
		this.mFirmwareVersion = firmwareversion;
	}
    
    
	public String getManufacturer() {
		return mManufacturer;
	}
	
	/**
	 * Stored as given; null is accepted and makes getManufacturer return null.
	 */
	public void setManufacturer(String manufacturer) {
		this.mManufacturer = manufacturer;
	}
	
	// Detects the model from the reported name; name length distinguishes newer revisions
	public void setPrinterModel(String modelName)
	{
		// A null modelName throws NullPointerException here.
		if(modelName.indexOf(BGT_100P) >= 0) 
		{
			// Code 1001 is not listed in getMaxWidth, so this model gets the default 384 dots.
			mPrinterModel = MODEL_BGT_100P;
			strPrinterModel = BGT_100P;
		}
			
		else if(modelName.indexOf(BGT_102P) >= 0) 
		{
			mPrinterModel = MODEL_BGT_102P;
			strPrinterModel = BGT_102P;
		}
		else if(modelName.indexOf(SRP_Q300) >= 0) 
		{
			mPrinterModel = MODEL_SRP_Q300;
			strPrinterModel = SRP_Q300;
		}
		else if(modelName.indexOf(SRP_Q302) >= 0) 
		{
			mPrinterModel = MODEL_SRP_Q302;
			strPrinterModel = SRP_Q302;
		}			
		else if(modelName.indexOf("SPP") >= 0 || modelName.indexOf("SRP") >= 0 || modelName.indexOf("SLP") >= 0) 
		{			
			// "SPP-R200II" is a substring of "SPP-R200III", so one check covers both, and the name
			// length picks the model. Names of 12 or more characters give MODEL_SPP_R200III,
			// shorter ones MODEL_SPP_R200II.
			if (modelName.indexOf(SPP_R200II) >= 0)
			{
				// Example: "SPP-R200II" has 10 characters, so it stays MODEL_SPP_R200II.
				// getMaxWidth returns 384 for it, and also for MODEL_SPP_R200III, which no case
				// lists.
				if (modelName.length()>= 12) 
				{
					mPrinterModel = MODEL_SPP_R200III;
					strPrinterModel = SPP_R200III;
				}
				else 
				{
					mPrinterModel = MODEL_SPP_R200II;
					strPrinterModel = SPP_R200II;	
				}
			}
			else if(modelName.indexOf(SPP_R300) >= 0)
			{
				// None of the SPP-R3xx, R4xx or R2x0 names contains another, so the order among
				// these checks does not change the result.
				mPrinterModel = MODEL_SPP_R300;
				strPrinterModel = SPP_R300;					
			}
			else if(modelName.indexOf(SPP_R310) >= 0)
			{			
				mPrinterModel = MODEL_SPP_R310;
				strPrinterModel = SPP_R310;					
			}
			else if(modelName.indexOf(SPP_R318) >= 0)
			{
				mPrinterModel = MODEL_SPP_R318;
				strPrinterModel = SPP_R318;					
			}			
			else if(modelName.indexOf(SPP_R400) >= 0)
			{
				mPrinterModel = MODEL_SPP_R400;
				strPrinterModel = SPP_R400;					
			}
			else if(modelName.indexOf(SPP_R410) >= 0)
			{			
				mPrinterModel = MODEL_SPP_R410;
				strPrinterModel = SPP_R410;					
			}
			else if(modelName.indexOf(SPP_R418) >= 0)
			{
				mPrinterModel = MODEL_SPP_R418;
				strPrinterModel = SPP_R418;					
			}
			else if(modelName.indexOf(SPP_R210) >= 0)
			{
				mPrinterModel = MODEL_SPP_R210;
				strPrinterModel = SPP_R210;	
			}			
			else if(modelName.indexOf(SPP_R220) >= 0)
			{
				mPrinterModel = MODEL_SPP_R220;
				strPrinterModel = SPP_R220;	
			}
			else if(modelName.indexOf(SRP_350IIOBE) >= 0)
			{				
				// Tested before SRP_350II because "SRP-350IIOBE" contains "SRP-350II". At 12
				// characters it would otherwise pass the length test below and become
				// MODEL_SRP_350III.
				mPrinterModel = MODEL_SRP_350IIOBE;
				strPrinterModel = SRP_350IIOBE;	
			}
            else if(modelName.indexOf(SRP_350II) >= 0)
            {                
                // Example: "SRP-350II" has 9 characters and stays MODEL_SRP_350II, while a name
                // reaching 11 characters becomes MODEL_SRP_350III. Both map to 512 dots in
                // getMaxWidth.
                if(modelName.length() >= 11)
                {
					mPrinterModel = MODEL_SRP_350III;
					strPrinterModel = SRP_350III;
                }
				else
				{
					mPrinterModel = MODEL_SRP_350II;
					strPrinterModel = SRP_350II;
				}
            }
            else if(modelName.indexOf(SRP_352II) >= 0)
            {                
                // Same length rule for the 352 names; both results map to 576 dots.
                if(modelName.length() >= 11)
                {
					mPrinterModel = MODEL_SRP_352III;
					strPrinterModel = SRP_352III;
                }
				else
				{
					mPrinterModel = MODEL_SRP_352II;
					strPrinterModel = SRP_352II;
				}
            }
            else if(modelName.indexOf(SRP_350plusII) >= 0)
            {                
                // "SRP-350plusII" has 13 characters, below 15, so it stays MODEL_SRP_350plusII.
                // Either result gives 512 dots.
                if(modelName.length() >= 15) 
                {
					mPrinterModel = MODEL_SRP_350plusIII;
					strPrinterModel = SRP_350plusIII;
                }
				else 
				{
					mPrinterModel = MODEL_SRP_350plusII;
					strPrinterModel = SRP_350plusII;	
				}
            }
            else if(modelName.indexOf(SRP_352plusII) >= 0)
            {                
                // Same threshold of 15 for the 352plus names; both results give 576 dots.
                if(modelName.length() >= 15) 
                {
					mPrinterModel = MODEL_SRP_352plusIII;
					strPrinterModel = SRP_352plusIII;
                }
				else 
				{
					mPrinterModel = MODEL_SRP_352plusII;
					strPrinterModel = SRP_352plusII;	
				}
            }
            else if(modelName.indexOf(SRP_F310) >= 0)
            {                
                // "SRP-F310" has 8 characters and "SRP-F310II" has 10, so this test separates the
                // two bare names. Both results give 512 dots.
                if(modelName.length() >= 10) 
                {
					mPrinterModel = MODEL_SRP_F310II;
					strPrinterModel = SRP_F310II;
                }
				else 
				{
					mPrinterModel = MODEL_SRP_F310;
					strPrinterModel = SRP_F310;	
				}
            }
            else if(modelName.indexOf(SRP_F312) >= 0)
            {                
                // The F312 names have the same lengths as the F310 ones; both results give 576
                // dots.
                if(modelName.length() >= 10) 
                {
					mPrinterModel = MODEL_SRP_F312II;
					strPrinterModel = SRP_F312II;
                }
				else 
				{
					mPrinterModel = MODEL_SRP_F312;
					strPrinterModel = SRP_F312;	
				}
            }
            else if(modelName.indexOf(SRP_F313II) >= 0){				
				// "SRP-F313II" contains neither the F310 nor the F312 name, so it reaches this
				// check. It is the one model given 604 dots.
				mPrinterModel = MODEL_SRP_F313II;
				strPrinterModel = SRP_F313II;
            }
			else if(modelName.indexOf(SRP_330) >= 0)	{				
				 // "SRP-330" has 7 characters and "SRP-330II" has 9, so the length test at 9
				 // separates them. Both give 512 dots.
				 if(modelName.length() >= 9) 
				 {
					mPrinterModel = MODEL_SRP_330II;
					strPrinterModel = SRP_330II;
                }
				else 
				{
					mPrinterModel = MODEL_SRP_330;
					strPrinterModel = SRP_330;	
				}
            }
			else if(modelName.indexOf(SRP_332II) >= 0){				
				mPrinterModel = MODEL_SRP_332II;
				strPrinterModel = SRP_332II;
            }
			else if(modelName.indexOf(SRP_340II) >= 0){				
				mPrinterModel = MODEL_SRP_340II;
				strPrinterModel = SRP_340II;
            }
			else if(modelName.indexOf(SRP_342II) >= 0){				
				mPrinterModel = MODEL_SRP_342II;
				strPrinterModel = SRP_342II;
            }
            else if(modelName.indexOf(SPP_100II) >= 0)
            {
                mPrinterModel = MODEL_SPP_100II;
                strPrinterModel = SPP_100II; 
            }
			else if(modelName.indexOf(SRP_275) >= 0)
            {
                mPrinterModel = MODEL_SRP_275;
                strPrinterModel = SRP_275; 
            }
            else if(modelName.indexOf(SRP_150) >= 0)
            {
                mPrinterModel = MODEL_SRP_150;
                strPrinterModel = SRP_150; 
            }            
            else if(modelName.indexOf(STP_103II) >= 0)
            {
                mPrinterModel = MODEL_STP_103II;
                strPrinterModel = STP_103II; 
            }
            else if(modelName.indexOf(SRP_380) >= 0)
            {
                // "SRP-380" and "SRP-382" differ in the last digit, so neither check hides the
                // other. 380 gets 512 dots and 382 gets 576.
                mPrinterModel = MODEL_SRP_380;
                strPrinterModel = SRP_380; 
            }
            else if(modelName.indexOf(SRP_382) >= 0)
            {
                mPrinterModel = MODEL_SRP_382;
                strPrinterModel = SRP_382; 
            }                                    
            else if(modelName.indexOf(SRP_S300) >= 0)
            {
                mPrinterModel = MODEL_SRP_S300;
                strPrinterModel = SRP_S300; 
            }
            else if(modelName.indexOf(SRP_Q300) >= 0)
            {
                mPrinterModel = MODEL_SRP_Q300;
                strPrinterModel = SRP_Q300; 
            }
            else if(modelName.indexOf(SRP_Q302) >= 0)
            {
                mPrinterModel = MODEL_SRP_Q302;
                strPrinterModel = SRP_Q302; 
            }
            else if(modelName.indexOf(SRP_QE300) >= 0)
            {
                // "SRP-QE300" does not contain the Q300 names, so those checks do not catch it. It
                // maps to 512 dots, and QE302 maps to 576.
                mPrinterModel = MODEL_SRP_QE300;
                strPrinterModel = SRP_QE300;
            }
			else if(modelName.indexOf(SRP_QE302) >= 0)
			{
				mPrinterModel = MODEL_SRP_QE302;
				strPrinterModel = SRP_QE302;
			}
			else strPrinterModel = modelName;
		}
	}	
	
	/**
	 * Returns 0 until setCodepage matches, the same number as CP_437_USA, so a caller cannot tell
	 * an unset code page from PC437.
	 */
	public int getCodepage(){		
		return nCodepage;
	}
	
	/**
	 * The first substring match in this order wins. A null argument throws NullPointerException,
	 * and a string matching nothing leaves nCodepage unchanged. CP_1252_LATIN1 and CP_775_BALTIC
	 * are never produced here.
	 */
	public void setCodepage(String strCodepage){
		// Example: "PC858" gives CP_858_EURO, 19, and "PC850 PC437" gives CP_437_USA, 0, because
		// PC437 is tested first. None of the names searched for contains another, so the order
		// only matters when the input holds more than one.
		if(strCodepage.indexOf(CODE_PAGE_PC437) >= 0)
		{
			nCodepage = CP_437_USA;
		}
		else if(strCodepage.indexOf(CODE_PAGE_KATAKANA) >= 0)
		{
			nCodepage = CP_KATAKANA;
		}
		else if(strCodepage.indexOf(CODE_PAGE_PC850) >= 0)
		{
			nCodepage = CP_850_MULTILINGUAL;
		}
		else if(strCodepage.indexOf(CODE_PAGE_PC860) >= 0)
		{
			nCodepage = CP_860_PORTUGUESE;
		}
		else if(strCodepage.indexOf(CODE_PAGE_PC863) >= 0)
		{
			nCodepage = CP_863_CANADIAN_FRENCH;
		}
		else if(strCodepage.indexOf(CODE_PAGE_PC865) >= 0)
		{
			nCodepage = CP_865_NORDIC;
		}
		else if(strCodepage.indexOf(CODE_PAGE_PC866) >= 0)
		{
			nCodepage = CP_866_CYRILLIC2;
		}
		else if(strCodepage.indexOf(CODE_PAGE_PC852) >= 0)
		{
			nCodepage = CP_852_LATIN2;
		}
		else if(strCodepage.indexOf(CODE_PAGE_PC858) >= 0)
		{
			nCodepage = CP_858_EURO;
		}
		else if(strCodepage.indexOf(CODE_PAGE_PC862) >= 0)
		{
			nCodepage = CP_862_HEBREW_DOS_CODE;
		}
		else if(strCodepage.indexOf(CODE_PAGE_PC864) >= 0)
		{
			nCodepage = CP_864_ARABIC;
		}
		else if(strCodepage.indexOf(CODE_PAGE_THAI42) >= 0)
		{
			nCodepage = CP_THAI42;
		}
		else if(strCodepage.indexOf(CODE_PAGE_WPC1253) >= 0)
		{
			nCodepage = CP_1253_GREEK;
		}
		else if(strCodepage.indexOf(CODE_PAGE_WPC1254) >= 0)
		{
			nCodepage = CP_1254_TURKISH;
		}
		else if(strCodepage.indexOf(CODE_PAGE_WPC1257) >= 0)
		{
			nCodepage = CP_1257_BALTIC;
		}
		else if(strCodepage.indexOf(CODE_PAGE_FARSI) >= 0)
		{
			nCodepage = CP_FARSI;
		}
		else if(strCodepage.indexOf(CODE_PAGE_WPC1251) >= 0)
		{
			nCodepage = CP_1251_CYRILLIC;
		}
		else if(strCodepage.indexOf(CODE_PAGE_PC737) >= 0)
		{
			nCodepage = CP_737_GREEK;
		}
		else if(strCodepage.indexOf(CODE_PAGE_THAI14) >= 0)
		{
			nCodepage = CP_THAI14;
		}
		else if(strCodepage.indexOf(CODE_PAGE_WPC1255) >= 0)
		{
			nCodepage = CP_1255_HEBREW_NEW_CODE;
		}
		else if(strCodepage.indexOf(CODE_PAGE_THAI11) >= 0)
		{
			nCodepage = CP_THAI11;
		}
		else if(strCodepage.indexOf(CODE_PAGE_THAI18) >= 0)
		{
			nCodepage = CP_THAI18;
		}
		else if(strCodepage.indexOf(CODE_PAGE_PC855) >= 0)
		{
			nCodepage = CP_855_CYRILLIC;
		}
		else if(strCodepage.indexOf(CODE_PAGE_PC857) >= 0)
		{
			nCodepage = CP_857_TURKISH;
		}
		else if(strCodepage.indexOf(CODE_PAGE_PC928) >= 0)
		{
			nCodepage = CP_928_GREEK;
		}
		else if(strCodepage.indexOf(CODE_PAGE_THAI16) >= 0)
		{
			nCodepage = CP_THAI16;
		}
		else if(strCodepage.indexOf(CODE_PAGE_WPC1256) >= 0)
		{
			nCodepage = CP_1256_ARABIC;
		}
		else if(strCodepage.indexOf(CODE_PAGE_WPC1258) >= 0)
		{
			nCodepage = CP_1258_VIETNAM;
		}
		else if(strCodepage.indexOf(CODE_PAGE_KHMER) >= 0)
		{
			nCodepage = CP_KHMER_CAMBODIA;
		}
		else if(strCodepage.indexOf(CODE_PAGE_WPC1250) >= 0)
		{
			nCodepage = CP_1250_CZECH;
		}		
	}
		
		
	// Printable width in dots for the detected model
	public int getMaxWidth()
	{	
		// Example: MODEL_SRP_352II, 3522, returns 576. Code 0 before any model is detected,
		// MODEL_BGT_100P and MODEL_SPP_R200III match no case and return 384.
		switch (mPrinterModel)
		{					
			case MODEL_SRP_330:
			case MODEL_SRP_330II:
			case MODEL_SRP_332II:
            case MODEL_SRP_340II:
            case MODEL_SRP_350II:
			case MODEL_SRP_350III:
			case MODEL_SRP_350IIOBE:			
			case MODEL_SRP_350plusII:
			case MODEL_SRP_350plusIII:
            case MODEL_SRP_380:				
			case MODEL_SRP_F310:			
			case MODEL_SRP_F310II:
			case MODEL_SRP_QE300:
			case MODEL_SRP_S300:				
			case MODEL_SRP_Q300:
				return MAX_WIDTH_3INCH;
								
			case MODEL_SRP_Q302:
			case MODEL_SPP_R300:
			case MODEL_SPP_R310:
			case MODEL_SPP_R318:
			case MODEL_SRP_382:
			case MODEL_SRP_F312:
			case MODEL_SRP_352II:
			case MODEL_SRP_352III:
			case MODEL_SRP_342II:
            case MODEL_SRP_352plusII:
            case MODEL_SRP_352plusIII:
			case MODEL_SRP_F312II:
			case MODEL_SRP_QE302:
				return MAX_WIDTH_3INCH_203DPI;

			case MODEL_SRP_F313II:
				return MAX_WIDTH_3INCH_203DPI_604DOT;
			
			// The only model mapped to 400 dots.
			case MODEL_SRP_275:
                return MAX_WIDTH_400DOT;

			case MODEL_SPP_R400:
			case MODEL_SPP_R410:
			case MODEL_SPP_R418:
				return MAX_WIDTH_4INCH;
			
			case MODEL_SRP_150:		
			case MODEL_STP_103II:	
			case MODEL_SPP_R210:
			case MODEL_SPP_R220:
			case MODEL_SPP_100II:
			case MODEL_SPP_R200II:
				return MAX_WIDTH_2INCH;

			// Same value as the explicit 2-inch group above, so dropping a model from that group
			// leaves its width at 384.
			default:
				return MAX_WIDTH_2INCH;
		}
	}


	
	/**
	 * Used as the width limit for stored images. It starts at 160 and changes only through the
	 * setter below.
	 */
	public int getBCDStoreImageMaxWidth(){
		return CustomStoreMaxWidth;
	}
	
	public void setBCDStoreImageMaxWidth(int maxWidth){
		CustomStoreMaxWidth = maxWidth;
	}
	
	public int getBCDStoreImageMaxHeight(){
		return CustomStoreMaxHeight;
	}
	
	public void setBCDStoreImageMaxHeight(int maxHeight){
		CustomStoreMaxHeight = maxHeight;
	}

	/**
	 * Used as the width limit for displayed images. It starts at 240, with a height limit of 64.
	 */
	public int getBCDDisplayImageMaxWidth(){
		return CustomDisplayMaxWidth;
	}
	
	public void setBCDDisplayImageMaxWidth(int maxWidth){
		CustomDisplayMaxWidth = maxWidth;
	}
	
	public int getBCDDisplayImageMaxHeight(){
		return CustomDisplayMaxHeight;
	}
	
	public void setBCDDisplayImageMaxHeight(int maxHeight){
		CustomDisplayMaxHeight = maxHeight;
	}

	
	
}
