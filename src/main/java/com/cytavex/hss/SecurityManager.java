/*
 * Tracks device integrity for the library through a single instance that `init` builds once and
 * `getInstance` returns. Construction loads encrypted preferences and a stored map of system-file
 * fingerprints, compares fresh fingerprints with them, checks for root and records the
 * /proc/cpuinfo timestamp. It then watches /system/xbin and registers for connection changes.
 * Fingerprint sends and server public key fetches go through HSSRequestManager, and their
 * callbacks are matched by the stored request ids and write the server's policy back into the
 * preferences. Policy getters prefer those server values and otherwise fall back to the agent's
 * own settings, and registered listeners hear each outcome.
 */
package com.cytavex.hss;

import android.content.Context;
import android.os.FileObserver;
import android.os.Handler;

import com.cytavex.hss.data.FingerKey;
import com.cytavex.hss.data.HSSError;
import com.cytavex.hss.data.SecurityEvent;
import com.cytavex.hss.listeners.HSSRequestListener;
import com.cytavex.hss.receivers.ConnectionChangeReceiver;
import com.cytavex.tools.data.utils.PrefFile;
import com.cytavex.tools.security.CryptoManager;
import com.cytavex.tools.security.utils.Base64;
import com.cytavex.tools.security.utils.CUtils;
import com.cytavex.tools.security.utils.Generator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.InvalidParameterException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SecurityManager implements HSSRequestListener, ConnectionChangeReceiver.ConnectionChangeListener {
	private PrefFile prefs;
	private Context ctx;
	/**
	 * `initializing` stays true and `ready` false until every startup step in initialize has run.
	 */
	private boolean ready, initializing;
	private int failures;
	/**
	 * Guards against overlapping fingerprint sends; it is set under the instance lock in
	 * sendFingerprints and cleared by either request callback or by a failed send.
	 */
	private boolean sentFPReq = false;
	private Thread reqThread;
	private Handler handler;
	/**
	 * Ids returned by HSSRequestManager, used to tell which request a callback belongs to; -1
	 * means nothing is pending.
	 */
	private int reqIpId = -1;
	private int reqKeyId = -1;
	private HSSAgent agent;
	private boolean reserved;
	private FileObserver rootDetection;
	private boolean rootFound;
	/**
	 * Fingerprints keyed by FingerKey.getKey(), persisted with Java serialization under
	 * "HSSFingerprints" and replaced by each checkFingerprintChanges run.
	 */
	private HashMap<String, FingerKey> prevfps;
	private boolean upgraded;
	private long upgradeTimeStamp;
	/**
	 * Holds at most one pending delayed fingerprint send; a new schedule cancels the old timer
	 * first.
	 */
	private Timer timer;
	/**
	 * Keyed by the listener itself, so it acts as a set: adding the same listener twice keeps one
	 * entry.
	 */
	private HashMap<HSSLibraryListener, HSSLibraryListener> listeners;
	
	private static SecurityManager instance;
	
	private SecurityManager(Context context, HSSAgent agent) {
		prefs = null;
		ctx = null;
		ready = false;
		initializing = true;
		failures = 0;
		reqThread = null;
		handler = null;
		reqIpId = -1;
		reqKeyId = -1;
		this.agent = null;
		reserved = false;
		rootDetection = null;
		rootFound = false;
		
		prevfps = new HashMap<String, FingerKey>();
		upgraded = false;
		upgradeTimeStamp = -1L;
		timer = null;
		listeners = new HashMap<HSSLibraryListener, HSSLibraryListener>();
		
		// The agent must be set before initialize runs, because loading preferences and root
		// detection report events through it.
		ctx = context.getApplicationContext();		
		this.agent = agent;
		
		initialize();
	}
	
	/**
	 * Only the first call builds the instance; later calls are ignored even if they pass a
	 * different context or agent.
	 */
	static void init(Context context, HSSAgent agent) {
		if(instance != null)
			return;
		
		instance = new SecurityManager(context, agent);
	}
	
	/**
	 * Get the SecurityManager instance.
	 * @return SecurityManager instance, or null if {@link #init} was not called.
	 */
	static SecurityManager getInstance() {
		return instance;
	}
	
	/**
	 * The order matters: preferences must be loaded before the fingerprint, root and timestamp
	 * steps, which all read or write `prefs`.
	 */
	private void initialize() {
		
		this.initializing = true;

		// load the preferences (among which a stored server public key, if any)
		this.loadPreferences();
		
		// Runs once per install, marked by "check_fp_sent": if no stored private key file exists,
		// the last success time is dropped, so hasSentSuccessfully turns false and startup sends
		// wait for a fresh success.
		if(!prefs.hasKey("check_fp_sent")) {
			if(CryptoManager.getInstance() != null && !CryptoManager.getInstance().hasEncryptedFile("priv.dat")
					&& !CryptoManager.getInstance().hasEncryptedFile("priv.encr")) {
				// no stored private key file: forget the last successful fingerprint sending
				prefs.removeValue("fp_last_sent_success");
			}
			prefs.putBoolean("check_fp_sent", true);
			savePreferences();
		}

		// Fingerprint check
		checkFingerprintChanges();
		
		// Check root
		handleRootDetection();
		
		// refresh time stamp
		this.refreshCpuTimestamp(false);
		
		// Readiness is flagged before the watcher and connection listener start, so their
		// callbacks see a fully loaded instance.
		this.ready = true;
		this.initializing = false;

		watchXbin();
		
		ConnectionChangeReceiver.getInstance().registerListener(this);
		
	}
	
	private void watchXbin() {
		// Any create, move-in, attribute or modify event in /system/xbin reruns the root check on
		// the observer's own thread.
		this.rootDetection = new FileObserver("/system/xbin", FileObserver.CREATE | FileObserver.MOVED_TO | FileObserver.ATTRIB | FileObserver.MODIFY) {
			@Override
			public void onEvent(int arg0, String arg1) {
				SecurityManager.this.handleRootDetection();
			}
		};
		// The observer is kept in a field because Android stops a FileObserver once it is garbage
		// collected.
		this.rootDetection.startWatching();
	}
	
	/**
	 * True if RootChecker reports root or if CUtils.nCR returns true.
	 */
	public boolean isDeviceCompromised() {
		return RootChecker.isRooted( ctx ) || CUtils.nCR();
	}
	
	protected void reportSecurityEvent(int event, String description, Object avObject) {
		// Exceptions from the agent's handler are swallowed, so a missing or failing handler never
		// breaks the caller.
		HSSLog.w("HSSSecurityManager", "Security event : " + event + ", details : " + description);
		try {
			this.agent.getSecurityHandler().securityEventReceived(new SecurityEvent(event), description);
		} catch (Exception e) {}
	}
	
	/**
	 * Load the corresponding preferences (among which the RSA public key)
	 */
	private void loadPreferences() {
		// load encoded preferences
		try {
			
			// Loading falls back in three tiers: a missing file gives empty preferences, a failed
			// or empty normal load retries with the flag set to true, and if both fail the
			// preferences start empty and event 3 is reported.
			if(!CryptoManager.getInstance().hasEncryptedFile("HSSSecurityPreferences"))
				this.prefs = new PrefFile();
			else {
				try {
					byte[] data = CryptoManager.getInstance().loadFile("HSSSecurityPreferences", false);
					// An empty result is turned into an exception on purpose, so it takes the same
					// retry path as a failed load.
					if(data == null || data.length == 0)
						throw new Exception("try backup exception");
					
					this.prefs = new PrefFile(data);
				}
				catch (Exception e) {
					try {
						byte[] data = CryptoManager.getInstance().loadFile("HSSSecurityPreferences", true);
						prefs = new PrefFile(data);
					}
					catch (Exception e2) {
						e2.printStackTrace();
						this.prefs = new PrefFile();
						this.reportSecurityEvent(3, "Security preference file corrupted !", null);
					}
				}
			}
		} catch (Exception e) {
			// Also catches the case where CryptoManager.getInstance() returns null, which leaves
			// empty preferences and reports event 3.
			this.prefs = new PrefFile();
			this.reportSecurityEvent(3, "Crypto Manager was not initialized properly", null);
		}
		
		try {
			// Any read or cast failure is ignored, leaving `prevfps` as the empty map set in the
			// constructor, so the next comparison sees a size change.
			if(CryptoManager.getInstance().hasEncryptedFile("HSSFingerprints"))
			{
				byte[] fps = CryptoManager.getInstance().loadFile("HSSFingerprints", false);
				
				ByteArrayInputStream bais = new ByteArrayInputStream(fps);
				ObjectInputStream ois = new ObjectInputStream(bais);
				this.prevfps = (HashMap<String, FingerKey>) ois.readObject();
			}
		}
		catch (Exception e) {}
	}
   
	/**
	 * Save the corresponding preferences (among which the RSA public key)
	 */
	private void savePreferences() {
		// save encrypted preferences
		
		try {
			// Returning here also skips the fingerprint save below, so empty preferences mean
			// nothing is written at all.
			if(this.prefs == null || this.prefs.getData().length == 0) 
				return;
			
			if(!CryptoManager.getInstance().saveFile(this.prefs.getData(), "HSSSecurityPreferences"))
			{
				HSSLog.e("HSSSecurityManager", "could not save preferences");
				this.forwardSecurityEvent(3, "could not save preferences", null);
			}
		}
		catch (Exception e) { e.printStackTrace(); }
		
		ObjectOutputStream oos = null;
		ByteArrayOutputStream baos = null;
		
		try {
			// The fingerprint map is serialized whole and saved as "HSSFingerprints";
			// loadPreferences reads it back with ObjectInputStream.
			if(this.prevfps == null)
				return;
			
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			oos.writeObject(this.prevfps);

			CryptoManager.getInstance().saveFile(baos.toByteArray(), "HSSFingerprints");
		}
		catch (Exception e) { e.printStackTrace(); }
		finally {
			if(oos != null)
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if(baos != null)
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * Tells whether the class is operationnal.
	 * @return True if operationnal, false otherwise
	 */
	boolean isReady() {
		return this.ready;
	}
	
	boolean isInitializing() {
		return this.initializing;
	}
	
	/**
	 * A non-negative `reqKeyId` means a key request is already in flight; both callbacks reset it
	 * to -1 so a later call can ask again.
	 */
	void requestServerPublicKey() {
		//we're already waiting for the key
		if(reqKeyId >= 0) 
			return;
		//request the key on server
		HSSRequestManager.getInstance().registerListener(this);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("m", "get-credential");
		params.put("e", "hss");
		if(agent.getHssServiceId() != null)
			params.put("s", agent.getHssServiceId());
		// The id is kept so that onHSSRequestComplete and onHSSRequestError can route the response
		// to the key branch.
		reqKeyId = HSSRequestManager.getInstance().addServiceRequest("public_key", "hss-lite/device", null, params, null, null, 0);
	}
	
	public void addListener( HSSLibraryListener listener ) {
		this.listeners.put( listener, listener );
	}
	
	public void removeListener( HSSLibraryListener listener ) {
		this.listeners.remove( listener );
	}
	
	/**
	 * Indicates whether device rooting is allowed or not (defaults to false)
	 * @return Whether device rooting is allowed or not
	 */
	public boolean isRootAllowed() {
		// return the fallback value set manually if fingerprint data is not set
		if( !prefs.hasKey("fp_root_allowed") )
			return agent.isRootAllowedFallback();
		
		return prefs.getValueBool("fp_root_allowed", false);
	}
	
	/**
	 * Indicates whether TV output is allowed or not (defaults to false)
	 * @return Whether TV output is allowed or not
	 */
	public boolean isTvAllowed() {
		if( !prefs.hasKey("fp_tv_allowed") )
			return agent.isTvOutputAllowedFallback();
		
		return prefs.getValueBool("fp_tv_allowed", false);
	}
	
	/**
	 * Requested frequency of fingerprint sending
	 */
	public int getFpFrequency() {
		if( !prefs.hasKey("fp_frequency") )
			return agent.getFingerprintFrequency();
		
		return prefs.getValueInt("fp_frequency", 86400);
	}
	
	/**
	 * Is sending fingerprints mandatory to read content
	 * @return true if fingerprints sending is mandatory, false otherwise
	 */
	public boolean isFpMandatory() {
		if( !prefs.hasKey("fp_mandatory") )
			return agent.isFingerprintMandatory();
		
		return prefs.getValueBool("fp_mandatory", false);
	}
	
	/**
	 * How many times frequency the fingerprints can be sent late
	 */
	public int getFpTolerance() {
		if( !prefs.hasKey("fp_tolerance") )
			return agent.getFingerprintTolerance();
		
		return prefs.getValueInt("fp_tolerance", 0);
	}
	
	public boolean hasSentSuccessfully() {
		return prefs.hasKey("fp_last_sent_success");
	}
	
	/**
	 * A send is due when the frequency is positive and either a full period has passed since
	 * "fp_last_sent" or the fingerprints changed. For example, with a frequency of 86400 and a
	 * last send 90000 s ago, 90,000,000 ms > 86,400,000 ms, so this returns true.
	 */
	public boolean shouldSendFingerprints() {
		// fingerprint process has to be run only if frequency is set AND if fingerprints have changed or date is old enough
		return getFpFrequency() > 0 &&
				(( HSSClockManager.getInstance().getTimeMillis() - prefs.getValueLong("fp_last_sent", 0)) > getFpFrequency() * 1000L 
				|| prefs.getValueBool("fp_changed", false));
	}
	
	public boolean isFpBlocked() {
		return prefs.getValueBool("fp_blocked", false);
	}
	
	/**
	 * The allowed delay is frequency × tolerance seconds, but only when sends are mandatory;
	 * otherwise delta is 0 and only the block flag counts. For example, 86400 × 3 gives
	 * 259,200,000 ms, so a last success four days ago makes this false. A frequency of 0 or less
	 * always allows.
	 */
	public boolean isFingerprintAllowed() {
		// fingerprints are always valid when no frequency is set
		long delta = getFpFrequency() * getFpTolerance() * (isFpMandatory() ? 1 : 0) * 1000L;
		long prevFp = HSSClockManager.getInstance().getTimeMillis() - prefs.getValueLong("fp_last_sent_success", 0);
		
		return getFpFrequency() <= 0 || ((delta == 0 || prevFp <= delta) && !isFpBlocked());
	}
	
	/**
	 * Returns at once when offline or when a send is already pending; the flag test and set happen
	 * under one lock, so two callers cannot both start a request.
	 */
	public void sendFingerprints() {
        // If the device is not connected we can't send Fp
        if( !HSSConnectionManager.getInstance().isConnected() )
            return;
        
		// we are already sending FP
		synchronized (this) {
			if( sentFPReq )
				return;
		
			sentFPReq = true;
		}
		
		try {
			// send fingerprint request
			HSSRequestManager.getInstance().registerListener( this );
			
			HashMap<String, String> headers = new HashMap<String, String>();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("e", "hss");
			params.put("m", "securityheartbeat");
			// The body is the JSON from buildFingerprintJson, and the returned id routes the
			// callback to the fingerprint branch.
			reqIpId = HSSRequestManager.getInstance().addServiceRequest("fingerprint", "hss-lite/device", buildFingerprintJson().getBytes(), params, headers, null);
		}
		catch (Exception e) {
            synchronized (this) {
                sentFPReq = false;
			}
			// Listeners are iterated over a copy, so a listener may add or remove itself while
			// being notified.
			for( HSSLibraryListener listener : new ArrayList<HSSLibraryListener>(listeners.values())) {
				listener.onFingerprintCompleted( false );
			}
		}
    }
    
	/**
	 * Reports the agent's own settings, not the server values stored in prefs, together with every
	 * entry of `prevfps`; a JSONException leaves a partly filled object.
	 */
	private String buildFingerprintJson() {
		JSONObject json = new JSONObject();
		
		try {
			json.put("root_allowed", agent.isRootAllowedFallback() ? 1 : 0);
			json.put("tv_allowed", agent.isTvOutputAllowedFallback() ? 1 : 0);
			json.put("frequency", agent.getFingerprintFrequency());
			json.put("mandatory", agent.isFingerprintMandatory() ? 1 : 0);
			json.put("tolerance", agent.getFingerprintTolerance());
			
			JSONArray fps = new JSONArray();
			for(FingerKey fp : prevfps.values()) {
				fps.put(fp.toJSON());
			}
			
			json.put( "fingerprints", fps );
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json.toString();
	}
	
	/**
	 * Returns null when the file is missing or unreadable or when any step throws; otherwise it
	 * pairs the CUtils.nMS result with the file length.
	 */
	private FingerKey computeFingerKey(String path) {
		FingerKey fk = null;
		try {
			File f = new File(path);  

			if(f.exists() && f.canRead()) {
				String value = CUtils.nMS(path);
				fk = new FingerKey(path, value, f.length());
			}
		} catch (Exception e) {}
		
		return fk;
	}
	

	/**
	 * Covers a fixed list of system paths, but skips files that are absent or unreadable, so the
	 * map's size varies by device.
	 */
	HashMap<String, FingerKey> collectFingerprints()
	{
		HashMap<String, FingerKey> fps = new HashMap<String, FingerKey>();

			// framework fingerprint
			FingerKey fp = computeFingerKey("/system/framework/framework.jar");
			if(fp != null)
				fps.put(fp.getKey(), fp);
	
			// surfaceflinger fingerprint
			fp = computeFingerKey("/system/lib/libsurfaceflinger.so");
			if(fp != null)
				fps.put(fp.getKey(), fp);
			
			// libcrypto
			fp = computeFingerKey("/system/lib/libcrypto.so");
			if(fp != null)
				fps.put(fp.getKey(), fp);
			
			// libmedia
			fp = computeFingerKey("/system/lib/libmedia.so");
			if(fp != null)
				fps.put(fp.getKey(), fp);

			// libmedia jni
			fp = computeFingerKey("/system/lib/libmedia_jni.so");
			if(fp != null)
				fps.put(fp.getKey(), fp);

			// mediaplayerservice
			fp = computeFingerKey("/system/lib/libmediaplayerservice.so");
			if(fp != null)
				fps.put(fp.getKey(), fp);
			
			// linker fingerprint
			fp = computeFingerKey("/system/bin/linker");
			if(fp != null)
				fps.put(fp.getKey(), fp);
	
			// netd fingerprint
			fp = computeFingerKey("/system/bin/netd");
			if(fp != null)
				fps.put(fp.getKey(), fp);
			
			// toolbox fp
			fp = computeFingerKey("/system/bin/toolbox");
			if(fp != null)
				fps.put(fp.getKey(), fp);
	
			// screenshot executable
			fp = computeFingerKey("/system/bin/screenshot");
			if(fp != null)
				fps.put(fp.getKey(), fp);
				
			// screenshot executable
			fp = computeFingerKey("/system/bin/screencap");
			if(fp != null)
				fps.put(fp.getKey(), fp);
			
			return fps;
	}
	
	/**
	 * Counts as a change when the stored map is null, its size differs, or any current key is
	 * missing or has a different value (compared case-insensitively) or size. Only a non-null
	 * stored map sets "fp_changed". Sends start here only after one earlier success: right away if
	 * due, otherwise on a timer.
	 */
	void checkFingerprintChanges() {
		// get fps	
		HashMap<String, FingerKey> fps = collectFingerprints();

		// check for differences
		boolean changed = false;
		
		if(this.prevfps == null)
			changed = true;
		else if(this.prevfps.size() != fps.size()) {
			changed = true;
			this.prefs.putBoolean("fp_changed", true);
		}
		else {
			for(String key : fps.keySet()) {
				FingerKey prev = prevfps.get(key);
				FingerKey fp = fps.get(key);

				// detection if key is different or file size is different
				if(prev == null || !prev.getValue().toUpperCase().equals(fp.getValue().toUpperCase()) 
						|| prev.getSize() != fp.getSize()) {
					changed = true;
					this.prefs.putBoolean("fp_changed", true);
					break;
				}
			}
		}
		
		// The map is replaced even when nothing changed, but it is written to storage only on a
		// change.
		prevfps = fps;
		
		if(changed) {
			this.savePreferences();
		}
		
		if( hasSentSuccessfully() ) {
			if( shouldSendFingerprints() )
				sendFingerprints();
			else if( getFpFrequency() > 0 ) {
				scheduleFingerprintSend();
			}
		}
	}
	
	/**
	 * Waits for the rest of the current period, but at least 2 s. For example, with a frequency of
	 * 3600 and a last send 3000 s ago, the wait is 3,600,000 − 3,000,000 = 600,000 ms; an overdue
	 * send gets a negative value, which is raised to 2000.
	 */
	private void scheduleFingerprintSend() {
		if( timer != null )
			timer.cancel();
		
		timer = new Timer();
		
		long delta = Math.max( 2000, getFpFrequency() * 1000L - ( HSSClockManager.getInstance().getTimeMillis() - prefs.getValueLong("fp_last_sent", 0)) );
		timer.schedule( new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's thread; sendFingerprints' own lock and flag stop it from
				// overlapping a send already running.
				sendFingerprints();
			}
		}, delta );
	}
	
	
	
	/**
	 * Refresh the stored time stamp (modification date of /proc/cpuinfo) when it is newer or when a reset is requested
	 */
	void refreshCpuTimestamp(boolean reset) {
		// save time stamp (file cpuinfo modification date)
		File cpuinfo = new File("/proc/cpuinfo");
		if(cpuinfo.exists() == true) {
			long laststamp = cpuinfo.lastModified();
			// With reset false, only a later modification time replaces the stored value; for
			// example, a stored 1000 and a file time of 900 leaves 1000 in place, while reset true
			// stores 900.
			if(laststamp > this.prefs.getValueLong("timestamp", 0) || reset) {
				this.prefs.putLong("timestamp", laststamp);
				this.savePreferences();
			}			
		}
	}
	
	/**
	 * Store the public key in the preference with value, or null to removevalue
	 * @param servKey
	 */
	void storeServerPublicKey(String servKey) {
		if(servKey == null)
			prefs.removeValue("servPubKey");
		else
			prefs.putString("servPubKey", servKey);
		
		// Saves at once, so a cleared or new key survives a restart.
		savePreferences();
	}
	
	/**
	 * Creates a 32-byte secret key and a 16-byte IV once and stores them Base64-encoded, even when
	 * no server key exists yet. It then encrypts both with the stored X.509 RSA server key and
	 * returns them as <key> and <IV> elements. Any failure returns null, which the key response
	 * handler uses to reject a bad key.
	 */
	String getKeyAndIvXml() 
	{
		if(this.prefs == null)
			return null;
				
		if(!this.prefs.hasKey("secretKey") || !this.prefs.hasKey("initVector")) {
			this.prefs.putString("secretKey", Base64.encodeBytes(Generator.generateSecretKeyBytes(32)));
			this.prefs.putString("initVector", Base64.encodeBytes(Generator.generateSecretKeyBytes(16)));
			this.savePreferences();
		}
		
		// get server public key
		if(!this.prefs.hasKey("servPubKey")) {
			HSSLog.e("HSSSecurityManager", "can't get private key (public server key missing)");
			return null;
		}
		
		String serverKeyValue = this.prefs.getValueString("servPubKey");
		try
		{
			// get public key
	        X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.decode(serverKeyValue.getBytes()));
	        KeyFactory f = KeyFactory.getInstance("RSA");
	        PublicKey publicKey = f.generatePublic(spec);
	        
	        // encrypt key and iv with the server public key
	        byte[] key = this.prefs.getValueString("secretKey").getBytes();
	        key = Base64.decode(key);
	        byte[] iv = this.prefs.getValueString("initVector").getBytes();
	        iv = Base64.decode(iv);
	        
	        byte[] encodedKeyBytes = CryptoManager.getInstance().encodeBytesAsymetric(key, publicKey);
	        String encodedKey = Base64.encodeBytes(encodedKeyBytes);
	        
	        byte[] encodedIvBytes = CryptoManager.getInstance().encodeBytesAsymetric(iv, publicKey);
	        String encodedIv = Base64.encodeBytes(encodedIvBytes);
	        
	        StringBuffer xml = new StringBuffer();
	        // A null encoding becomes an exception, so the method returns null through the catch
	        // below.
	        if(encodedKey == null || encodedIv == null)
	        	throw new InvalidParameterException("wrong server certificate");
	        
	        xml.append("<key>").append(encodedKey).append("</key>\n");
	        xml.append("<IV>").append(encodedIv).append("</IV>\n");
	        
	        return xml.toString();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Returns the raw bytes of the key that getKeyAndIvXml creates; when it does not exist yet,
	 * this logs, reports event 3 and returns null.
	 */
	byte[] getSecretKeyBytes() 
	{
		if(this.prefs == null) {
			HSSLog.e("HSSSecurityManager", "don't have private key parameters (preferences missing)");
			this.reportSecurityEvent(3, "Missing data", null);
			return null;
		}
		
		if(!this.prefs.hasKey("secretKey")) {
			HSSLog.e("HSSSecurityManager", "don't have private key parameters (key missing)");
			this.reportSecurityEvent(3, "Missing data", null);
			return null;
		}
		try {
			byte[] key = this.prefs.getValueString("secretKey").getBytes();
			return Base64.decode(key);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same as getSecretKeyBytes, but for the 16-byte IV under "initVector".
	 */
	byte[] getInitVectorBytes() 
	{
		if(this.prefs == null) {
			HSSLog.e("HSSSecurityManager", "don't have private key parameters (preferences missing)");
			this.reportSecurityEvent(3, "Missing data", null);
			return null;
		}
		
		if(!this.prefs.hasKey("initVector")) {
			HSSLog.e("HSSSecurityManager", "don't have private key parameters (iv missing)");
			this.reportSecurityEvent(3, "Missing data", null);
			return null;
		}
		try {
			byte[] iv = this.prefs.getValueString("initVector").getBytes();
			return Base64.decode(iv);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Forwards the security event to the current HSSAgent
	 * @param event The security event
	 * @param details An additional details string
	 * @param avObject The concerned AvObject, if any.
	 */
	void forwardSecurityEvent(int event, String details, Object avObject) {
		this.reportSecurityEvent(event, details, avObject);
	}
	
	/**
	 * Returns true when no root is found; otherwise it returns isRootAllowed. When root is found
	 * and not allowed, it resets the libraries, or sets a flag if HSSLibraryManager has no
	 * instance yet, and deletes protected downloads. `rootFound` limits the log event to once per
	 * instance, and the "rooted_found" file limits the stats line to once while that file exists.
	 */
	public boolean handleRootDetection() {
		// if root is not allowed, reset lib
		if( isDeviceCompromised() ) {
			if( !isRootAllowed() ) {
				if( HSSLibraryManager.getInstance() != null ) {
					HSSLibraryManager.getInstance().redownloadLibs();
				}
				// no HSSLibraryManager instance yet: flag the reset
				else {
					HSSLibraryManager.shouldDeleteLibs = true;
				}
				
				// delete all downloads that are protected
				try {
					for( HSSDownload dl : HSSDownloadManager.getInstance().getAllDownloads() ) {
						if( dl.isProtected() ) {
							HSSDownloadManager.getInstance().deleteDownload( dl.getId() );
						}
					}
				}
				catch( Exception e ) {}
			}
			
			HSSLog.d("HSSSecurityManager", "rooted phone detected");
			if( !rootFound ) {
				rootFound = true;
				
				if( CryptoManager.getInstance() != null && !CryptoManager.getInstance().hasEncryptedFile("rooted_found")) {
					// Only the file's existence is checked later, not its contents.
					CryptoManager.getInstance().saveFile(new byte[3], "rooted_found");
					
					HashMap<String, String> statsData = new HashMap<String, String>();
					statsData.put("e", "hsssdk");
					statsData.put("m", "rooted");
					HSSStatsManager.getInstance().addLineToStats( 1, statsData );
				}
				
				reportSecurityEvent(8, "The phone is rooted !", null);
			}
			
			// Return if root is allowed or not
			return isRootAllowed();
		}
		
		// If we have no root, then silently return true
		return true;
	}
	
	/**
	 * For the fingerprint request, fields present in the JSON overwrite the stored policy, and a
	 * status other than "ok" blocks the device and resets the libraries. A parse failure only
	 * clears `status`. For the key request, the reply must start with an "ok" line; the key is
	 * stored and then checked with getKeyAndIvXml.
	 */
	@Override
	public void onHSSRequestComplete(int id, byte[] result, String url) {
		if(id == reqIpId) {

			boolean status = true;
			JSONObject json = null;
			
			try {
				json = new JSONObject( new String( result ) );
				
				if( !json.isNull("root_allowed") )
					prefs.putBoolean("fp_root_allowed", json.optInt("root_allowed") != 0 );
				
				if( !json.isNull("tv_allowed") )
					prefs.putBoolean("fp_tv_allowed", json.optInt("tv_allowed") != 0 );

				if( !json.isNull("frequency") )
					prefs.putInt("fp_frequency", json.optInt("frequency", 864000) );
				
				if( !json.isNull("mandatory") )
					prefs.putBoolean("fp_mandatory", json.optInt("mandatory") != 0 );
				
				if( !json.isNull("tolerance") )
					prefs.putInt("fp_tolerance", json.optInt("tolerance"));
				
				// It is possible that device is in blacklist
				if( !json.isNull("status") && !json.optString( "status", "ko" ).toLowerCase().equals("ok") ) {
					prefs.putBoolean("fp_blocked", true );
					
					if( HSSLibraryManager.getInstance() != null ) {
						HSSLibraryManager.getInstance().redownloadLibs();
					}
					else {
						HSSLibraryManager.shouldDeleteLibs = true;
					}
				}
			}
			catch (Exception e) {
				status = false;
			}

			// Every completed attempt, even one whose body failed to parse, restarts the period
			// and clears the change flag, so a failure waits a full period before the next regular
			// send.
			prefs.putLong("fp_last_sent", HSSClockManager.getInstance().getTimeMillis() );
			prefs.putBoolean("fp_changed", false );
            
            // `status` is false whenever parsing failed, so the short-circuit stops `json.isNull`
            // from running on a null object.
            if( status && !json.isNull("status") )
                prefs.putLong("fp_last_sent_success", HSSClockManager.getInstance().getTimeMillis() );

            savePreferences();
            
            // schedule the next fingerprint sending
			if( getFpFrequency() > 0 ) {
				scheduleFingerprintSend();
			}
	        
	        // Everything is done, we can send the FP again
            synchronized (this) {
                sentFPReq = false;
            }
            
            if( !status ) {
				HSSLog.e("HSSSecurityManager", "error sending fingerprints, valid? " + isFingerprintAllowed() + 
						", should resend? " + shouldSendFingerprints() + ", changed=" + prefs.getValueBool("fp_changed", false) );
            }
            
			for( HSSLibraryListener listener : new ArrayList<HSSLibraryListener>(listeners.values())) {
				listener.onFingerprintCompleted( isFingerprintAllowed() );
			}
		} 
		// handle server public key response
		else if(id == reqKeyId) {
			// reset this
			reqKeyId = -1;

			try {
				String res = new String(result);
				String tmp[] = res.split("\n");
				// check key response
				if(tmp == null || tmp.length < 2 || !tmp[0].equalsIgnoreCase("ok")) {
					// there was a problem, call error
					for( HSSLibraryListener listener : new ArrayList<HSSLibraryListener>(listeners.values()) ) {
						listener.onServerPublicKeyCompleted( false );
					}
					return;
				}
	
				// The check above makes the first line exactly "ok" in any case, so dropping 3
				// characters removes it and its newline; for example, "OK\nMIIB..." leaves
				// "MIIB...".
				String keyValue = res.substring(3);

				// store key value
				this.storeServerPublicKey(keyValue);
				
				//check if server key ok
				if(this.getKeyAndIvXml() == null) {
					throw new InvalidParameterException("wrong format for public key");
				}
				
				// and call inited event
				for( HSSLibraryListener listener : new ArrayList<HSSLibraryListener>(listeners.values()) ) {
					listener.onServerPublicKeyCompleted( true );
				}
			}
			catch(Exception e) {
				// there was a problem, call error
				this.storeServerPublicKey((String)null);
				for( HSSLibraryListener listener : new ArrayList<HSSLibraryListener>(listeners.values())) {
					listener.onServerPublicKeyCompleted( false );
				}
			}
		}
		
	}
	
	/**
	 * A failed fingerprint request is treated like a completed attempt: the period restarts, the
	 * change flag clears, a new send is scheduled, and listeners get the current allowance rather
	 * than a plain false.
	 */
	@Override
	public void onHSSRequestError(int id, HSSError error) {
		if(id == reqIpId) {
			prefs.putLong("fp_last_sent", HSSClockManager.getInstance().getTimeMillis() );
	        prefs.putBoolean("fp_changed", false );
	        savePreferences();
	        
	        // the FP can be sent again
	        synchronized (this) {
	        	sentFPReq = false;
	        }
	        
	        // Reschedule the fingerprint sending
	        if( getFpFrequency() > 0 ) {
	        	scheduleFingerprintSend();
	        }
	        
			// fire completion event
			for( HSSLibraryListener listener : new ArrayList<HSSLibraryListener>(listeners.values()) ) {
				listener.onFingerprintCompleted( isFingerprintAllowed() );
			}
		} else if(id == reqKeyId) {
			// reset this
			reqKeyId = -1;
			// inform agent that key processing went wrong
			for( HSSLibraryListener listener : new ArrayList<HSSLibraryListener>(listeners.values()) ) {
				listener.onServerPublicKeyCompleted( false );
			}
		}
	}

	@Override
	public void onNewBearerCode(int code) {
		// Any non-zero code triggers a resend when one is due, replacing any pending timer with a
		// 2 s delay.
		if( code != 0 ) {
			if( shouldSendFingerprints() ) {
				
				if( timer != null )
					timer.cancel();
				
				timer = new Timer();
				timer.schedule( new TimerTask() {
					@Override
					public void run() {
						sendFingerprints();
					}
				}, 2000 );
			}
		}
	}
}
