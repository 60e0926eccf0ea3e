package com.cytavex.hss;

import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.cytavex.hss.exceptions.DeviceIdUnavailableException;
import com.cytavex.hss.utils.CpuInfo;
import com.cytavex.hss.utils.HSSUtils;
import com.cytavex.tools.data.utils.FileUtils;
import com.cytavex.tools.data.utils.PrefFile;
import com.cytavex.tools.security.CryptoManager;
import com.cytavex.tools.security.utils.CUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;

class HSSAuthentManager
{
    protected static HSSAuthentManager instance;
    
    private boolean compromised = false;
    
    protected HSSAuthentManager(Context context, HSSAgent agent)
    {
        // Application context is kept so the singleton does not hold an Activity alive.
        this.context = context.getApplicationContext();
        this.agent = agent;
        // Must run before checkDeviceId, which returns at once unless the preferences were loaded.
        loadPreferences();
        statsManager = HSSStatsManager.getInstance();
        // Must be set before checkDeviceId, which reads the MAC address through this manager.
        wifiManager = (WifiManager)this.context.getSystemService(Context.WIFI_SERVICE);     

        checkDeviceId();
        
        // get screen resolution
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        if(displayMetrics != null)
        {
            // Max and min are used so the reported resolution is the same in portrait and
            // landscape.
            screenMaxPixels = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
            screenMinPixels = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        }
        
        compromised = DeviceIntegrity.isCompromised(context) || CUtils.nCR() ? true : false;
    }
    
    /**
     * Later calls are ignored, so the context and agent of the first call stay in use.
     */
    static void init(Context context, HSSAgent agent)
    {
        if(instance != null)  return;
        
        instance = new HSSAuthentManager(context, agent);
    }

    static HSSAuthentManager getInstance()
    {
        return instance;
    }

    private WifiManager wifiManager = null;
    protected HSSAgent agent;
    
    private Handler handler = new Handler();

    /** persistent file for storing the encrypted preferences */
    protected PrefFile prefs = null;
    protected HSSStatsManager statsManager = null;
    private Context context = null;

    // keep the CPU info
    private CpuInfo cpuInfo = new CpuInfo();

    // keep screen max and min resolution
    private int screenMaxPixels;
    private int screenMinPixels;

    /**
     * Loads the encrypted preference file, first with the false flag and then with true.
     * prefsLoaded is set only when a file was read or none existed; after a double failure, or
     * with no CryptoManager, it stays false, so savePreferences never overwrites the stored file
     * with the empty in-memory one.
     */
    protected void loadPreferences()
    {
        CryptoManager cryptoManager = CryptoManager.getInstance();

        if(cryptoManager == null)
        {
            prefs = new PrefFile();
            return;
        }

        try
        {
        	if(cryptoManager.hasEncryptedFile("HSSAuthenticationPreferences"))
            {
                try
                {
                	prefs = new PrefFile(cryptoManager.loadFile("HSSAuthenticationPreferences", false));
                }
                catch(Exception e)
                {
                    e.printStackTrace();
    
                    try
                    {
                    	prefs = new PrefFile(cryptoManager.loadFile("HSSAuthenticationPreferences", true));
                    }
                    catch(Exception e1)
                    {
                        e1.printStackTrace();
                        // Reported as a security event because the stored device ID and token
                        // cannot be recovered.
                        if(SecurityManager.getInstance() != null)
                            SecurityManager.getInstance().forwardSecurityEvent(3, "Preferences of HSSAuthentManager have been corrupted", null);
                        
                        prefs = new PrefFile();
                        return;
                    }
                }
            }
            else
            {
            	prefs = new PrefFile();
            }
        	
        	synchronized(this)
        	{
        		prefsLoaded = true;
        	}
        }
        catch(Exception e)
        {
        	prefs = new PrefFile();
        	
            if(SecurityManager.getInstance() != null)
                SecurityManager.getInstance().forwardSecurityEvent(3, "Preferences of HSSAuthentManager have been corrupted", null);
        }
    }

    /**
     * Does nothing unless loading succeeded; values put before then live only in memory.
     */
    protected void savePreferences()
    {
    	synchronized(this)
    	{
    		if(!prefsLoaded)  return;
    	}
    	
        // save the encrypted preferences
        if(CryptoManager.getInstance() != null)
        {
            if(!CryptoManager.getInstance().saveFile(prefs.getData(), "HSSAuthenticationPreferences"))
            {
                HSSLog.e("HSSAuthentManager", "Could not save preferences");
            }
        }
    }

    /**
     * Last fallback for the MAC address: only the interface named wlan0 is read, and no other
     * interface is tried. A missing or placeholder address gives null.
     */
    private String readMacFromInterfaces()
    {
        try
        {
            HSSLog.d("HSSAuthentManager", "get MAC address, BTV way");
            for(NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces()))
            {
                if(!intf.getName().equalsIgnoreCase("wlan0")) continue;
    
                byte[] mac = intf.getHardwareAddress();
                if(mac == null) return null;
    
                StringBuilder buf = new StringBuilder();
                // Each byte is written as two hex digits plus a colon, e.g. {0x0A, 0x1B} gives
                // "0A:1B:", and the trailing colon is then removed.
                for(byte aMac : mac)
                    buf.append(String.format("%02X:", aMac));
                if(buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                // 02:00:00:00:00:00 is the fixed value Android reports when the real address is
                // hidden, so it counts as no address.
                if(buf.toString().equalsIgnoreCase("02:00:00:00:00:00"))
                    return null;
                else
                    return buf.toString().toUpperCase();
            }
        }
        catch(Exception ignored)
        {
        }
    
        return null;
    }

    /**
     * Tries the sources in order: WifiInfo, then /sys/class/net/wlan0/address, then (only with
     * wifi off, outside the bouygues.btv service and on SDK 23 or lower) switching wifi on briefly
     * to read the file, and finally the network interfaces. Returns an upper-case address or null.
     */
    private String getWifiMacAddress()
    {
    	String addr = null;
    	WifiInfo info = null;
    	try
    	{
    		info = wifiManager.getConnectionInfo();
    	}
    	catch(Exception e)
    	{
    		
    	}
    	// btv starts as "wifi already on", so wifi is toggled only when it was off.
    	boolean btv = wifiManager.isWifiEnabled();
    	boolean isInBtvMode = false;
    	
    	// For this service ID wifi is never switched on or off by this class.
    	if("bouygues.btv".equalsIgnoreCase(agent.getHssServiceId()))
    	{
    		btv = true;
    		isInBtvMode = true;
    	}

    	if(info != null && info.getMacAddress() != null && !info.getMacAddress().toLowerCase().equals("02:00:00:00:00:00"))
        {
    		addr = info.getMacAddress().toUpperCase();
    		HSSLog.d("HSSAuthentManager", "got MAC address from connectionInfo");
        }
    	else
    	{
	    	try
	    	{
	    		addr = new String(FileUtils.getFile("/sys/class/net/wlan0/address")).trim();
	    		if(addr.toLowerCase().equals("02:00:00:00:00:00"))
	    			throw new IOException("fake mac address detected");
	    		
	    		HSSLog.d("HSSAuthentManager", "got MAC address from /sys/");
	    		addr = addr.toUpperCase();
	    	}
	    	catch(Exception e)
	    	{
	            HSSLog.d("HSSAuthentManager", "/sys/class/net/wlan0/address unavailable, step1");
	    		// when wifi is off and not in btv mode, enable wifi to read the MAC address, then disable it again
	    		if(!btv && !isInBtvMode && Build.VERSION.SDK_INT <= 23)
		    	{
		    		HSSLog.d("HSSAuthentManager", "try to enable wifi");
		    		try
			    	{
						wifiManager.setWifiEnabled(true);
						// Waits at most 50 x 100 ms = 5 s for wifi to come up; after that the file
						// is read anyway.
						int i = 0;
						while(i < 50 && wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED)
						{
							try
				    		{
								Thread.sleep(100);
				    		}
				    		catch(InterruptedException e2)
				    		{
				    			e2.printStackTrace();
				    		}
							
							++i;
						}
						
			    		addr = new String(FileUtils.getFile("/sys/class/net/wlan0/address")).trim();
			    		if(addr.toLowerCase().equals("02:00:00:00:00:00"))
			    			throw new IOException("fake mac address detected");

			    		// Wifi is switched off again only because it was off before this method
			    		// switched it on.
			    		wifiManager.setWifiEnabled(false);
			    		return addr.toUpperCase();
			    	}
			    	catch(Exception e2)
			    	{
			    		// but we still try to disable wifi in case
			    		try
			    		{
			    			wifiManager.setWifiEnabled(false);
			    		}
			    		catch(Exception e3)
			    		{}
			            HSSLog.d("HSSAuthentManager", "/sys/class/net/wlan0/address unavailable step2");
			    	}
		    	}
	    		
	        	// Reached whenever the /sys read failed, including after an unsuccessful wifi
	        	// toggle.
	        	return readMacFromInterfaces();
	    	}
    	}
    
    	return addr;
    } 

    /**
     * Falls back to Settings.System when Settings.Secure has no value; the result may still be
     * null.
     */
    private String getAndroidId()
    {
        String androidID = "";
        androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if(androidID == null)
            androidID = Settings.System.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID );
        
        return androidID;
    }

    // messages and states

    /** the device ID has valid and checked */
    protected static final int DEVICEID_STATE_VALID = 0;
    /** we weren't able to get the device Id for some reason */
    protected static final int DEVICEID_STATE_UNAVAILABLE = 3;
    /** the ANDROID ID has changed */
    protected static final int DEVICEID_STATE_CHANGED = 5;
    /** the Device ID has changed, but it was acceptable */
    protected static final int DEVICEID_STATE_CHANGED_CLEAN_INTERNET_REQUIRED = 1;
    
    /** the state of the device ID */
    private int deviceIdState = DEVICEID_STATE_UNAVAILABLE;

    private boolean prefsLoaded = false;
    
    
    /** checks the current device ID against the stored one and updates the device ID state */
    synchronized void checkDeviceId()
    {
        synchronized(this)
    	{
    		if(!prefsLoaded)  return;
    	}
    	
        deviceIdState = DEVICEID_STATE_VALID;
        String prefDeviceId = prefs.getValueString("deviceId");
        String prefAndroidId = prefs.getValueString("ANDROID_ID");
        String androidId = getAndroidId();
        // On the first run nothing is stored, so the current ANDROID_ID is accepted and stored.
        if((prefAndroidId != null)&&(!androidId.equals(prefAndroidId)))
        {
            // uh ho, the ANDROID ID has changed !!!
            deviceIdState = DEVICEID_STATE_CHANGED;
            if(isEnabled())
                scheduleChangedEvent();
            return;
        }
        else
        {
            prefs.putString("ANDROID_ID", androidId);
        }

        String macAddr = null;
        String deviceId = null;

    	macAddr = getWifiMacAddress();
        HSSLog.d("HSSAuthentManager", "MAC address is: " + macAddr);

        if((macAddr == null)&&(prefDeviceId == null))
        {
            // no wifi and first recording in db => Android ID
            deviceId = androidId;
            prefs.putString("deviceId", androidId);
        }
        else if((macAddr != null)&&(prefDeviceId == null))
        {
            // first recording in db => MAC address
            deviceId = macAddr;
            prefs.putString("deviceId", macAddr);
        }
        else if((macAddr == null)&&(prefDeviceId != null))
        {
            // no wifi but there is a previous device ID
            deviceId = prefDeviceId;
        	deviceIdState = DEVICEID_STATE_CHANGED_CLEAN_INTERNET_REQUIRED;
        }
        else if((!macAddr.equals(prefDeviceId))&&((macAddr.indexOf(':') * prefDeviceId.indexOf(':')) > 0))
        {
            // the MAC address differs from the stored one, keep the stored one
            deviceId = prefDeviceId;
        	deviceIdState = DEVICEID_STATE_CHANGED_CLEAN_INTERNET_REQUIRED;
        }
        else
        {
            // use get mac address
            deviceId = macAddr;
        }
        
        HSSLog.d("HSSAuthentManager", "using device ID: " + deviceId);
        
        if(deviceIdState == DEVICEID_STATE_CHANGED && isEnabled())
        {
            scheduleChangedEvent();
        }
        
        savePreferences();
    }
    
    protected boolean isEnabled()
    {
    	return true;
    }

    /**
     * Sends after 2000 ms on this object's Handler, so the event is not raised inside
     * construction.
     */
    protected void scheduleChangedEvent()
    {
        // delay the sending of the event
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                SecurityManager.getInstance().forwardSecurityEvent(3, "A changed event", null);
            }
        }, 2000);
    }
    
    /**
     * Get the global unique user id of the user using this instance of the agent.
     * 
     * @return a String that can be used to uniquely identify the user for a given keyDomain
     * @throws DeviceIdUnavailableException in case we couldn't get the device ID.
     * @see #getEuuidFromStoredId()
     */
    synchronized String getEuuid() throws DeviceIdUnavailableException
    {
    	// The EUUID is the formatted SHA-1 of the signature followed by the stored device ID.
    	if(deviceIdState != DEVICEID_STATE_VALID && deviceIdState != DEVICEID_STATE_CHANGED_CLEAN_INTERNET_REQUIRED)
    		throw new DeviceIdUnavailableException();
    	else
    		return HSSUtils.formatEUUID(CUtils.sha1Hash(getSig()+getDeviceId()));
    }
    
    /**
     * <p>Get the global unique user id of the user using this instance of the agent from the deviceId stored by the agent itself.
     * 
     * <p>It is essential that a user can use the service again after he loses access to the network to acquire a new valid MAC address
     * or when wifi is not present. In order to allow that, the stored MAC address can be used though it might not be equal to the 
     * user current deviceId if it has changed for some reason. Use this method with care. A good strategy is to call this method
     * when 'getEUUID' throws an exception or if your application has decided that you want to replay contents without network connection. 
     * 
     * @return a String that can be used to identify the user for a given keyDomain
     * @see #getEuuid()
     */
    synchronized String getEuuidFromStoredId()
    {
    	return HSSUtils.formatEUUID(CUtils.sha1Hash(getSig()+prefs.getValueString("deviceId")));
    }
    
    /**
     * @return the I token stored by the authentication manager
     */
    synchronized String getStoredToken()
    {
    	synchronized(this)
    	{
    		if(!prefsLoaded)  return null;
    	}
    	
    	return prefs.getValueString("I");
    }

    /**
     * CTR Cipher
     * 
     * @param data
     * @param nonce
     * @return encrypted data
     */
    byte[] ctrCrypt(byte[] data, String nonce)
    {
        // The IV is the first 16 bytes of the 20-byte SHA-1 of getIv() plus the nonce, so the same
        // nonce always gives the same IV.
        byte[] key = HSSUtils.parseHexString(getKey());
        byte[] iv = CUtils.sha1HashRaw(getIv() + nonce);
        byte[] iv2 = new byte[16];
        System.arraycopy(iv, 0, iv2, 0, 16);

        return CUtils.nDBCTR(key, iv2, data);
    }

    /**
     * Hash with signature
     * 
     * @return concatenated hash
     */
    String hashWithSignature(String s, byte[] K)
    {
        s = getSig() + s;

        // The capacity counts characters, not bytes; it is only an initial size and the stream
        // grows as needed.
        ByteArrayOutputStream baos = new ByteArrayOutputStream((K != null ? K.length : 0) + s.length());

        try
        {
            baos.write(s.getBytes());
            if(K != null)
            {
                baos.write(K);
            }

            return CUtils.hash(baos.toByteArray(), "SHA1");
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }

        // Returned only when writing to the in-memory stream fails.
        return "";
    }

    /**
     * Both derived arrays are the first 16 bytes of a SHA-1 digest. They are passed to nDBCTR in
     * this order, and swapping them changes every returned constant.
     */
    private String decryptConstant(String key)
    {

        byte[] keyArray = CUtils.sha1HashRaw("A75F32BBCD08275928305024EA1272478249283848285091092849831502073019753");
        byte[] ivArray = CUtils.sha1HashRaw("BCDE183712304ADE26019185A6A6A7B7E6DCEF3204274");

        byte[] realKey = new byte[16];
        byte[] realIv = new byte[16];
        
        System.arraycopy(keyArray, 0, realKey, 0, 16);
        System.arraycopy(ivArray, 0, realIv, 0, 16);
        
        // decryption
        byte[] ecbData = CUtils.nDBCTR(realIv, realKey, HSSUtils.parseHexString(key));
        
        return new String(ecbData);
    }

    String getAid()
    {
        return decryptConstant(aid_crypted());
    }

    String getKey()
    {
        return decryptConstant(key_crypted());
    }

    String getIv()
    {
        return decryptConstant(iv_crypted());
    }

    String getSig()
    {
        return decryptConstant(sig_crypted());
    }

    /** native calls */
    private static native String aid_crypted();
    private static native String iv_crypted();
    private static native String key_crypted();
    private static native String sig_crypted();

    /**
     * Returns true if it is possible to get a valid userId
     * 
     * @return true if the service is ready to be used
     */
    synchronized boolean isReady()
    {
        // Must stay in step with the checks in getEuuid and getDeviceId.
        return (deviceIdState == DEVICEID_STATE_VALID || deviceIdState == DEVICEID_STATE_CHANGED_CLEAN_INTERNET_REQUIRED);
    }

    /**
     * Returns the time in 'secure' seconds)
     * (in seconds)
     * 
     * @return A string representing the 'timestamp'
     */
    String getTimestamp()
    {
        // Seconds, from the validated clock when HSSClockManager was initialized, otherwise from
        // the system clock.
        return HSSClockManager.getInstance() == null ? String.valueOf(System.currentTimeMillis()/1000) : String.valueOf(HSSClockManager.getInstance().getTimeMillis() / 1000);
    }

    /*
     * security handshake
     */

    /**
     * Build the request signature using the common keys and the real product ID
     * 
     * @param realPid
     * @return the SHA1 signature, or null if the device ID is unavailable
     */
    synchronized String buildSignature(String realPid)
    {
        String prehash = null;
        try
        {
            // A missing nonce is formatted as the text "null" by String.format.
            prehash = String.format("%s%s%s%s", getIv(), prefs.getValueString("Nonce"), realPid, getDeviceId());
            return CUtils.sha1Hash(prehash);
        }
        catch(DeviceIdUnavailableException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Store the current nonce
     * 
     * @param nonce
     */
    void storeNonce(String nonce)
    {
        // Saved to disk only if the preferences were loaded; otherwise kept in memory.
        prefs.putString("Nonce", nonce);
        savePreferences();
    }

    /**
     * Store session token
     * 
     * @param sesId
     */
    void storeToken(String sesId)
    {
        prefs.putString("I", sesId);
        savePreferences();
    }

    /**
     * Clear nonce to avoid re-usage
     */
    void clearNonce()
    {
    	synchronized(this)
    	{
    		if(!prefsLoaded)  return;
    	}
    	
        prefs.removeValue("Nonce");
        savePreferences();
    }

    /**
     * Clear the valid session token
     */
    void clearToken()
    {
    	synchronized(this)
    	{
    		if(!prefsLoaded)  return;
    	}
    	
        prefs.removeValue("I");
        savePreferences();
    }

    /**
     * Expose if the current nonce exist
     * 
     * @return true if the session can be used, false instead.
     */
    boolean hasNonce()
    {
    	synchronized(this)
    	{
    		if(!prefsLoaded)  return false;
    	}
    	
        return prefs.hasKey("Nonce");
    }

    /**
     * get the Device ID
     * 
     * @throws DeviceIdUnavailableException 
     */
    String getDeviceId() throws DeviceIdUnavailableException
    {
    	if(deviceIdState != DEVICEID_STATE_VALID && deviceIdState != DEVICEID_STATE_CHANGED_CLEAN_INTERNET_REQUIRED)
            throw new DeviceIdUnavailableException();
        else
        	return prefs.getValueString("deviceId");
    }

    /**
     * escape the slashes of a UserAgent part
     * 
     * @return the escaped string, or an empty string for null
     */
    private String escapeSlash(String s)
    {
        if(s == null)
            return "";

        return s.replace("/", "%2F");
    }
    
    /**
     * Fields are joined with '/', so slashes inside them are escaped, e.g. "A/B" becomes "A%2FB".
     */
    String getUserAgent()
    {
        String cpuString = cpuInfo.toString();
        return escapeSlash(Build.MANUFACTURER) + "/" + escapeSlash(Build.MODEL) + "/Android/" + escapeSlash(Build.VERSION.RELEASE) + "/"
                + escapeSlash(Build.VERSION.INCREMENTAL) + "/" + escapeSlash(cpuString) + "/" + screenMaxPixels + "x" + screenMinPixels + "/" + compromised;
    }
}
