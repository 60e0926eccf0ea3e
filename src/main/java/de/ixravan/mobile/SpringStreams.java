/*
 * Collects playback state from tracked streams and turns it into HTTPS GET beacons. One
 * process-wide instance is built per site and application from a Context. It gathers hashed
 * device, Android and advertising identifiers, app metadata and a user agent, applies a built-in
 * JSON configuration and then starts its timers. A scheduled executor calls update on every
 * registered Stream at a fixed rate, and a Handler loop calls sync on them. send either fires a
 * request at once or, in offline mode, pushes it into a persistent ring buffer that doSend drains
 * oldest first. Request paths come from serializing nested maps, lists and arrays into a compact
 * comma, plus and semicolon form.
 */
package de.ixravan.mobile;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import de.ixravan.util.android.BufferObject;
import de.ixravan.util.android.PersistentCookieStore;
import de.ixravan.util.android.PersistentRingBuffer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in one shared instance: the constructor is private, getInstance creates it on
 * first use, and unload clears it so the next getInstance builds a fresh one.
 */
public final class SpringStreams {

	private final int fixEncryption = 300;

	/**
	 * Maps a stream uid to its Stream; it also serves as the lock for every iteration and change,
	 * so update, sync and stop never overlap with register or unregister.
	 */
	private Map<String, Stream> streamdata;
	private PersistentRingBuffer ringBuffer;
	/**
	 * Filled by configureSyncRates from the configuration array; an entry that is not an integer
	 * falls back to syncrate, so [3, "x", 10] becomes {3, 20, 10}.
	 */
	int[] syncrates;
	/**
	 * One worker thread runs updateRunnable every collectorDelay milliseconds off the main thread;
	 * unload shuts it down.
	 */
	ScheduledThreadPoolExecutor sch = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(1);

	int syncrate = 20;
	int pausesync = 6;
	int maxstates = 100;
	/**
	 * Set by the advertising-id thread when its lookup ends, with or without a result; the sync
	 * and drain loops poll it briefly before they run.
	 */
	private boolean gidDoneFlag = false;

	/**
	 * The 200 ms period of the update loop, which is also passed to each Stream.update as the
	 * elapsed time.
	 */
	private static int collectorDelay = 200;
	/**
	 * The 2000 ms period of the sync loop, likewise passed to each Stream.sync.
	 */
	private static int syncDelay = 2000;

	private String appVersion = "";
	private String appName = "";
	private String userAgentString = "";
	boolean userSystemName = false;
	boolean useAppName = false;
	boolean useSystemVersion = false;
	boolean useAppVersion = false;

	static private SpringStreams instance = null;

	/**
	 * static getInstance
	 * 
	 * 
	 * @param site
	 *            the name of the site, e.g. example site (must not be null)
	 * @param application
	 *            the name of the application, e.g. example radio (must not be null)
	 * @param context
	 *            The android context
	 * @return the instance
	 */
	public static SpringStreams getInstance(String site, String application, Context context) {
		// The first call creates the instance; a later call must pass an equal site and
		// application. For example, getInstance("a","b",ctx) followed by getInstance("a","c",ctx)
		// throws, while a repeat with "a","b" returns the same object and ignores the new context.
		if (instance == null)
			instance = new SpringStreams(site, application, context);
		else if (!(instance.site.equals(site) && instance.application.equals(application)))
			throw new RuntimeException("It is not allowed to change the site or the application name!");

		return instance;
	}

	private boolean offlineMode = false;
	/**
	 * Capacity given to the persistent ring buffer when it is created.
	 */
	private int bufferSize = 500;
	/**
	 * Milliseconds between two drains of the ring buffer.
	 */
	private int sendDelay = 10000;
	/**
	 * Most requests one doSend call sends before it yields.
	 */
	private int sendcount = 20;

	private String site = "default";
	/**
	 * When true, "ssl-" is put in front of the host of every request.
	 */
	private boolean httpsprefix = true;

	private String application = null;
	private String deviceId = "";

	private String androidId = "";

	/**
	 * Stays null until the background lookup finishes, and stays null when the lookup fails or ad
	 * tracking is limited.
	 */
	private String advertisingId = null;
	private PersistentCookieStore cookieStore = null;

	/**
	 * Created only when a context is given; when debug is on and observers exist, it receives the
	 * request URL and status code of each request.
	 */
	private KMAObservable obs = null;

	/**
	 * The advertising-id lookup starts first so it runs in parallel with the rest of the setup.
	 * The constructor ends by calling initTimers, so it must run on a thread with a Looper.
	 */
	private SpringStreams(final String site, final String application, final Context context) {
		super();

		Log.i("SpringStreams", "creating new instance with site " + site + " and application " + application);

		if (site == null || site.length() == 0) {
			throw new IllegalArgumentException("site is null or empty");
		}

		if (application == null || application.length() == 0) {
			throw new IllegalArgumentException("application is null or empty");
		}

		this.site = site;
		this.application = application;

		if (context != null) {

			obs = new KMAObservable();

			/**
			 * The advertising id is fetched on a separate thread. Users of the
			 * id have to wait until this is done ( see this.gidDoneFlag ).
			 */
			Thread gidwaiter = new Thread(new Runnable() {

				@Override
				public void run() {
					advertisingId = getGoogleAdvertisingId(context);
					gidDoneFlag = true;
					return;
				}
			});
			gidwaiter.start();

			// The IMEI is read only when READ_PHONE_STATE is granted; otherwise deviceId stays
			// empty, getDeviceId returns null and events carry no "did".
			if (PackageManager.PERMISSION_GRANTED == context.checkPermission(Manifest.permission.READ_PHONE_STATE, android.os.Process.myPid(), android.os.Process.myUid())) {
				String imeiString = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
				if (imeiString != null)
					deviceId = imeiString;
			}
			if (deviceId == null) {
				deviceId = "";
			}

			try {
				PackageManager manager = context.getPackageManager();
				String installerPackageName = manager.getInstallerPackageName(context.getPackageName());

				// Debug-Modus wird automatisch deaktiviert, wenn die App
				// aus dem App-Store heruntergeladen wurde
				this.deactivateDebug = !TextUtils.isEmpty(installerPackageName);
				// deactivateDebug stays set, so any later setDebug(true) is ignored as well.
				if (this.deactivateDebug) {
					this.debug = false;
				}
			} catch (Exception e) {
				error("Detect app source failed", e);
			}

			// An empty value makes getAndroidId return null, so "aid" is left out of events.
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (androidId == null) {
				androidId = "";
			}
			try {
				PackageManager manager = context.getPackageManager();
				PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
				int versionCode = info.versionCode;
				appVersion = versionCode + "";
				appName = (String) manager.getApplicationLabel(context.getApplicationInfo());
			} catch (Exception e) {
				// nothing so the appVersion stays an empty String
			}

			try {
				// The WebView user agent becomes the User-Agent header of every request; on
				// failure it stays empty.
				userAgentString = new WebView(context).getSettings().getUserAgentString();
			} catch (Exception e) {
				error("Cannot retrieve useragentstring", e);
			}
		}

		try {
			// Both this call and getApplicationContext below dereference context, so despite the
			// null check above, a null context ends in a failure here.
			cookieStore = new PersistentCookieStore(context.getDir(".2cnt.net.spring", Context.MODE_PRIVATE), context.getDir(".springstreams", Context.MODE_PRIVATE), site);
			// The ring buffer holds at most bufferSize entries and is ordered by StreamComparator;
			// it shares the ".springstreams" directory with the cookie store.
			this.ringBuffer = new PersistentRingBuffer(this.bufferSize, context.getDir(".springstreams", Context.MODE_PRIVATE), new StreamComparator());

			// Reads the buffer only to log the uid of each request it already holds.
			Iterator<?> itr = ringBuffer.buffer.iterator();
			BufferredStreamRequest stReq = null;
			while (itr.hasNext()) {
				BufferObject bufObj = (BufferObject) itr.next();
				stReq = (BufferredStreamRequest) bufObj.getObject();
				debug("Buffer contains a request with uid: " + stReq.getUid());
			}
		} catch (Throwable t) {
			// Throwable is caught so a failing store or buffer does not stop construction; the
			// failed field then stays null.
			error(t.getMessage(), new Exception(t));
		}
		// configure reads only the first section of the built-in configuration.
		JSONObject configuration = getConfig();
		configure(configuration);
		// Must exist before initTimers, because every loop locks on it.
		streamdata = new HashMap<String, Stream>();

		Application app = (Application) context.getApplicationContext();
		// Each time any activity stops, buffered requests are sent on a background task.
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

			@Override
			public void onActivityStopped(Activity activity) {
				RingBufferSendTask ringbufsenderTask = new RingBufferSendTask();
				ringbufsenderTask.execute();
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}
		});

		// Runs last because the loops need streamdata, the ring buffer and the configured delays.
		initTimers();
	}

	private boolean debug = false;

	/**
	 * Builds the default configuration with two sections. configure reads only the first, which
	 * sets the sync rates and turns offline mode off. Because that section has no use* or
	 * httpsprefix keys, the use* flags end up false and httpsprefix true.
	 */
	protected JSONObject getConfig() {
		JSONObject json = new JSONObject();

		try {
			JSONObject snt = new JSONObject();
			json.put("2cnt.net", snt);
			JSONArray array = new JSONArray();
			array.put(3).put(7).put(10).put(10).put(10).put(10).put(10).put(60);
			snt.put("syncrates", array);
			snt.put("offlinemode", false);

		} catch (JSONException e) {
			error("could not read configuration: " + e.getMessage(), e);
		}

		try {
			JSONObject oewabox = new JSONObject();
			json.put("oewabox.at", oewabox);

			oewabox.put("useAppVersion", true);
			oewabox.put("useSystemName", true);
			oewabox.put("useSystemVersion", true);
			oewabox.put("useAppName", true);
			oewabox.put("httpsprefix", false);
		} catch (JSONException e) {
			error("could not read configuration: " + e.getMessage(), e);
		}

		return json;
	}

	/**
	 * A missing or mistyped key keeps the current value through getBoolean and getInt. A missing
	 * syncrates array is only logged, and a missing first section changes nothing.
	 */
	protected void configure(JSONObject defaultConfig) {
		try {
			// get the 2cnt.net definition
			JSONObject siteConfig = null;
			if (defaultConfig.has("2cnt.net")) {
				siteConfig = defaultConfig.getJSONObject("2cnt.net");
			}
			if (siteConfig != null) {
				try {
					configureSyncRates(siteConfig.getJSONArray("syncrates"));
				} catch (Exception e) {
					debug("syncrate not configured");
				}
				offlineMode = getBoolean(siteConfig, "offlinemode", offlineMode);
				sendDelay = getInt(siteConfig, "offlineSendDelay", sendDelay);
				sendcount = getInt(siteConfig, "offlineSendCount", sendcount);
				useAppVersion = getBoolean(siteConfig, "useAppVersion", false);
				userSystemName = getBoolean(siteConfig, "useSystemName", false);
				useSystemVersion = getBoolean(siteConfig, "useSystemVersion", false);
				useAppName = getBoolean(siteConfig, "useAppName", false);
				httpsprefix = getBoolean(siteConfig, "httpsprefix", true);
			}
		} catch (JSONException e) {
			error("error in configuration. check structure: " + e.getMessage(), e);
		}

	}

	/**
	 * Any exception, such as a missing key or a value that is not a boolean, returns defaultVal
	 * unchanged.
	 */
	private boolean getBoolean(JSONObject json, String key, boolean defaultVal) {
		boolean b = defaultVal;

		try {
			b = json.getBoolean(key);
		} catch (Exception e) {

		}

		return b;
	}

	/**
	 * Same fallback as getBoolean, for integers.
	 */
	private int getInt(JSONObject json, String key, int defaultVal) {
		int i = defaultVal;

		try {
			i = json.getInt(key);
		} catch (Exception e) {

		}

		return i;
	}

	protected void configureSyncRates(JSONArray array) {
		// JSONArray does not implement Iterable, so an index loop is used

		if (array != null) {
			// A null array leaves syncrates unchanged; otherwise it is replaced with a new array
			// of the same length.
			syncrates = new int[array.length()];
			for (int i = 0; i < array.length(); i++) {
				try {
					syncrates[i] = array.getInt(i);
				} catch (JSONException e) {
					error("error in configuration 'syncrates'. invalid integer. set config to default syncrate " + e.getMessage(), e);
					syncrates[i] = syncrate;
				}
			}
		}
	}

	/**
	 * Returns sync rates from the configuration
	 * 
	 * @return Sync Rates
	 **/
	protected int[] getSyncRates() {
		return syncrates;
	}

	protected void configureHttpConnection(final HttpsURLConnection c) {
		c.setRequestProperty("User-Agent", userAgentString);

		// connectionTimeout is in milliseconds and limits only the connect phase.
		c.setConnectTimeout(connectionTimeout);
		c.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
	}

	private int connectionTimeout = 10000;

	private boolean tracking = true;

	protected synchronized boolean sendRequestSynchron(final String request) throws IOException, URISyntaxException {

		String fullRequest;
		if (httpsprefix) {
			fullRequest = "https://ssl-" + request;
		} else {
			fullRequest = "https://" + request;
		}
		URL url = new URL(fullRequest);
		// Cookies are copied into the default store before connecting and copied back after the
		// response, so cookies the server sets are kept in cookieStore.
		if (cookieStore != null)
			cookieStore.addSpringCookiesToDefaultCookieStore(url.toURI());

		HttpsURLConnection oc = (HttpsURLConnection) url.openConnection();
		configureHttpConnection(oc);
		oc.setRequestMethod("GET");

		// The index of "pst" is used only to log the tail of the URL from that point.
		int pstmarker = fullRequest.indexOf("pst");

		boolean retvalue = false;
		int statuscode = 0;
		try {
			oc.connect();
			statuscode = oc.getResponseCode();
			if (obs.countObservers() > 0 && debug) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Request", fullRequest);
				map.put("Statuscode", statuscode + "");
				obs.triggernotify(map);
			}
			oc.disconnect();
			if (cookieStore != null)
				cookieStore.addDefaultCookiesToSpringCookieStore(url.toURI());
			debug("sendRequest: " + fullRequest);
			if (-1 != pstmarker) {
				debug("sendRequest: " + fullRequest.substring(fullRequest.indexOf("pst")));
			}
			debug("sendRequest: Status: " + statuscode);
			// Any other status, such as 204 or 302, counts as failure, so doSend keeps that buffer
			// entry.
			retvalue = (statuscode == 200);

		} catch (Exception e) {
			// statuscode is still 0 here if the connection failed before a response.
			if (obs.countObservers() > 0 && debug) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Request", fullRequest);
				map.put("Statuscode", statuscode + "");
				obs.triggernotify(map);
			}
			error("Cannot send Request: " + fullRequest, e);
			if (-1 != pstmarker) {
				debug("sendRequest: " + fullRequest.substring(fullRequest.indexOf("pst")));
			}
			// Closes the error stream if there is one; errors while closing are ignored.
			try {
				if (oc.getErrorStream() != null) {
					oc.getErrorStream().close();
				}
			} catch (Exception f) {
			}
		}
		return retvalue;
	}

	protected void sendRequest(final String request) throws IOException, URISyntaxException {
		// Requests are dropped while tracking is off.
		if (!isTracking())
			return;

		// Android forbids network calls on the main thread, so requests from it go to an
		// AsyncTask; other threads send directly. The result is ignored in both cases.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			new RequestTask().execute(request); // use asynchron tasks because
												// we have a ui thread
		} else {
			sendRequestSynchron(request);
		}
	}

	/**
	 * Adds the common parameters to adds in place and returns the two-element array {adds, atts}.
	 * The identifiers are sent hashed and are left out when they are empty.
	 */
	private Object generateEventObject(Map<String, String> adds, Map<String, Object> atts) {
		// get parms
		adds.put("app", getApplication());
		// here we should flip switches for every optional parameter
		adds.put("v", getVersion());
		if (useAppName) {
			adds.put("an", appName);
		}
		if (useAppVersion) {
			adds.put("av", appVersion);
		}
		if (userSystemName) {
			adds.put("os", "Android");
		}
		if (useSystemVersion) {
			adds.put("osv", Build.VERSION.RELEASE);
		}
		if (debug) {
			adds.put("isDebug", 1 + "");
		}

		String dId = this.getDeviceId();
		if (dId != null)
			adds.put("did", dId);

		// add the encrypted android and google advertising ids
		String aId = this.getAndroidId();
		if (aId != null)
			adds.put("aid", aId);

		// Events built before the lookup finishes have no "gid"; the timer loops wait up to 300 ms
		// for it.
		String gid = this.getAdvertisingId();
		if (gid != null)
			adds.put("gid", gid);

		Object[] obj = new Object[2];
		obj[0] = adds;
		obj[1] = atts;

		return obj;
	}

	private String createRequest(Map<String, String> adds, Map<String, Object> atts) {
		// Wrapping the event in a one-element array makes the serialized path start with ",,".
		return createRequest(new Object[] { generateEventObject(adds, atts) });
	}

	/**
	 * Builds the site name, the fixed host, "/j0=", the serialized object and "?lt=" with the
	 * current milliseconds in base 36; for example 46656 ms gives "lt=1000".
	 */
	protected String createRequest(Object obj) {

		return findSite(obj)
				+ ".2cnt.net/j0="
				+

				sf(obj)
				+

				"?lt=" + Long.toString(System.currentTimeMillis(), 36);

	}

	/**
	 * Adds the player name and version and the screen size to the caller's atts, then either
	 * buffers the request or sends it.
	 */
	void send(StreamAdapter.Meta meta, Map<String, Object> atts) {

		if (!isTracking())
			return;

		Map<String, String> adds = new HashMap<String, String>();

		adds.put("pl", meta.getPlayerName() + "");
		adds.put("plv", meta.getPlayerVersion() + "");
		adds.put("sx", meta.getScreenWidth() + "");
		adds.put("sy", meta.getScreenHeight() + "");

		if (this.isOfflineMode()) {
			// we have to put it on the persistent ringbuffer

			long creationUTCTimestamp = System.currentTimeMillis() / 1000;

			// we have to use the same uid which comes from the tracked event
			// object. if 2 objects with the same uid land in the ringbuffer
			// queue, only the second uid event will be removed
			String uid = (String) atts.get("uid");
			// we use the same method to create an listobject
			String requestadds = createRequest(new Object[] { new Object[] { creationUTCTimestamp, generateEventObject(adds, atts) } });
			// ok now we have the sf string inside

			BufferredStreamRequest breq = new BufferredStreamRequest(uid, requestadds);
			// The timestamp is in seconds; it is stored both inside the payload {{timestamp,
			// {adds, atts}}} and on the buffer entry.
			BufferObject bo = new BufferObject(breq, creationUTCTimestamp);

			add(bo);

		} else {
			try {
				// Errors are logged and the event is lost; unlike offline mode, nothing is kept
				// for a retry.
				sendRequest(createRequest(adds, atts));
			} catch (Exception e) {
				error("error sending request", e);
			}
		}
	}

	/**
	 * Pushes onto the persistent buffer and logs the new size.
	 */
	private void add(BufferObject obj) {
		debug("adding request to buffer. Uid: " + ((BufferredStreamRequest) obj.getObject()).getUid() + " ringBuffer " + ringBuffer.hashCode());
		ringBuffer.push(obj);
		debug("buffer size = " + ringBuffer.size() + " ringBuffer " + ringBuffer.hashCode());
	}

	// called by RingBufferSendTask
	private void doSend() {
		// Holds the same lock as sendRequestSynchron. Each step peeks the oldest entry and removes
		// it only after status 200, so a failure stops the drain and keeps the order for the next
		// try. For example, 25 entries that all succeed leave 5 for the next drain, because at
		// most sendcount (20) are sent. An empty buffer ends the call through
		// NoSuchElementException.
		synchronized (this) {
			boolean worksuccess = true;
			Log.v("doSend", "doSend with buffer size " + ringBuffer.size());
			for (int tryCount = 0; tryCount < sendcount; tryCount++) {
				BufferObject buf;
				try {
					buf = (BufferObject) ringBuffer.peek();
				} catch (NoSuchElementException e2) {
					return;
				}
				BufferredStreamRequest bsr = null;

				try {
					bsr = (BufferredStreamRequest) buf.getObject();
					debug("processing request from buffer. Uid: " + bsr.getUid() + " ringBuffer " + ringBuffer.hashCode());
					worksuccess = sendRequestSynchron(bsr.getRequest());

				} catch (Exception e) {
					error("error sending request", e);
					worksuccess = false;
				}

				if (worksuccess) {
					// Removes exactly the entry just sent, not whatever is now at the head.
					BufferObject bo = (BufferObject) ringBuffer.pop(buf);
					int size = ringBuffer.size();
					String msg = "removing request from buffer. Uid: " + bsr.getUid() + " buffer size " + size + " droped " + (bo != null) + " ringBuffer " + ringBuffer.hashCode();
					debug(msg);
				} else {
					return; // stop here, the remaining requests are retried
							// later
				}
			}
		}
	}

	/**
	 * Sends one request off the main thread; any number of arguments other than one is rejected.
	 */
	protected class RequestTask extends AsyncTask<String, Void, Void> {
		protected Void doInBackground(String... requests) {

			if (requests.length != 1) {
				throw new IllegalArgumentException("one parameter expected");
			}

			try {
				sendRequestSynchron(requests[0]);
			} catch (Exception e) {
				error("asynchron request: " + e.getMessage(), e);
			}
			return null;
		}
	}

	/**
	 * Runs doSend in the background for the lifecycle callback and the drain loop.
	 */
	protected class RingBufferSendTask extends AsyncTask<Void, Void, Void> {
		protected Void doInBackground(Void... voids) {
			doSend();
			return null;
		}
	}

	/**
	 * Writes two lowercase hex digits per byte, high nibble first; the masks drop the sign, so
	 * byte -1 gives "ff" and 0x0A gives "0a".
	 */
	protected static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			sb.append(Character.forDigit((bytes[i] & 0xF0) >> 4, 16));
			sb.append(Character.forDigit(bytes[i] & 0x0F, 16));
		}
		return sb.toString();
	}

	/**
	 * MD5 of the bytes in the platform default charset, cut to the first 16 hex characters (8
	 * bytes).
	 */
	private static String encrypt(String s) {
		try {
			final MessageDigest digest = MessageDigest.getInstance("MD5");
			return toHex(digest.digest(s.getBytes())).substring(0, 16);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reads the digest as a signed BigInteger and drops the sign, so leading zero digits are lost
	 * and the result can differ from encrypt for the same input.
	 */
	private final String encrypt2(String string) {
		if (string.length() == 0)
			return string;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			return new BigInteger(messageDigest.digest(string.getBytes())).abs().toString(16).substring(0, 16);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * Returns null for an empty id, so generateEventObject leaves out "did".
	 */
	private String getDeviceId() {
		if (null == deviceId || deviceId.equals(""))
			return null;
		return encrypt(deviceId);
	}

	private String getDeviceId2() {
		if (null == deviceId || deviceId.equals(""))
			return null;
		return encrypt2(deviceId);
	}

	private String getAndroidId() {
		if (null == androidId || androidId.equals(""))
			return null;
		return encrypt(androidId);
	}

	private String getAdvertisingId() {
		if (null == advertisingId || advertisingId.equals(""))
			return null;
		return encrypt(advertisingId);
	}

	private String getAndroidId2() {
		return encrypt2(androidId);
	}

	/**
	 * Uses reflection so Google Play services is optional: a missing class or any failure is
	 * logged and returns null. It also returns null when the user has limited ad tracking. It runs
	 * on the background thread started by the constructor.
	 */
	private String getGoogleAdvertisingId(Context context) {

		String advertisingId = null;
		try {
			Class<?> adClientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
			if (adClientClass == null) {
				return null;
			}
			Method getAdvertisingIdInfoMethod = adClientClass.getMethod("getAdvertisingIdInfo", Context.class);
			Object adInfo = getAdvertisingIdInfoMethod.invoke(null, context);
			Method m;
			m = adInfo.getClass().getMethod("isLimitAdTrackingEnabled");
			if (Boolean.TRUE.equals(m.invoke(adInfo))) {
				return null;
			}
			Method m2 = adInfo.getClass().getMethod("getId");
			advertisingId = (String) m2.invoke(adInfo);
		} catch (Exception e) {
			error("getGoogleAdvertisingId", e);
		}
		return advertisingId;
	}

	public boolean isOfflineMode() {
		return offlineMode;
	}

	public String getApplication() {
		return application;
	}

	public boolean isTracking() {
		return tracking;
	}

	public void setTracking(boolean tracking) {
		this.tracking = tracking;
	}

	public void setOfflineMode(boolean offlineMode) {
		this.offlineMode = offlineMode;
	}

	public boolean isDebug() {
		return debug;
	}

	/**
	 * An app installed from a store keeps debug off.
	 */
	public void setDebug(boolean debug) {
		this.debug = debug && !deactivateDebug;
	}

	/**
	 * The connection timeout in seconds.
	 */
	public int getTimeout() {
		// Integer division, so the default 10000 ms reads back as 10.
		return connectionTimeout / 1000;
	}

	public void setTimeout(int seconds) {
		// Inputs above 2147483 seconds overflow the int milliseconds value.
		connectionTimeout = seconds * 1000;
	}

	/**
	 * Stops every tracked stream, sending its last state, and the timers; the next getInstance
	 * creates a new instance.
	 */
	public void unload() {
		// Iterates over a copy so the map can change while the streams stop.
		synchronized (streamdata) {
			for (Stream s : streamdata.values().toArray(new Stream[0])) {
				s.stop();
			}
		}
		sch.shutdown();
		// Removes pending runs of the sync and drain loops; a task that is already running still
		// finishes.
		syncHandler.removeCallbacks(syncRunnable);
		offlineDosendHandler.removeCallbacks(offlineDosendRunnable);
		instance = null;
	}

	/**
	 * The name comes from "stream", or from "name" when that is absent; a name that is blank after
	 * trimming is rejected, and a value that is not a String fails the cast.
	 */
	public Stream track(final StreamAdapter stream, final Map<String, Object> atts) {
		if (stream == null || atts == null)
			throw new NullPointerException("the stream and atts parameter may not be null");

		String streamname = (String) atts.get("stream");
		if (streamname == null)
			streamname = (String) atts.get("name");

		if (streamname == null)
			throw new IllegalArgumentException("missing mandatory 'stream' property in atts");
		if (streamname.trim().isEmpty())
			throw new IllegalArgumentException("mandatory 'stream' property in atts is empty");

		Stream s = new Stream(this, streamname, stream, atts);

		register(s);
		return s;
	}

	/**
	 * Adds stream to data received list
	 * 
	 * @param stream
	 *            Stream added to list
	 **/
	void register(final Stream stream) {
		// here we can also save statestream ids
		synchronized (streamdata) {
			// A new Stream with an existing uid replaces the old one, which is stopped first.
			Stream oldstream = streamdata.get(stream.getUid());
			if (oldstream != null) {

				oldstream.stop();

			}
			streamdata.put(stream.getUid(), stream);
		}
	}

	/**
	 * Removes stream from data received list
	 * 
	 * @param stream
	 *            Stream removed from list
	 **/
	void unregister(final Stream stream) {
		// here we can also destory statestream ids
		if (Looper.myLooper() == Looper.getMainLooper()) {
			// On the main thread the removal moves to a new thread, so the UI never waits for the
			// streamdata lock that the update loop holds every 200 ms.
			new Thread(new unregisterThread(stream)).start();
		} else {
			synchronized (streamdata) {
				streamdata.remove(stream.getUid());
			}
		}
	}

	/**
	 * Removes one stream from streamdata under its lock, off the main thread.
	 */
	public class unregisterThread implements Runnable {
		Stream stream;

		public unregisterThread(Stream stream) {
			this.stream = stream;
		}

		@Override
		public void run() {
			synchronized (streamdata) {
				Log.i("SpringStreamingBehave", "remove: " + stream.getUid());
				streamdata.remove(stream.getUid());
			}

		}
	}

	private Handler updateHandler, syncHandler;
	private Runnable updateRunnable, syncRunnable;
	private boolean deactivateDebug = false;

	/**
	 * Starts three loops. Update runs on the executor; sync and drain run on Handlers bound to the
	 * calling thread's Looper. The sync and drain loops each run once right away on the calling
	 * thread and then post themselves again.
	 */
	private void initTimers() {
		debug("initTimers");
		updateHandler = new Handler();
		updateRunnable = new Runnable() {
			public void run() {
				doUpdate(collectorDelay);

			}
		};
		sch.scheduleAtFixedRate(updateRunnable, 0, collectorDelay, TimeUnit.MILLISECONDS);

		syncHandler = new Handler();
		syncRunnable = new Runnable() {
			public void run() {
				// wait briefly for the advertising id
				if (!gidDoneFlag) {
					// Waits at most 30 × 10 ms = 300 ms for the advertising id, then goes on
					// without it; this blocks the Handler's thread.
					for (int i = 0; i < 30 && false == gidDoneFlag; i++) {
						try {
							Thread.sleep(10); // just to handle the thread
						} catch (Exception e) {
							error("asynchron wait: " + e.getMessage(), e);
						}
					}
				}

				doSync(syncDelay);

				// The delay is counted after doSync ends, so the real period is syncDelay plus the
				// run time.
				syncHandler.postDelayed(this, syncDelay);
			}
		};
		// The first sync runs at once, inside the constructor.
		syncRunnable.run();

		offlineDosendHandler = new Handler();
		offlineDosendRunnable = new Runnable() {
			public void run() {
				// wait briefly for the advertising id
				if (!gidDoneFlag) {
					for (int i = 0; i < 30 && false == gidDoneFlag; i++) {
						try {
							Thread.sleep(10); // just to handle the thread
						} catch (Exception e) {
							error("asynchron wait: " + e.getMessage(), e);
						}
					}
				}
				// Drains every sendDelay (10 s) even when offline mode is off; with an empty
				// buffer doSend returns at once.
				new RingBufferSendTask().execute();
				offlineDosendHandler.postDelayed(this, sendDelay);
			}
		};
		offlineDosendRunnable.run();
	}

	private Handler offlineDosendHandler;
	private Runnable offlineDosendRunnable;

	private void doUpdate(long ms) {
		synchronized (streamdata) {
			// A copy again, so stopping or unregistering during update cannot break the iteration.
			for (Stream s : streamdata.values().toArray(new Stream[0])) {
				s.update(ms);
			}
		}
	}

	private void doSync(final long l) {
		synchronized (streamdata) {
			for (Stream s : streamdata.values().toArray(new Stream[0])) {
				s.sync(l);
			}
		}
	}

	/**
	 * Logs only while debug is on, with the version as a prefix.
	 */
	protected void debug(Object message) {
		String msg = message != null ? message.toString() : null;
		if (debug)
			Log.d("SpringStreams", "(" + getVersion() + ") " + msg);
	}

	/**
	 * Always logs, whatever the debug setting.
	 */
	protected void error(Object message, Exception e) {
		String msg = message != null ? message.toString() : null;
		Log.e("SpringStreams", "(" + getVersion() + ") " + msg, e);
	}

	/**
	 * Ignores its argument and always returns the configured site.
	 */
	private String findSite(Object input) {
		return site;
	}

	/**
	 * Form-encodes the string as UTF-8, then escapes the characters that sf uses as separators.
	 * URLEncoder turns spaces into '+' and escapes a literal '+' as %2B, so every remaining '+' is
	 * a space and becomes %20, freeing '+' for sf. Example: "x*y z" gives "x*y+z", then
	 * "x%2Ay%20z".
	 */
	private String encode(String str) {
		StringBuffer sb = new StringBuffer();
		try {
			String tmp = URLEncoder.encode(str, "UTF-8");
			for (int i = 0; i < tmp.length(); i++) {
				char c = tmp.charAt(i);
				switch (c) {
				case ',':
					sb.append("%2C");
					break;
				case '=':
					sb.append("%3D");
					break;
				case ';':
					sb.append("%3B");
					break;
				case '*':
					sb.append("%2A");
					break;
				case '~':
					sb.append("%7E");
					break;
				case '+':
					sb.append("%20");
					break;
				default:
					sb.append(c);
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	private String sf(Object input) {
		StringBuffer sb = new StringBuffer();
		sf(input, sb);
		return sb.toString();
	}

	/**
	 * Grammar: null gives "null", strings are encoded, numbers and booleans are written as they
	 * are. A Map gives ",k=v+k=v;", and an Iterable or Object[] gives ",a+b;". So an array holding
	 * the map {a=1} becomes ",,a=1;;". Map keys follow the map's iteration order, which a HashMap
	 * does not fix. Any other type throws.
	 */
	private void sf(Object input, StringBuffer sb) {
		if (input == null) {
			sb.append("null");
		} else if (input instanceof String) {
			sb.append(encode(input.toString()));
		} else if (input instanceof Number) {
			sb.append(input);
		} else if (input instanceof Boolean) {
			sb.append((Boolean) input);
		} else if (input instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) input;
			Set<?> keyset = map.keySet();
			sb.append(',');
			boolean first = true;
			for (Object key : keyset) {
				if (first)
					first = false;
				else
					sb.append('+');
				sb.append(encode(key.toString()));
				sb.append('=');
				sf(map.get(key), sb);
			}
			sb.append(';');
		} else if (input instanceof Iterable) {
			Iterable<?> it = (Iterable<?>) input;
			sb.append(',');
			boolean first = true;
			for (Object value : it) {
				if (first)
					first = false;
				else
					sb.append('+');
				sf(value, sb);
			}
			sb.append(';');
		} else if (input.getClass().isArray()) {
			Object[] array = (Object[]) input;
			sb.append(',');
			boolean first = true;
			for (int i = 0; i < array.length; i++) {
				if (first)
					first = false;
				else
					sb.append('+');

				sf(array[i], sb);
			}
			sb.append(';');
		} else {
			throw new IllegalArgumentException("class not supported: " + input.getClass());
		}
	}

	/**
	 * Prefixed to every log line and sent as the "v" parameter.
	 */
	public String getVersion() {
		return "A 1.3.0";
	}

}
