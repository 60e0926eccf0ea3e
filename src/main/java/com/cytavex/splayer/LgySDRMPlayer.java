package com.cytavex.splayer;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.cytavex.player.CheckinManager;
import com.cytavex.player.HardwareCodec;
import com.cytavex.player.LgyPlayer;

import java.io.File;
import java.util.HashMap;

/**
 * A LgyPlayer extension with Digital Rights Management capabilities.
 * It implements additional DRM related methods.
 * A DRM context is needed to create this player.
 * This context is initialized and provided by the modular library lgymsdrm, so don't forget to add it to your project if you want to successfully create a LgySDRMPlayer.
 */
public class LgySDRMPlayer extends LgyPlayer {
	/**
	 * A module is responsible for the 'App side' authentication with the license server (for example: check credentials, retrieve and provision certificates).
	 * Verimatrix or Widevine modules for example.
	 */
	public static final int MODULE_VERIMATRIX = 2;
	/**
	 * A module is responsible for the 'App side' authentication with the license server (for example: check credentials, retrieve and provision certificates).
	 * Verimatrix or Widevine modules for example.
	 */
	public static final int MODULE_WIDEVINE = 3;
	/**
	 * A module is responsible for the 'App side' authentication with the license server (for example: check credentials, retrieve and provision certificates).
	 * Verimatrix or Widevine modules for example.
	 */
	public static final int MODULE_MARLIN = 4;
	/**
	 * A module is responsible for the 'App side' authentication with the license server (for example: check credentials, retrieve and provision certificates).
	 * Verimatrix or Widevine modules for example.
	 */
	public static final int MODULE_PLAYREADY = 1;

	/**
	 * Module identifier for Widevine when a Playready source is involved; its value is not in the
	 * range 1 to 4 used by the other module constants.
	 */
	public static final int MODULE_WIDEVINE_FROM_PLAYREADY = 769;

	/**
	 * Notification sent when retrieving a Playready license has begun.
	 * This notification does not mean that the license response is good or not, it only means that the challenge is still in progress.
	 */
	public static final int INFO_RETRIEVING_LICENSE_STARTED = 512;
	/**
	 * Notification sent when retrieving a Playready license has failed.
	 * Extra information can be got by calling one of the following methods:
	 * <li>{@link #getError()}
	 * <li>{@link #getErrorMessage()}
	 */
	public static final int INFO_RETRIEVING_LICENSE_FAILED = 513;
	/**
	 * Notification sent when you open a Playready protected video and a valid license has been found.
	 * This information is provided by the Playready module.
	 */
	public static final int INFO_FOUND_VALID_LICENSE = 514;
	/**
	 * Once a video is played precisely while a Playready license is downloaded, at the end of this process, a {@link #INFO_LICENSE_INSTALLED} notification is sent
	 * to tell you that the video is ready to be played.
	 */
	public static final int INFO_LICENSE_INSTALLED = 515;
	/**
	 * If you open a Playready protected video and there are no valid Playready license in the device, an information message is sent to warn the user about this
	 * situation.
	 * This information is provided by the Playready module.
	 */
	public static final int INFO_NO_VALID_LICENSE = 516;

	/**
	 * Native SDRM context handle; 0 means none. release() passes it to uninitializePlayer and then
	 * resets it to 0.
	 */
	protected int mSDRMContext;

	/**
	 * Set only by retrieveDRMContext, so lgymsdrm is loaded at most once from there; the static
	 * block sets it to false after loading lgysplayer.
	 */
	private static boolean sMSDRMLoaded = false;

	// Contains default credentials or user defined credentials
	private DRMCredentialsHandler mCredentialsHandler = null;

	// message received when fetching a license failed
	private String mLicenseMessage = null;
	/**
	 * Set from the end date the native layer reports (seconds times 1000) and reset to 0 in open()
	 * and when a license fetch starts.
	 */
	private long mLicenseEndDate = 0; // license end date in ms, 0 is unused date

	private static final String SDRM_VERSION = "2.2.9";
	private static final String SDRM_BUILD = "0ce77f3";
	private static final String TAG = "LgySDRMPlayer";

	/**
	 * SDRM handler for module initialization.
	 */
	private SPlayerModuleInitHandler mModuleHandler = null;

	/**
	 * Optional; when null, onPlayreadyLicenseRequest reports the request as not handled (1).
	 */
	private SPlayerPlayreadyHandler mPlayreadyHandler = null;

	/**
	 * Optional; when null, the VMX callbacks return false or null.
	 */
	private SPlayerVerimatrixHandler mVerimatrixHandler = null;

	// DRM Custom data and URL for server communication
	private byte[] mCustomData = null;
	/**
	 * Appended to the license URL only when non-null and non-empty, and only if the Playready
	 * handler does not supply its own.
	 */
	private String mCustomUrl = null;
	/**
	 * Stored by setCustomDataAndURLAndParamsForLicenses; nothing else in this class reads it.
	 */
	private HashMap<String, String> mLicenseParams = null;
	
	// load native player library
	static {
		// lgysplayer must be loaded before any native method of this class runs, including
		// initializePlayer in the constructor.
		System.loadLibrary("lgysplayer");
		sMSDRMLoaded = false;
	}

	/**
	 * Constructor of class.
	 * 
	 * @param c
	 * @param sdrmContext
	 * @param dataWebServer
	 */
	public LgySDRMPlayer(Context c, String sdrmContext, byte[] dataWebServer){
		// The native player is created just below with initializePlayer, so the superclass is told
		// (true) not to build its own player.
		super(c, true);
		// Sample rate, count and latency come from fields of the superclass, which the super
		// constructor has already filled in.
		mPlayerContext = initializePlayer(this, c, sdrmContext, dataWebServer, mSampleRate, mSampleCount, mOutputLatency);
		try {
			File dir = c.getFilesDir();
			if (!dir.exists())
				dir.mkdirs();
			// The native side gets a path that ends in a separator, so it can append file names to
			// it directly.
			setParam(mPlayerContext, "data_path", dir.getAbsolutePath() + "/");
			DisplayMetrics dm = c.getResources().getDisplayMetrics();
			// The product is computed as a long so a large display cannot overflow int, e.g. 1080
			// x 1920 = 2073600.
			setParam(mPlayerContext, "pixels_limit", String.valueOf((long) dm.widthPixels * dm.heightPixels));
		} catch (Exception e) { }
	}

	/**
	 * Sets the handler of this Player that is going to manage module initialization
	 * @param handler
	 */
	public void setModuleHandler(SPlayerModuleInitHandler handler) {
		// A null handler makes initModule return 1 (proceed) and selectModule and the session
		// callbacks return -1.
		mModuleHandler = handler;
	}
	
	public void setPlayreadyHandler(SPlayerPlayreadyHandler handler) {
		mPlayreadyHandler = handler;
	}
	
	public void setVerimatrixHandler(SPlayerVerimatrixHandler handler) {
		mVerimatrixHandler = handler;
	}
	
	@Override
	public int open(String file, boolean forPlay) {
		// Clears the previous media's license end date before the new open, so it cannot be
		// reported for this file.
		mLicenseEndDate = 0;
		mCheckinManager.reportUsage(get_client_name(), CheckinManager.LgyProduct.LGY_SDRM_PLAYER,
				SDRM_VERSION, SDRM_BUILD,
				null, true);
		return super.open(file, forPlay);
	}
	
	/**
	 * Create a standalone SDRM Context
	 * @param dataWebServer
	 * @param c
	 * @return
	 */
	public static int createStandaloneSDRMContext(String uniqueId, byte[] dataWebServer, Context c) {
		// Not tied to any player; the caller must free it with deleteStandaloneSDRMContext.
		return createSDRMContext(uniqueId, dataWebServer, c);
	}

	/**
	 * Delete the standalone SDRM context created with <code>createStandaloneSDRMContext</code>
	 * @param ctx
	 */
	public static void deleteStandaloneSDRMContext(int ctx) {
		// A player context of 0 tells the native side that only the SDRM context is being freed.
		uninitializePlayer(0, ctx);
	}
	
	/**
	 * Set playready credentials to be sent by LgySDRMPlayer when the license acquisition process is launched.
	 * The credentials are set on native side. 
	 * 
	 * @param credHandler
	 */
	public void setCustomDRMCredentialsHandler(DRMCredentialsHandler credHandler) {
		// Uses this player's mSDRMContext field; nothing in this class assigns it, so it keeps its
		// default of 0 unless set elsewhere.
		setCustomDRMCredentialsHandler(mSDRMContext, credHandler);
	}

	private static native int createSDRMContext(String id, byte[] lsData, Context ctx);
	
	private static native int createDRMContext(int mode);
	
	public static int retrieveDRMContext(int drmID) {
		if (!sMSDRMLoaded) {
			// Loads the DRM module library lazily on the first request; later calls skip the load.
			System.loadLibrary("lgymsdrm");
			sMSDRMLoaded = true;
		}
		return createDRMContext(drmID);
	}

    /**
     * Set the data and url for server communication 
     *
     * @param lsCustomData The new custom data for server communication
     * @param lsCustomUrl The new custom url for server communication
     */
    public void setCustomDataAndURLForLicenses(byte[] lsCustomData, String lsCustomUrl) {
    	// Passing null for the params clears any license parameters set earlier.
    	setCustomDataAndURLAndParamsForLicenses(lsCustomData, lsCustomUrl, null);
    }

    /**
     * Set the data and url for server communication
     * 
     * @param lsCustomData The new custom data for server communication
     * @param lsCustomUrl The new custom url for server communication
     * @param params a HashMap&lt;String, String&gt; containing license parameters
     */
    public void setCustomDataAndURLAndParamsForLicenses(byte[] lsCustomData, String lsCustomUrl, HashMap<String, String> params) {
    	this.mCustomUrl = lsCustomUrl;
    	this.mCustomData = lsCustomData;
    	this.mLicenseParams = params;
    }

	/**
	 * Get the SDRM version.
	 * 
	 * @return String Current version of the SDRM SO.
	 */
	public static native String getSDRMVersion();

	/**
	 * Release player and resources associated with it.
	 * Once the release is done, the object must be considered as unusable, and should be set to null.
	 * Calling this method manually is considered a best practice to take control over the time when resources will be freed.
	 * However, it is not compulsory to call it, since the method called when object is garbage collected is <code>finalize</code>.
	 */
	@Override
	public void release() {
		// Runs before the already-released check, so calling release() again still removes the
		// Bluetooth listener.
		removeBluetoothListener();
		
		if (mPlayerContext == 0) {
			Log.d(TAG, "Player already released");
			return ;
		}

		int ctx = mPlayerContext;
		// The field is zeroed before teardown so that finalize() and a second release() do not
		// free the same native context again.
		mPlayerContext = 0;

		if (mHolder != null) {
			mHolder.removeCallback(this);
		}
		stop(ctx);
		// Hardware codecs are cleared only on API 16 and later.
		if (Build.VERSION.SDK_INT >= 16) {
			HardwareCodec.clearCodecs();
		}

		// Frees both contexts, then marks the SDRM context as gone.
		uninitializePlayer(ctx, mSDRMContext);
		mSDRMContext = 0;
	}

	/**
	 * Return the message received when fetching a Playready license failed
	 * Note: this method is reserved to the Playready module
	 *
	 * @return license message
	 */
	public String getLicenseMessage() {
		return mLicenseMessage;
	}

	/**
	 * Return the Playready Widevine license end date in milliseconds (0 if the license is valid indefinitely)
	 * Note: this method is reserved to the Playready module
	 *
	 * @return license end date
	 */
	public long getLicenseEndDate() {
		return mLicenseEndDate;
	}

	@Override
	protected void finalize() throws Throwable {
		// Runs only if release() was never called, because release() zeroes mPlayerContext.
		if (mPlayerContext != 0) {
			uninitializePlayer(mPlayerContext, mSDRMContext);
		}
		super.finalize();
	}

	// Give authorization to the SDRM to go through SDRMCustomHandler
	private int initModule(int module) {
		// Called from native code. With no handler the module is allowed to proceed (1).
		if (mModuleHandler != null)
			return mModuleHandler.canProceedWithModule(module);
		return 1;
	}

	// Launch when SDRM has no default values.
	// The client SDRM Custom Handler is called for this part.
	private int selectModule(int[] modules) {
		// Called from native code; -1 means no module was chosen.
		if (mModuleHandler != null)
			return mModuleHandler.getPreferedModule(modules);
		return -1;
	}

	// Launch after SDRM custom init credentials
	private int initModuleSession(int module, byte[] initData, int[] result) {
		if (mModuleHandler != null)
			return mModuleHandler.initModule(module, initData, result);
		return -1;
	}

	private int closeModuleSession(int module, int session) {
		if (mModuleHandler != null)
			return mModuleHandler.closeModule(module, session);
		return -1;
	}

	/**
	 * Called from native code; returns null when no handler is set.
	 */
	private Object getSpecificData(int module, int dataType, int session) {
		if (mModuleHandler != null)
			return mModuleHandler.getSpecificData(module, dataType, session);
		return null;
	}

	private boolean getVMXLogging() {
		if (mVerimatrixHandler != null)
			return mVerimatrixHandler.enableVMXLogs();
		return false;
	}

	private long[] getVMXHandshake() {
		if (mVerimatrixHandler != null)
			return mVerimatrixHandler.getVMXHandshake();
		return null;
	}

	private long[] getVMXDeviceID(long seed) {
		if (mVerimatrixHandler != null)
			return mVerimatrixHandler.getDeviceIdentifier(seed);
		return null;
	}

	private long[] getVMXVCASSettings() {
		if (mVerimatrixHandler != null)
			return mVerimatrixHandler.getVCASSettings();
		return null;
	}

	private native static int initializePlayer(LgyPlayer player, Context ctx, String id, byte[] data, int samplerate, int samplecount, int latency);

	private native static int uninitializePlayer(int ctx, int sdrmCtx);

	public native static void setCustomDRMCredentialsHandler(int sdrmContext, DRMCredentialsHandler credHandler);

	public native static void setPRLogsEnabled(boolean enabled);

	/**
	 * Internal callback called by native to perform the playready challenge/response request
	 * 
	 * @param url the url of the license server
	 * @param postData the challenge
	 * @param dataRet a StringBuffer containing the response
	 * @return 0 if the handler processed the request, 1 if not
	 */
	private int onPlayreadyLicenseRequest(String url, String postData, StringBuffer dataRet) {
		// With a handler the result is 0 if it handled the request and 1 if not; without one it is
		// always 1.
		int res = -1;
		if(mPlayreadyHandler != null) {
			res = mPlayreadyHandler.onPlayreadyLicenseRequest(url, postData, dataRet)?0:1;
		}
		else {
			res = 1;
		}
		return res;
	}

	/**
	 * Internal callback called by native, in case of a need to send an url and/or data to the playready challenge/response process
	 * 
	 * @param kId The playready key id
	 * @param url The url StringBuffer that will be used for the challenge
	 * @param data The data StringBuffer that will be sent to the license server
	 * @return 0
	 */
	private int onPlayreadyLicenseNeeded(String kId, StringBuffer url, StringBuffer data) {
		// The custom URL and data fill the buffers only when there is no handler or the handler
		// declines.
		if(mPlayreadyHandler == null || mPlayreadyHandler.onPlayreadyLicenseNeeded(kId, url, data) == false) {
			if (mCustomUrl != null && mCustomUrl.length() > 0)
				url.append(mCustomUrl);

			if (mCustomData != null && mCustomData.length > 0) {
				try {
					// Decodes the bytes with the platform default charset.
					data.append(new String(mCustomData));
				} catch (Exception e) {}
			}
		}
		return 0;
	}
	/**
	 * Internal callback called by native to post info 
	 * 
	 * @param errorID the kind of license event
	 * @param error the error code
	 * @param info the license end date in seconds or the license message
	 */
	private void onPlayreadyLicenceInfo(int errorID, int error, String info) {
		try {
			switch(errorID) {
				case 2: //got a valid license
					mLicenseMessage = null;
					if (info != null) {
						try {
							// info holds seconds; e.g. "1700000000" gives 1700000000000 ms. If it
							// cannot be parsed, the previous end date is kept.
							mLicenseEndDate = Long.valueOf(info) * 1000; //convert to ms
						} catch (Exception pe) {
							pe.printStackTrace();
						}
					}
					if (mInfoListener != null)
						mInfoListener.onInfo(null, INFO_FOUND_VALID_LICENSE, error);
					break;
				case 1: //got an error while processing licence response
					if (mInfoListener != null)
						mInfoListener.onInfo(null, INFO_RETRIEVING_LICENSE_FAILED, error);
					break;
				case 0: //started getting a licence
					// Reset here, and not updated again until a valid license arrives (case 2).
					mLicenseEndDate = 0; //this will not be updated
					mLicenseMessage = null; // init license message
					if (mInfoListener != null)
						mInfoListener.onInfo(null, INFO_RETRIEVING_LICENSE_STARTED, 0);
					break;
				case 5: //successfully stored a licence
					if (mInfoListener != null)
						mInfoListener.onInfo(null, INFO_LICENSE_INSTALLED, 0);
					break;
				case 4: //got an error while fetching licence on server
					// Keeps the server's message so getLicenseMessage() can return it after the
					// failure.
					if (info != null)
						mLicenseMessage = info;
					if (mInfoListener != null)
						mInfoListener.onInfo(null, INFO_RETRIEVING_LICENSE_FAILED, error);
					break;
				default:
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
