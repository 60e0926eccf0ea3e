/*
 * Singleton that runs the library: initialize installs the application key and builds the one
 * HSSAgent. Its constructor checks the arguments and the process, then initializeManagers checks
 * the native licence and starts the crypto, request, clock, connection, stats, authentication,
 * security, library, DRM and download managers in a fixed order. Each failure stores a reason code
 * in the static initializeFailedReason, read through getInitializeFailedReason. The static
 * accessors throw IllegalStateException until the instance exists. Licence rules come from native
 * methods, and DRM licence requests go out through an optional delegate and come back through
 * processLicenseResponse, matched by an integer id.
 */
package com.cytavex.hss;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.IntentFilter;
import android.media.MediaDrm;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.cytavex.hss.exceptions.DeviceIdUnavailableException;
import com.cytavex.hss.handlers.HSSSecurityHandler;
import com.cytavex.hss.receivers.ConnectionChangeReceiver;
import com.cytavex.tools.key.LgyKeyTool;
import com.cytavex.tools.requests.RequestManager;
import com.cytavex.tools.security.CryptoManager;
import com.cytavex.tools.security.utils.CUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * HSSAgent singleton class, main point of control and information for the HSS library
 *
 */
public class HSSAgent
{
	/**
	 * error code indicating no key has been found during initialization
	 */
	public static final int HSS_FAILED_NO_LICENSE_KEY = 1;

	/**
	 * error code indicating no license was found
	 */
	public static final int HSS_FAILED_NO_LICENSE = 2;

	/**
	 * error code indicating the current license key has expired
	 */
	public static final int HSS_FAILED_EXPIRED = 3;

	/**
	 * error code indicating erroneous parameters for initialization
	 */
	public static final int HSS_FAILED_WRONG_PARAMETERS = 4;

	/**
	 * error code indicating HSS could not be initialized because its secure storage could not be set up
	 */
	public static final int HSS_FAILED_CORRUPTED = 5;

	/**
	 * error code indicating a wrong application signature
	 */
	public static final int HSS_FAILED_WRONG_APK_SIGNATURE = 6;

	/**
	 * error code indicating that HSS was initialized from a secondary process. This is not authorized, only the main
	 * application process can intialize the HSS
	 */
	public static final int HSS_FAILED_WRONG_PROCESS = 7;

	/**
	 * DRM type for Playready 1.x
	 */
	public static final int DRM_PLAYREADY_1_2 = 1;	//PlayReady 1.x

	/**
	 * DRM type for Playready 3.x
	 */
	public static final int DRM_PLAYREADY_3_0 = 16;	//PlayReady 3.x
	
	/**
	 * DRM type for Marlin
	 */
	public static final int DRM_MARLIN = 2; 		//Marlin

	/**
	 * DRM type for Verimatrix
	 */
	public static final int DRM_VERIMATRIX = 4; 	//Verimatrix
	/**
	 * The DRM type values are distinct powers of two (1, 2, 4, 8, 16, 32, 64), so they can be
	 * OR-ed into one mask, as getSupportedDrmAgents does.
	 */
	public static final int DRM_WIDEVINE_LEVEL_3 = 8;			//widevine 3 only
	public static final int DRM_WIDEVINE_LEVEL_1 = 64;	//widevine 1 only
	public static final int DRM_WIDEVINE_LEVEL_2 = 32;	//widevine 2 only
	
	static boolean logsEnabled;

	static HSSAgent instance;
	static {
		String[][] trucs;
		String[] machin = {"test", "2"};
		trucs = new String[1][];
		trucs[0] = machin;
		try
		{
			System.loadLibrary("lgykeytool");
			System.loadLibrary("lgys");
			System.loadLibrary("lgyhss");
		}
		catch(Exception e){}
	}

	/**
	 * Static so the reason survives a constructor that throws and can be read after initialize
	 * returns; zero means no reason was recorded.
	 */
	private static int initializeFailedReason;

	/**
	 * Holds the application context rather than the caller's context, so an activity passed in is
	 * not kept alive by the singleton.
	 */
	private Context applicationContext;
	protected HSSSecurityHandler mSecurityHandler;
	protected HSSParams mParams;
	protected AbstractBase mDrmHandler;


	private static HSSLicenseAcquisitionDeledate licenseDelegate = null;

	/**
	 * Ids start at 1 and grow by one per delegated licence request; pendingRequests maps each id
	 * to the callback waiting for its response, both guarded by requestLock.
	 */
	private static int requestCounter = 1;
	private static Object requestLock = new Object();
	private static HashMap<Integer, ParameterRunnable> pendingRequests = new HashMap<Integer, ParameterRunnable>();

	/**
	 * The main process is the one whose name equals the package name; secondary processes declared
	 * with their own process names do not match. A null process list yields false.
	 */
	private boolean isMainProcess(Context context)
	{
		ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
		// look for the current process among the running ones
		List< ActivityManager.RunningAppProcessInfo > procInfos = am.getRunningAppProcesses();
		if (procInfos != null) {
			for (ActivityManager.RunningAppProcessInfo pi : procInfos) {
				if ((pi.pid == android.os.Process.myPid()) && (pi.processName.equals(context.getPackageName())))
					return true;
			}
		}
		return false;
	}

	private HSSAgent(Context context, HSSParams params, HSSSecurityHandler securityHandler)
    {
		Log.i("HSSAgent", "HSS version 4.9.14");
		Log.i("HSSAgent", "built on 20180131-171932 (cc9e1aa)");
		
    	// Both fields are stored before they are checked, so a failed construction leaves no
    	// instance behind but the checks below still see the values.
    	mParams = params;
    	mSecurityHandler = securityHandler;

    	// The null context check must come before isMainProcess, which calls methods on the
    	// context.
    	if (context == null)
    	{
			// Each rejection sets initializeFailedReason before throwing, so initialize can report
			// the cause after catching the exception.
			initializeFailedReason = HSS_FAILED_WRONG_PARAMETERS;
			throw new IllegalArgumentException("Context must not be null");
    	}

    	if(!isMainProcess(context)) {
    		initializeFailedReason = HSS_FAILED_WRONG_PROCESS;
			throw new IllegalStateException("HSS cannot be initialized from a secondary process");
    	}

		if (mParams == null)
		{
			initializeFailedReason = HSS_FAILED_WRONG_PARAMETERS;
			throw new IllegalArgumentException("A HSSParams instance must be provided");
		}
		
		if(DeviceChecker.isDebuggable(context))
			logsEnabled = mParams.hssLogsEnabled;
		else
		{
			logsEnabled = mParams.hssLogsEnabled;
		}

		if (mSecurityHandler == null)
		{
			initializeFailedReason = HSS_FAILED_WRONG_PARAMETERS;
			throw new IllegalArgumentException("A HSSSecurityHandler instance must be provided");
		}

    	
    	// Runs only after every argument check has passed, so managers are never started with a
    	// null context, params or handler.
    	applicationContext = context.getApplicationContext();
    	initializeManagers();
    }

	private void initializeManagers()
	{
		HSSLog.d("HSSAgent", "files dir: " + applicationContext.getFilesDir().toString());
		// The native check receives the package name, device model and files directory; any
		// non-zero result is stored as the failure reason as it stands and aborts construction.
		int res = check_context(applicationContext.getPackageName(), Build.MODEL, applicationContext.getFilesDir().toString());
		if (res != 0) 
		{
			initializeFailedReason = res;
			throw new IllegalStateException("No valid license found");
		}

		String storagePath = applicationContext.getFilesDir().getAbsolutePath() + File.separator + "hss";
		try {
			// A failure here is recorded (wrong APK signature when the IllegalStateException
			// message mentions DataLib, otherwise corrupted storage) but does not throw, so
			// construction goes on and initialize still returns true while the reason is non-zero.
			CryptoManager.initialize(applicationContext, storagePath);
		}
		catch(Exception e)
		{
			if(e instanceof IllegalStateException && e.getMessage() != null && e.getMessage().contains("DataLib"))
				initializeFailedReason = HSS_FAILED_WRONG_APK_SIGNATURE;
			else
				initializeFailedReason = HSS_FAILED_CORRUPTED;
			e.printStackTrace();
			Log.e("HSSAgent", "Could not initialize CryptoManager");
		}

		RequestManager.initialize(applicationContext, mParams.certStoreResource);
		RequestManager.getInstance().setCategoryHandler(new HSSRequestCategoryHandler(3));

		HSSClockManager.init();
		
		HSSConnectionManager.initialize(applicationContext, mParams);
		HSSStatsManager.initInstance(applicationContext, this);
		HSSAuthentManager.init(applicationContext, this);
		SecurityManager.init(applicationContext, this);
		HSSRequestManager.initialize(this);
		HSSLibraryManager.initialize(this, mParams);
		// prepare must run before getInstance so that the handler stored in mDrmHandler exists.
		LgyDRMHandler.prepare(applicationContext);
		mDrmHandler = LgyDRMHandler.getInstance();
		HSSDownloadManager.init(applicationContext, this);

		try {
			// Connectivity changes are routed to the shared ConnectionChangeReceiver; a failed
			// registration is only logged and does not fail initialization.
			applicationContext.registerReceiver(ConnectionChangeReceiver.getInstance(), new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
		}
		catch(Exception e)
		{
			HSSLog.e("HSSAgent", "could not register ConnectionChangeReceiver: " + e.getMessage());
			e.printStackTrace();
		}
		// The device idle mode broadcast exists only from API 23, so it is registered only there,
		// on the same receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			try
			{
				applicationContext.registerReceiver(ConnectionChangeReceiver.getInstance(), new IntentFilter("android.os.action.DEVICE_IDLE_MODE_CHANGED"));
			}
			catch(Exception e)
			{
				HSSLog.e("HSSAgent", "could not register ConnectionChangeReceiver for idle mode change: " + e.getMessage());
				e.printStackTrace();
			}
		}
	}
    	
	public static int getInitializeFailedReason()
	{
		return initializeFailedReason;
	}
	
	public static boolean initialize(Context context, HSSParams params, HSSSecurityHandler securityHandler, byte[] applicationKey)
	{
		// A second call returns true at once and ignores its new arguments, since the first
		// instance is kept.
		if (instance != null)
		{
			return true;
		}
		try 
		{
			// A null or empty key is only logged here; a null key then makes the
			// ByteArrayInputStream constructor throw, which ends in the catch below with a false
			// result.
			if(applicationKey == null)
			{
				HSSLog.e("HSSAgent", "no application.key was found/provided to HSSAgent");
			}
			else if(applicationKey.length == 0) {
				HSSLog.e("HSSAgent", "empty application.key was found/provided to HSSAgent");
			}
			LgyKeyTool.installFromStream(context, new ByteArrayInputStream(applicationKey));
			instance = new HSSAgent(context, params, securityHandler);
		}
		catch(Exception e)
		{
			// -1 marks a failure that set no specific reason, such as an error while installing
			// the key.
			if(initializeFailedReason == 0)
				initializeFailedReason = -1;
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public static HSSDownloadManager getDownloadManager()
	{
		// These accessors use the connection manager's instance as a sign that initializeManagers
		// has run.
		if (instance == null || HSSConnectionManager.getInstance() == null)
			throw new IllegalStateException();
	
		return HSSDownloadManager.getInstance();
	}
	
	public static HSSRequestManager getRequestManager()
	{
		if (instance == null || HSSConnectionManager.getInstance() == null)
			throw new IllegalStateException();

		return HSSRequestManager.getInstance();
	}
	
	public static HSSConnectionManager getConnectionManager()
	{
		if (instance == null || HSSConnectionManager.getInstance() == null)
			throw new IllegalStateException();

		return HSSConnectionManager.getInstance();
	}
	
	public static HSSAccountManager getAccountManager()
	{
		if (instance == null || HSSAccountManager.getInstance() == null)
			throw new IllegalStateException();

		return HSSAccountManager.getInstance();
	}
	
	public static Date getDate()
	{
		if (instance == null || HSSConnectionManager.getInstance() == null)
			throw new IllegalStateException();

		return HSSClockManager.getInstance().getDate();
	}
	
	public static long getTime()
	{
		if (instance == null || HSSConnectionManager.getInstance() == null)
			throw new IllegalStateException();

		return HSSClockManager.getInstance().getTimeMillis();
	}

	public static HSSAgent getInstance()
    {
    	return instance;
    }
    
    public static boolean isInitialized()
    {
    	return instance != null;
    }

	public static String getA()
	{
		if (instance == null || HSSAuthentManager.getInstance() == null)
			throw new IllegalStateException();

		return HSSAuthentManager.getInstance().getEuuidFromStoredId();
	}

	public static String getRomId()
	{
		if (instance == null || HSSAuthentManager.getInstance() == null)
			throw new IllegalStateException();

		return HSSAuthentManager.getInstance().getUserAgent();
	}

	public static String getDeviceId()
	{
		if (instance == null || HSSAuthentManager.getInstance() == null)
			throw new IllegalStateException();

		try {
			return HSSAuthentManager.getInstance().getDeviceId();
		} catch (DeviceIdUnavailableException e) {
			return null;
		}
	}
	
	public static String getVerimatrixUniqueId()
	{
		if (instance == null || HSSAuthentManager.getInstance() == null)
			throw new IllegalStateException();

		try
		{
			String deviceID = HSSAuthentManager.getInstance().getDeviceId();
			// Upper-cases the device id and removes colons, so "ab:cd:12" becomes "ABCD12"; any
			// exception, including a null id, gives null.
			return deviceID.toUpperCase().replace(":", "");
		}
		catch (Exception e) 
		{
			return null;
		}
	}
	
	static boolean requestLicense(int drmType, byte[] keyId, byte[] spcData, String assetId, String licenseUrl, Map<String, String> postUrlParams, ParameterRunnable callback)
	{
		// The callback is stored under the current id before the delegate is called, and the
		// counter moves on only after the call, so with the counter at 1 the delegate gets id 1
		// and the next request gets 2. Returns true when no delegate is set or the delegate
		// returns false; the stored callback stays until a response with its id arrives.
		synchronized (requestLock) {
			if (licenseDelegate != null)
			{
				pendingRequests.put(requestCounter, callback);
				return !licenseDelegate.onHSSShouldSendLicenseRequest(requestCounter++, drmType, keyId, spcData, assetId, licenseUrl, postUrlParams);
			}
			return true;
		}
	}
	
	public static void processLicenseResponse(int requestId, byte[] response)
	{
		ParameterRunnable runnable = null;
		synchronized (requestLock) {
			// The entry is removed under the lock but run outside it, so a slow callback does not
			// block other threads sending or answering requests; a second response with the same
			// id finds nothing and is logged.
			runnable = pendingRequests.remove(requestId);
		}
		if (runnable != null)
		{
			try
			{
				runnable.run(response);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				HSSLog.e("HSSAgent", "processLicenseResponse: exception when trying to process response with id " + requestId);
			}
		}
		else
			HSSLog.e("HSSAgent", "processLicenseResponse: could not find request id " + requestId);
	}
	
	public static void setLicenseAcquisitionDelegate(HSSLicenseAcquisitionDeledate delegate)
	{
		licenseDelegate = delegate;
	}

	Context getApplicationContext()
	{
		return applicationContext;
	}

	HSSSecurityHandler getSecurityHandler()
	{
		return mSecurityHandler;
	}

	public HSSParams getParams() {
		return mParams;
	}

	public static boolean isRooted()
	{
		if (HSSAgent.getInstance() == null)
			throw new IllegalStateException();
		
		// Counts as rooted if either the device checker or CUtils.nCR reports it.
		return DeviceChecker.isRooted(HSSAgent.getInstance().getApplicationContext()) || CUtils.nCR();
	}
	
	public static void addLineOfStats(int bytesCount, Map<String, String> properties)
	{
		if (instance == null || HSSStatsManager.getInstance() == null)
			throw new IllegalStateException();

		HSSStatsManager.getInstance().addLineToStats(bytesCount, properties);
	}
	
	public static String getVersion()
	{
		// Prefers the native client version string when it is non-empty, otherwise uses the fixed
		// version text, with the native client name in both.
		if(!TextUtils.isEmpty(client_version()))
		{
			return "HSS " + client_version() + " for " + client();
		}
		return "HSS 4.9.14 for " + client();
	}

    // JNI methods
	
	/**
	 * Server URL of the HSS service.
	 */
    String getHssUrl() {
    	return hss_url();
    }
    
    String getHssServiceId() {
    	return hss_service_id();
    }
    
    public boolean isRootAllowed()
    {
    	SecurityManager securityManager = SecurityManager.getInstance();
    	// Uses the security manager's rule once it exists; before that, the value compiled into
    	// the native licence is used.
    	if (securityManager != null) {
    		return securityManager.isRootAllowed();
    	}
    	else {
    		return isRootAllowedFallback();
    	}
    }

    boolean isRootAllowedFallback() {
    	return is_root_allowed();
    }

    public boolean isTVOutputAllowed()
    {
    	SecurityManager securityManager = SecurityManager.getInstance();
    	if (securityManager != null) {
    		return securityManager.isTvAllowed();
    	}
    	else {
    		return isTvOutputAllowedFallback();
    	}
    }

	int getFingerprintFrequency() {
		return fingerprint_frequency();
	}
    
	int getFingerprintTolerance() {
		return fingerprint_tolerance();
	}
    
	boolean isFingerprintMandatory() {
		return fingerprint_mandatory();
	}
     
	static int getStatsLevel() {
		return stats_level();
	}
    
	static boolean hasLocalCertificates() {
		return local_certificates();
	}
	
    boolean isTvOutputAllowedFallback() {
    	return is_tv_output_allowed();
    }
    
    boolean areStatsAfterPremiumContentFallback() {
    	return are_stats_after_premium_content();
    }
 
	/**
	 * The downloadable DRM libraries serve only the Marlin, PlayReady and Verimatrix agents, so none
	 * is needed when the licence allows none of them.
	 */
	static boolean librariesNotRequired()
	{
		// Returns false when there is no instance, so nothing is skipped before initialization.
		return instance != null && !instance.isMarlinAllowed() && !instance.isPlayreadyAllowed()
				&& !instance.isVerimatrixAllowed();
	}

     public boolean isMarlinAllowed()
     {
 		return is_marlin_allowed();
     }

     public boolean isPlayreadyAllowed()
     {
 		return is_playready_allowed();
     }
	
     public boolean isVerimatrixAllowed()
     {
 		return is_verimatrix_allowed();
     }

	public static HSSAgent instance()
	{ 
		return instance;
	}

	private native static int check_context(String pkgName, String deviceName, String path);
	private native static String client();
	private native static String client_version();
	private native static String hss_url();
	private native static String hss_service_id();
	private native static int fingerprint_frequency();
	private native static int fingerprint_tolerance();
	private native static boolean fingerprint_mandatory();
	private native static int stats_level();
	private native static boolean local_certificates();
	private native static boolean are_stats_after_premium_content();
	private native static boolean is_root_allowed();
	private native static boolean is_tv_output_allowed();
	static native boolean is_hd_root_allowed();	
	static native long get_hd_root_max_bitrate();
    static native long get_hd_root_max_pixels();
    static native boolean is_hd_root_overridable();
	private native static boolean is_marlin_allowed();
	private native static boolean is_playready_allowed();
	private native static boolean is_verimatrix_allowed();

	private final static Class<?> systemPropertiesClass = loadSystemPropertiesClass();
	private static Class<?> loadSystemPropertiesClass() {
		try {
			Class<?> klass = Class.forName("android.os.SystemProperties");
			return klass;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	private static String getSystemProperty(String key) {
		try {
			// Calls SystemProperties.get through reflection; if the class was not found the null
			// class causes an exception, which like any other failure yields null.
			Method get = systemPropertiesClass.getMethod("get", String.class);
			return (String)get.invoke(null, key);
		} catch (Exception e) {
			return null;
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) // avoid lint warnings
	public int getSupportedDrmAgents()
	{
		boolean hasMarlin = false;
		boolean hasPlayReady = false;
		boolean hasVerimatrix = false;

		// An agent counts as supported only when the licence allows it and its native library file
		// is present in the app's native library directory.
		if (isMarlinAllowed()) {
			File marlinLib = new File(applicationContext.getApplicationInfo().nativeLibraryDir + "/libWasabiJni.so");
			hasMarlin = marlinLib.exists();
		}

		if (isPlayreadyAllowed()) {
			File lgyMsDrm = new File(applicationContext.getApplicationInfo().nativeLibraryDir + "/liblgymsdrm.so");
			hasPlayReady = lgyMsDrm.exists();
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// the result is not used, any exception is ignored
			try {
				MediaDrm.isCryptoSchemeSupported(HSSPlayer.widevineUuid);
			} catch (Exception e) {}
		}

		if (isVerimatrixAllowed()) {
			File verimatrixLib = new File(applicationContext.getApplicationInfo().nativeLibraryDir + "/libViewRightWebClient.so");
			hasVerimatrix = verimatrixLib.exists();
		}

		// Widevine bits are never set here; with Marlin and Verimatrix present the result is 2 | 4
		// = 6.
		int result = 0;

		if (hasVerimatrix)
			result |= DRM_VERIMATRIX;
		if (hasPlayReady) {
			result |= DRM_PLAYREADY_1_2;
		}
		if (hasMarlin)
			result |= DRM_MARLIN;
		return result;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public boolean isSecureVideoPathAvailable(int protection)
	{
		// Only DRM_WIDEVINE_LEVEL_1 (64) gives true; every other value, including combined masks,
		// gives false.
		switch (protection)
		{
        case DRM_WIDEVINE_LEVEL_1:
			return true;
		default:
			return false;
		}
	}
}
