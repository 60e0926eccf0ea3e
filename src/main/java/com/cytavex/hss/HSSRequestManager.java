/*
 * Queues outgoing service requests, first registers with the HSS server, then sends each request
 * encrypted and signed, and routes the response back to registered listeners. Callers enqueue
 * through addServiceRequest. A main-thread Handler then runs launchRequestQueue, which checks the
 * security, authentication and update state before sending either the registration request
 * (launchHSSRequest) or the head of the queue (processNextServiceRequest). Only one request is in
 * flight at a time, tracked by pendingRequestToken. The shared RequestManager reports back through
 * onRequestComplete or onRequestError, which parse the status headers, update the error count,
 * host name and nonce, and post the next launch. The salt set while building headers must stay
 * unchanged until the matching response has been decrypted.
 */
package com.cytavex.hss;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import ch.boye.httpclientandroidlib.Header;

import com.cytavex.hss.data.HSSRequest;
import com.cytavex.hss.data.HSSUpdate;
import com.cytavex.hss.exceptions.DeviceIdUnavailableException;
import com.cytavex.hss.listeners.HSSRequestListener;
import com.cytavex.hss.listeners.HSSRequestListener2;
import com.cytavex.hss.utils.HSSUtils;
import com.cytavex.tools.requests.Request;
import com.cytavex.tools.requests.RequestManager;
import com.cytavex.tools.requests.handlers.RequestErrors;
import com.cytavex.tools.requests.listeners.IRequestStateChangeListener2;
import com.cytavex.tools.security.CryptoManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import javax.xml.parsers.SAXParserFactory;

/**
 * Back-end for HSS requests.
 */
public class HSSRequestManager implements IRequestStateChangeListener2
{
	/**
	 * Status codes found in the X-Lgy-Hss-Status header
	 */
	protected static final int STATUS_AUTHENTICATION_FAILED = 3;
	/**
	 * These codes are compared with the low 16 bits of the status header value in
	 * processResponseStatus; the high bits carry separate flags.
	 */
	protected static final int STATUS_AUTHENTICATION_UNKNOWN = 2;
	protected static final int STATUS_ERROR_UNKNOWN = 1;
	protected static final int STATUS_IDENTIFICATION_FAILED = 5;
	protected static final int STATUS_IDENTIFICATION_UNKNOWN = 4;
	protected static final int STATUS_GEOLOC_ERROR = 6;
	protected static final int STATUS_REQ_SIGNATURE_ERROR = 7;
	protected static final int STATUS_APP_SIGNATURE_ERROR = 8;

	/**
	 * The max number of HSS errors that we tolerate. Once reached, queued requests are cancelled
	 * and the authentication starts over.
	 */
	protected static final int MAX_HSS_ERRORS = 3;

	/**
	 * The static instance
	 */
	protected static HSSRequestManager sInstance = null;
	/**
	 * Ids handed back by addServiceRequest; they are local to this manager and differ from the
	 * RequestManager ids kept in the low 32 bits of pendingRequestToken.
	 */
	private int nextRequestId = 0;
	/*
	 * holds the request token of the pending request to the server
	 */
	private long pendingRequestToken = -1;

	/**
	 * The queue which holds service requests call
	 */
	private LinkedBlockingQueue<ServiceRequest> serviceRequestQueue = null;

	/**
	 * Registered listeners, notified when a service request completes or fails
	 */
	private HashMap<HSSRequestListener, HSSRequestListener> listeners = new HashMap<HSSRequestListener, HSSRequestListener>();
	private HashMap<HSSRequestListener2, HSSRequestListener2> listeners2 = new HashMap<HSSRequestListener2, HSSRequestListener2>();

	/**
	 * Holds the nonce, device id, token and the ctrCrypt/signature helpers used for every request.
	 */
	protected HSSAuthentManager mAuthentManager = null;

	private RequestManager requestManager = null;
	/**
	 * Created in the constructor but not read anywhere in this class.
	 */
	private RequestXmlBuilder requestTracker = null;

	private HSSAgent agent = null;

	/**
	 * Counts consecutive failed responses; once it reaches MAX_HSS_ERRORS, the next launch cancels
	 * the whole queue with lastError.
	 */
	private int hssErrorCount = 0;
	/**
	 * The error handed to listeners when the queue is cancelled for too many errors; it is cleared
	 * at the start of each response callback.
	 */
	private ErrorDetails lastError = null;
	/**
	 * Set together with postLaunchRequest by scheduleUpdateRequest; checked in onRequestComplete
	 * to hold back service completions while no pendingUpdate exists.
	 */
	private boolean updateScheduled = false;
	private boolean securityRequestScheduled = false;
	private boolean activationScheduled = false;
	/**
	 * Persisted in the preferences and sent in the registration body; it becomes false after the
	 * first registration that returns a host name.
	 */
	private boolean firstTime = true;

	private int retries = 0;
	private String pendingHostName = null;
	private List<Device> devices = null;
	/**
	 * Persisted map; when it is null, savePreferences writes a one-entry placeholder map instead.
	 */
	protected HashMap<String, String> mCustoms = null;
	/**
	 * Host returned by the registration response; service URLs are built on it, and it is cleared
	 * whenever the server must be contacted again.
	 */
	protected String mCUHostName = null;
	private HSSUpdate pendingUpdate = null;
	/**
	 * Refreshed from the authentication timestamp each time headers are built, sent as a header,
	 * and used both to encrypt the request and to decrypt its response, so it must not change
	 * while a request is pending.
	 */
	private String salt = null;

	private SecurityManager securityManager = null;
	private HSSClockManager clockManager = HSSClockManager.getInstance();
	private HSSDefaultRequestSettings requestSettings = null;

	/**
	 * Counts delayed launch retries taken while the security manager is initializing; once
	 * MAX_DELAY_LAUNCH is passed, the queue is cancelled instead of retried.
	 */
	private int launchAttempts = 0;

	private boolean active = true;

	/** data of the last response */
	private byte[] lastResponse = null;
	/**
	 * Set to 200 on success and to the request's status code on error; passed to
	 * HSSRequestListener2 callbacks.
	 */
	private int lastStatusCode = 0;
	private Map<String, String> lastHeaders = null;
	private Request lastRequest = null;
	private String lastUrl = null;


	/*
	 * requests encryption mode
	 */
	public static final int MODE_ENCRYPT_ALL = 0;
	public static final int MODE_ENCRYPT_REQUEST = 1;
	public static final int MODE_ENCRYPT_NONE = 2;

	/*
	 * max number of delayed queue launches while the security manager is busy
	 */
	protected static final int MAX_DELAY_LAUNCH = 10;

	/**
	 * Header names sent to or read from the server; the read-side ones (nonce, status, date, I)
	 * are matched case-insensitively in processHeaders.
	 */
	public static final String HEADER_SERVICE_ACTION = "X-Lgy-HSS-Service-Action";
	public static final String HEADER_I = "X-Lgy-Hss-I";
	protected static final String HEADER_SIGNATURE = "X-Lgy-Hss-Signature";
	protected static final String HEADER_NONCE = "X-Lgy-Hss-Nonce";
	protected static final String HEADER_STATUS = "X-Lgy-Hss-Status";
	protected static final String HEADER_AID = "X-Lgy-Hss-Aid";
	protected static final String HEADER_REQUEST_SIG = "X-Lgy-Hss-Request-Signature";
	protected static final String HEADER_REQUEST_NAME = "X-Lgy-Hss-Request";
	protected static final String HEADER_INITIAL = "X-Lgy-Hss-Initial";
	protected static final String HEADER_DATE = "Date";
	protected static final String HEADER_VERSION = "X-Lgy-Hss-Version";
	protected static final String HEADER_APP_HF = "X-Lgy-Hss-App-HF";
	protected static final String HEADER_ROM_ID = "X-Lgy-Hss-Rom-Id";
	protected static final String HEADER_ROM_HF = "X-Lgy-Hss-Rom-HF";
	protected static final String HEADER_ROAMING = "X-Lgy-Hss-Roaming";
	protected static final String HEADER_PASSWORD = "X-Lgy-Hss-Password";
	protected static final String HEADER_SERVICE_ID = "X-Lgy-Hss-Service-Id";
	protected static final String HEADER_SALT = "X-Lgy-Hss-Salt";
	protected static final String HEADER_LANG = "X-Lgy-Hss-Lang";
	protected static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
	protected static final String ENCODING_GZIP = "gzip;q=1.0, identity; q=0.5, *;q=0.2";

	/**
	 * android.os.Handler built with no Looper binds to the thread that constructs the manager, so
	 * queued launches and authentication always run on that thread and not inside network
	 * callbacks.
	 */
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			// The two message codes are private to this class: one is posted by postLaunchRequest
			// and postLaunchRequestDelayed, the other by postAuthenticationProcedure.
			switch (msg.what)
			{
			case 228400:
				launchRequestQueue();
				break;
			case 229401:
				launchAuthenticationProcedure();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Instanciates the manager
	 * 
	 * @param agent
	 *            the HSS agent
	 */
	protected HSSRequestManager(HSSAgent agent)
	{
		this.mAuthentManager = HSSAuthentManager.getInstance();
		this.securityManager = SecurityManager.getInstance();
		this.requestManager = RequestManager.getInstance();
		// The shared RequestManager reports every request to its listeners; the callbacks below
		// filter out those that are not the pending one by its id.
		this.requestManager.registerStateChangeListener(this); // register itself
		this.requestTracker = new RequestXmlBuilder();
		this.serviceRequestQueue = new LinkedBlockingQueue<ServiceRequest>();
		this.requestSettings = new HSSDefaultRequestSettings(agent.getApplicationContext(), agent.getParams().certStoreResource);

		// agent must be assigned before loadPreferences, which compares the stored URL with
		// agent.getHssUrl().
		this.agent = agent;

		loadPreferences();

	}

	/**
	 * initializes the class with the agent
	 * 
	 * @param agent
	 */
	static void initialize(HSSAgent agent)
	{
		// The first call wins; later calls ignore their agent argument.
		if (sInstance != null)
			return;

		sInstance = new HSSRequestManager(agent);
	}

	/**
	 * returns the manager static instance
	 * 
	 * @return
	 */
	static HSSRequestManager getInstance()
	{
		// Returns null until initialize has been called.
		return sInstance;
	}

	/**
	 * registers a new listener (callbacks) This method checks for duplicate listeners (same instance registered twice)
	 * 
	 * @param listener
	 */
	public void registerListener(HSSRequestListener listener)
	{
		// Keying the map by the listener itself makes a second registration of the same instance
		// replace the first, so callbacks are not doubled.
		listeners.put(listener, listener);
	}

	/**
	 * Unregisters a listener (by instance) Does nothing if the listener is not registered
	 * 
	 * @param listener
	 */
	public void unregisterListener(HSSRequestListener listener)
	{
		if (listeners.containsKey(listener))
			listeners.remove(listener);
	}

	/**
	 * registers a new listener (callbacks) This method checks for duplicate listeners (same instance registered twice)
	 * 
	 * @param listener
	 */
	public void registerListener(HSSRequestListener2 listener)
	{
		listeners2.put(listener, listener);
	}

	/**
	 * Unregisters a listener (by instance) Does nothing if the listener is not registered
	 * 
	 * @param listener
	 */
	public void unregisterListener(HSSRequestListener2 listener)
	{
		if (listeners2.containsKey(listener))
			listeners2.remove(listener);
	}

	/**
	 * Saves the manager state into an encrypted file
	 */
	protected void savePreferences()
	{
		// Serializes the fields in a fixed order that loadPreferences reads back, then saves the
		// bytes as an encrypted file.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		try
		{
			HashMap<String, String> empty = new HashMap<String, String>();
			empty.put("empty", "empty");

			ObjectOutputStream stream = new ObjectOutputStream(bos);
			// Format version 5: host, customs map, firstTime flag and HSS URL, in that order.
			stream.writeInt(5);
			// A null host is stored as an empty string, so a reload gives "" and not null;
			// getNextAuthentRequest uses isEmpty, so registration still happens.
			stream.writeObject(mCUHostName == null ? new String() : mCUHostName);
			stream.writeObject((mCustoms == null || empty.size() == 0) ? empty : mCustoms);
			stream.writeBoolean(firstTime);
			stream.writeObject(agent.getHssUrl() != null ? agent.getHssUrl() : "");
			stream.flush();
			CryptoManager.getInstance().saveFile(bos.toByteArray(), "hssReqManData");
			stream.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Restores the manager state from the encrypted file
	 */
	protected void loadPreferences()
	{
		// we do not need to be initialized here, only the security helper needs to be done
		CryptoManager cm = CryptoManager.getInstance();
		// A missing crypto helper or a missing file leaves the defaults, with no host and
		// firstTime true.
		if (cm == null)
			return;

		try
		{
			// An exception here is only logged, and loading is still attempted.
			if (!cm.hasEncryptedFile("hssReqManData"))
				return;
		} catch (Exception e1)
		{
			e1.printStackTrace();
		}

		try
		{
			ByteArrayInputStream bis = null;
			// Tries the normal load first and then the alternate mode; if both give null, a
			// security event of type 3 is raised.
			byte[] stuff = cm.loadFile("hssReqManData", false);
			if (stuff == null)
			{
				stuff = cm.loadFile("hssReqManData", true);
				if (stuff == null)
				{
					// we are compromised !
					if (SecurityManager.getInstance() != null)
						SecurityManager.getInstance().forwardSecurityEvent(3,
								"HSSRequestManager could not load its preferences", null);
				}
			}

			bis = new ByteArrayInputStream(stuff);
			ObjectInputStream stream = new ObjectInputStream(bis);

			// Versions 4 and up hold host, customs and firstTime; version 5 adds the URL. A failed
			// customs or firstTime read leaves the current value in place.
			int version = stream.readInt();
			if (version >= 4)
			{
				mCUHostName = (String) stream.readObject();
				HSSLog.d("HSSRequestManager", "loaded cu name");

				try
				{
					mCustoms = (HashMap<String, String>) stream.readObject();
				} catch (Exception e)
				{
					HSSLog.e("HSSRequestManager", "could not load customs");
				}

				try
				{
					firstTime = stream.readBoolean();
				} catch (Exception e)
				{
					HSSLog.e("HSSRequestManager", "could not load first time");
				}

			}
			if (version >= 5)
			{
				String url = null;
				try
				{
					url = (String) stream.readObject();
				} catch (Exception e)
				{
					HSSLog.e("HSSRequestManager", "could not load old hss url");
				}

				// A missing URL or one that differs (ignoring case) from the agent's current URL
				// clears the host and nonce, which forces a new registration on the next launch;
				// versions below 5 always do the same.
				if (url == null || !url.equalsIgnoreCase(agent.getHssUrl()))
				{
					HSSLog.d("HSSRequestManager", "new HSS url, will need to do connect again");
					mCUHostName = null;
					mAuthentManager.clearNonce();
				}
			} else
			{
				HSSLog.d("HSSRequestManager", "old version, will need to do connect again");
				mCUHostName = null;
				mAuthentManager.clearNonce();
			}

			stream.close();
		} catch (Exception e)
		{
			HSSLog.e("HSSRequestManager", "error loading preferences");
		}
	}

	protected synchronized void launchRequestQueue()
	{
		// Only one request may be in flight; the next launch is posted when the pending one
		// completes.
		if (hasPendingRequest())
			return;

		// if the security manger is running a job,
		// we will retry a soon as it has finished
		if (securityManager.isInitializing())
		{
			// Retries every 500 ms through postLaunchRequestDelayed, which first removes any
			// queued launch so retries do not pile up.
			if (launchAttempts++ < MAX_DELAY_LAUNCH)
			{
				postLaunchRequestDelayed();
			} else
			{
				HSSLog.e("HSSRequestManager", "Security action pending");

				cancellRequestsWithError(false,
						new ErrorDetails(2, 0, null));
			}
			return;
		}

		// A security manager that is neither initializing nor ready fails all queued requests at
		// once.
		if (!securityManager.isReady())
		{
			HSSLog.e("HSSRequestManager", "Security manager not initialized");
			cancellRequestsWithError(false,
					new ErrorDetails(2, 0, null));
			return;
		}

		if (!mAuthentManager.isReady())
		{
			// cancelling requests in queue :)
			HSSLog.e("HSSRequestManager", "no A available");
			// Asks the authentication manager to check the device id again before the queue is
			// failed, so a later enqueue can succeed.
			HSSAuthentManager.getInstance().checkDeviceId();

			cancellRequestsWithError(false, new ErrorDetails(7, 0,
					null));
			return;
		}

		// Status code 1 is set by processResponseStatus when the status has both bit 31 and bit 30
		// set; while it stays set, every new service request is cancelled.
		if (pendingUpdate != null && pendingUpdate.getStatusCode() == 1)
		{
			HSSLog.e("HSSRequestManager", "update pending");

			if (serviceRequestQueue.size() > 0)
			{
				cancellRequestsWithError(false,
						new ErrorDetails(1, 0, null));
			}
			return;
		}

		// With no nonce, this starts the registration request, whose response posts another launch
		// that reaches processNextServiceRequest.
		if (ensureAuthenticated())
		{
			processNextServiceRequest();
		}

	}

	private void postLaunchRequest()
	{
		handler.sendEmptyMessage(228400);
	}

	private void postLaunchRequestDelayed()
	{
		// Removing pending launch messages first keeps at most one delayed launch queued.
		handler.removeMessages(228400);
		handler.sendEmptyMessageDelayed(228400, 500);
	}

	private synchronized boolean hasPendingRequest()
	{
		// -1 means nothing is in flight; any sent request sets a token with a high flag bit, so it
		// is never -1.
		return pendingRequestToken != -1;
	}

	private synchronized boolean hasQueuedRequests()
	{
		return !serviceRequestQueue.isEmpty();
	}

	protected void increaseHSSErrorCount()
	{
		hssErrorCount++;
	}

	protected void resetHSSErrorCount()
	{
		hssErrorCount = 0;
	}

	/**
	 * adds a new request to the pending queue
	 * 
	 * @return the id of the queued request
	 */
	public synchronized int addServiceRequest(String service, String url, byte[] content,
			HashMap<String, String> headers, HashMap<String, String> params, String tag, int priority)
	{
		// The request keeps the current id; the counter grows only after the return value is
		// taken, so the first request gets 0.
		ServiceRequest request = new ServiceRequest(nextRequestId, service, url, content, params, tag, headers, priority);

		try
		{
			// The queue is unbounded, so put does not block in practice.
			serviceRequestQueue.put(request);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		// A fresh enqueue with nothing in flight restarts the error budget, so earlier failures do
		// not count against it.
		if (!hasPendingRequest())
			resetHSSErrorCount();

		// process queue
		postLaunchRequest();

		// Returns the id that was given to this request, then increments for the next call.
		return nextRequestId++;
	}

	public synchronized int addServiceRequest(String service, String url, byte[] content,
			HashMap<String, String> headers, HashMap<String, String> params, String tag)
	{
		return addServiceRequest(service, url, content, headers, params, tag, 0);
	}

	public synchronized int addServiceRequest(String service, String url, byte[] content,
			HashMap<String, String> headers)
	{
		return addServiceRequest(service, url, content, headers, null, null);
	}

	protected synchronized boolean ensureAuthenticated()
	{
		// A stored nonce counts as authenticated; registration is only triggered when there is
		// something queued to send.
		if (mAuthentManager.hasNonce())
			return true;

		if (hasQueuedRequests())
		{
			launchAuthenticationProcedure();
		}

		return false;
	}

	protected synchronized void launchAuthenticationProcedure()
	{
		if (hasPendingRequest())
			return;

		if (!mAuthentManager.isReady())
			return;

		// Too many failures in a row: the nonce is dropped, so the next enqueue registers from
		// scratch, and every queued request fails with the last stored error.
		if (hssErrorCount >= MAX_HSS_ERRORS)
		{
			// cancelling requests in queue :)

			mAuthentManager.clearNonce();

			cancellRequestsWithError(false, lastError);
			resetHSSErrorCount();

			return;
		}

		// let's get our request

		HSSRequest nextAuthentRequest = getNextAuthentRequest();

		// Null means both the nonce and the host are present, so the call goes straight back to
		// the queue; that re-enters synchronized methods on the same monitor, which Java allows.
		if (nextAuthentRequest == null)
		{
			launchRequestQueue();
		} else
		{
			launchHSSRequest(nextAuthentRequest);
		}
	}

	void postAuthenticationProcedure()
	{
		// Authentication is posted rather than called directly, so it runs later on the handler
		// thread.
		handler.sendEmptyMessage(229401);
	}

	protected void scheduleUpdateRequest()
	{
		// Also posts a launch so the queue is re-examined with the new update state.
		updateScheduled = true;
		postLaunchRequest();
	}

	protected void scheduleSecurityRequest()
	{
		securityRequestScheduled = true;
	}

	protected void scheduleActivationRequest()
	{
		activationScheduled = true;
	}

	protected void launchHSSRequest(HSSRequest request)
	{
		synchronized (this)
		{
			// This guard and the token assignment below sit in one synchronized block, so two
			// callers cannot both send.
			if (hasPendingRequest())
				return;

			HashMap<String, String> headers = new HashMap<String, String>();

			try
			{
				// Builds the common headers and refreshes salt; this must happen before ctrCrypt
				// below, which uses the new salt.
				headers = addHSSHeaders(request, headers);
			} catch (DeviceIdUnavailableException e1)
			{
				HSSLog.e("HSSRequestManager", "device id unavailable");
				cancellRequestsWithError(false,
						new ErrorDetails(7, 0, null));

				return;
			}

			// retrieving the url for the request!
			try
			{
				// For type 0 the body is the registration block; other types give an empty body
				// and a null URL.
				byte[] requestToSend = getContentForHSSRequest(request);
				String hlsRequestUrl = getUrlForHSSRequest(request);

				HSSLog.i("HSSRequestManager", "Sending request " + request.getName() + " to url " + hlsRequestUrl);

				HSSLog.i("HSSRequestManager", "content : ");

				if (requestToSend != null)
				{
					HSSLog.i("HSSRequestManager", new String(requestToSend));
				}

				// The body is encrypted with the salt and hex-encoded; these hex bytes, not the
				// plain body, are both signed and sent.
				byte[] sd = HSSUtils.getHexString(HSSAuthentManager.getInstance().ctrCrypt(requestToSend, salt))
						.getBytes();
				headers.put(HEADER_SIGNATURE, mAuthentManager.hashWithSignature(salt, sd));

				HSSLog.i("HSSRequestManager", "headers are : ");
				for (String key : headers.keySet())
				{
					HSSLog.i("HSSRequestManager", key + " : " + headers.get(key));
				}

				// Keeps the response in memory so the body arrives in onRequestComplete.
				requestSettings.setKeepInMemory(true);

				// flag marking an HSS request, request type stored in bits 32-39
				pendingRequestToken = 0x2000000000000000L;
				// The RequestManager id fills the low 32 bits, which the callbacks match. Example:
				// type 0 and id 17 give 0x2000000000000011, whose low 32 bits equal 17.
				pendingRequestToken = pendingRequestToken
						| requestManager.addRequest(request.getName(), hlsRequestUrl,
								requestToSend == null ? 0 : 1, sd,
								0, requestSettings, true, headers)
						| ((long) request.type) << 32;

			} catch (DeviceIdUnavailableException e)
			{
				e.printStackTrace();

				HSSLog.e("HSSRequestManager", "device id unavailable");
				cancellRequestsWithError(false,
						new ErrorDetails(7, 0, null));
			}
		}
	}

	private String buildUrl(String target)
	{
		// No host yet gives null, which the caller turns into an empty URL.
		if (mCUHostName == null)
			return null;

		// A target that already starts with http is returned unchanged.
		if (target != null && target.startsWith("http"))
			return target;

		// A null or empty target becomes device; when the host already ends with a slash, no
		// second slash is added.
		if (mCUHostName.endsWith("/"))
			return String.format("https://%s%s", mCUHostName, TextUtils.isEmpty(target) ? "device" : target);
		else
			return String.format("https://%s/%s", mCUHostName, TextUtils.isEmpty(target) ? "device" : target);
	}

	protected void processNextServiceRequest()
	{
		synchronized (this)
		{
			if (hasPendingRequest())
				return;

			// The head is only peeked; it stays queued until a successful response polls it or a
			// cancellation clears the queue, so a failed attempt sends the same request again.
			if (!serviceRequestQueue.isEmpty())
			{
				ServiceRequest nextRequest = serviceRequestQueue.peek();

				String url = buildUrl(nextRequest.getTarget());
				if (url == null)
					url = "";

				// has max hss errors been reached?
				if (hssErrorCount >= MAX_HSS_ERRORS)
				{
					HSSLog.e("HSSRequestManager", "too many HSS errors");
					cancellRequestsWithError(false, lastError);
					resetHSSErrorCount();
					return;
				}

				// Checked after the URL is built but before any header work, so a queue at the
				// error limit fails without sending.
				HashMap<String, String> headers = new HashMap<String, String>();

				try
				{
					// Adds the common headers plus the password signature built from the fresh
					// salt.
					addServiceHeaders(headers);
				} catch (DeviceIdUnavailableException e1)
				{
					cancellRequestsWithError(false,
							new ErrorDetails(7, 0, null));
					return;
				}

				// The request's params become HTTP headers, while its headers map below becomes
				// the query string.
				if (nextRequest.getParams() != null)
				{
					headers.putAll(nextRequest.getParams());
				}

				// Untagged requests keep the response in memory; tagged ones do not.
				if (nextRequest.getTag() == null)
				{
					requestSettings.setKeepInMemory(true);
				} else
				{
					requestSettings.setKeepInMemory(false);
				}

				HSSLog.i("HSSRequestManager", "Sending request " + nextRequest.getService() + " to url " + url);

				HSSLog.i("HSSRequestManager", "content : ");

				if (nextRequest.getBody() != null)
				{
					HSSLog.i("HSSRequestManager", new String(nextRequest.getBody()));
				}

				byte[] done = nextRequest.getBody();
				// Stays empty when there are no query parameters, so signing then covers only the
				// body or an empty string.
				String cryptedHeaders = "";
				if (nextRequest.getHeaders() != null)
				{
					StringBuilder params = new StringBuilder();
					for (String name : nextRequest.getHeaders().keySet())
					{
						// Pairs are joined with '&' and URL-encoded. Example: {a=1, b=x y} gives
						// a=1&b=x+y, in HashMap iteration order.
						if (params.length() > 0)
						{
							params.append("&");
						}

						String val = nextRequest.getHeaders().get(name);
						if (val != null)
						{
							params.append(String.format("%s=%s", URLEncoder.encode(name), URLEncoder.encode(val)));
						}
					}

					// Priority 2 sends the query in plain text; any other priority encrypts it
					// with the salt and appends the hex form after '?'.
					if (nextRequest.getPriority() != 2)
					{
						byte[] temp = mAuthentManager.ctrCrypt(params.toString().getBytes(), salt);

						HSSLog.i("HSSRequestManager", "added get params : " + params.toString());

						cryptedHeaders = HSSUtils.getHexString(temp);

						url = url + "?" + cryptedHeaders;
					} else
					{
						url = url + "?" + params.toString();
					}

					HSSLog.i("HSSRequestManager", "url will be : " + url);
				}

				// With an encrypted body, the signature covers the hex query followed by the hex
				// body, in that order, which the receiver has to repeat.
				if (nextRequest.getPriority() != 2 && nextRequest.getBody() != null)
				{
					done = HSSUtils.getHexString(
							(HSSAuthentManager.getInstance().ctrCrypt(nextRequest.getBody(), salt))).getBytes();

					// we have to send headers => sign body + query
					ByteArrayOutputStream baos = new ByteArrayOutputStream(cryptedHeaders.length() + done.length);
					try
					{
						baos.write(cryptedHeaders.getBytes());
						baos.write(done);
					} catch (IOException e)
					{
						e.printStackTrace();
					}

					headers.put(HEADER_SIGNATURE, mAuthentManager.hashWithSignature(salt, baos.toByteArray()));
				} else if (nextRequest.getPriority() != 2)
				{
					// With no body, only the hex query (possibly empty) is signed; priority 2
					// requests carry no signature header at all.
					headers.put(HEADER_SIGNATURE, mAuthentManager.hashWithSignature(salt, cryptedHeaders.getBytes()));
				} else
				{
					// do nothing
				}

				HSSLog.i("HSSRequestManager", "headers are : ");
				for (String key : headers.keySet())
				{
					HSSLog.i("HSSRequestManager", key + " : " + headers.get(key));
				}

				// flag marking a service request; unsigned requests get an extra flag
				pendingRequestToken = 0x1000000000000000L;
				// Priority 2 sends the raw body and sets flag 0x0800000000000000, which
				// onRequestComplete reads to skip decryption. The tag, when present, replaces the
				// service name as the request name.
				pendingRequestToken = pendingRequestToken
						| requestManager.addRequest(
								nextRequest.getTag() == null ? nextRequest.getService() : nextRequest.getTag(), url,
								nextRequest.getBody() == null ? 0
										: 1, nextRequest.getPriority() == 2 ? nextRequest.getBody() : done,
								0, requestSettings, true, headers)
						| (nextRequest.getPriority() == 2 ? 0x800000000000000L : 0);
			}
		}
	}

	protected void cancellRequestsWithError(boolean currentClient, ErrorDetails detail)
	{
		// When true, only the head request is removed and reported; otherwise every queued request
		// is reported and the queue is emptied.
		if (currentClient)
		{
			// we will only send error callback to dequeued service request
			ServiceRequest request = serviceRequestQueue.poll();
			if (request != null)
			{

				// Listeners are copied first so a callback can unregister itself without breaking
				// this loop.
				ArrayList<HSSRequestListener> listeners = new ArrayList<HSSRequestListener>(this.listeners.values());
				for (HSSRequestListener listener : listeners)
				{
					listener.onHSSRequestError(request.getType(), ErrorDetails.toListenerCode(detail));
				}

				ArrayList<HSSRequestListener2> listeners2 = new ArrayList<HSSRequestListener2>(this.listeners2.values());
				for (HSSRequestListener2 listener : listeners2)
				{
					listener.onHSSRequestError(request.getType(), ErrorDetails.toListenerCode(detail), lastResponse, lastUrl,
							lastStatusCode, lastHeaders, lastRequest);
				}
			}
		} else
		{
			ArrayList<HSSRequestListener> listeners = new ArrayList<HSSRequestListener>(this.listeners.values());
			ArrayList<HSSRequestListener2> listeners2 = new ArrayList<HSSRequestListener2>(this.listeners2.values());

			for (ServiceRequest r : serviceRequestQueue)
			{
				for (HSSRequestListener listener : listeners)
				{
					listener.onHSSRequestError(r.getType(), ErrorDetails.toListenerCode(detail));
				}

				for (HSSRequestListener2 listener : listeners2)
				{
					listener.onHSSRequestError(r.getType(), ErrorDetails.toListenerCode(detail), lastResponse, lastUrl,
							lastStatusCode, lastHeaders, lastRequest);
				}
			}

			// Cleared only after every queued request has been reported to every listener.
			serviceRequestQueue.clear();
		}
	}

	protected synchronized String getUrlForHSSRequest(HSSRequest request)
	{
		// Only type 0 has a URL, the HSS URL with /device appended; other types give null.
		if (request.type == 0)
		{
			return agent.getHssUrl() + "/device";
		}

		return null;
	}

	protected synchronized byte[] getContentForHSSRequest(HSSRequest request) throws DeviceIdUnavailableException
	{
		// only the registration request has a body
		if (request.type == 0)
		{
			// Builds "Name: value" lines separated by newlines, with no newline after the last;
			// getDeviceId may throw, which aborts the send.
			StringBuffer body = new StringBuffer();
			String out = "";
			out = "X-Lgy-Hss-Device-Id: " + mAuthentManager.getDeviceId();
			body.append(out);
			body.append('\n');
			out = "X-Lgy-Hss-Initial: " + firstTime;
			body.append(out);
			body.append('\n');
			out = "X-Lgy-Hss-Rom-Id: " + mAuthentManager.getUserAgent();
			body.append(out);
			body.append('\n');
			body.append("X-Lgy-Hss-Version: " + 4);
			body.append('\n');
			body.append("X-Lgy-Hss-Sdk-Version: 4.9.14(cc9e1aa)");

			return body.toString().getBytes();
		}

		// Non-registration types send an empty body.
		return "".getBytes();
	}

	/**
	 * adds the headers common to HSS and service requests and refreshes the salt
	 * 
	 * @param headers
	 * @throws DeviceIdUnavailableException
	 */
	private void addCommonHeaders(HashMap<String, String> headers) throws DeviceIdUnavailableException
	{
		// The language header joins language and country with an underscore, for example en_US.
		headers.put(HEADER_LANG, Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
		headers.put(HEADER_ACCEPT_ENCODING, ENCODING_GZIP);
		headers.put("X-Lgy-Hss-A", mAuthentManager.getEuuid());
		headers.put(HEADER_AID, mAuthentManager.getAid());
		headers.put(HEADER_SERVICE_ID, agent.getHssServiceId());
		headers.put("X-Lgy-Hss-Sdk-Version", "4.9.14(cc9e1aa)");

		// Every header build overwrites the shared salt, so it must run just before the encryption
		// and signing that use it.
		salt = mAuthentManager.getTimestamp();
		headers.put(HEADER_SALT, salt);

	}

	protected synchronized HashMap<String, String> addHSSHeaders(HSSRequest request, HashMap<String, String> headers)
			throws DeviceIdUnavailableException
	{
		addCommonHeaders(headers);

		// Only registration requests carry the request name header.
		if (request.type == 0)
		{
			headers.put(HEADER_REQUEST_NAME, request.getName());
		}

		return headers;
	}

	protected void addServiceHeaders(HashMap<String, String> headers) throws DeviceIdUnavailableException
	{
		addCommonHeaders(headers);
		// Uses the salt that addCommonHeaders has just set, so the order of these two calls
		// matters.
		headers.put(HEADER_PASSWORD, mAuthentManager.buildSignature(salt));

	}

	protected HSSRequest getNextAuthentRequest()
	{
		// Registration is needed when either the nonce or the host is missing; otherwise null
		// tells the caller to go on with the queue.
		if (!mAuthentManager.hasNonce() || TextUtils.isEmpty(mCUHostName))
			return new HSSRequest(0);

		return null;
	}

	protected ErrorDetails processHeaders(Header[] headers, byte[] body)
	{
		// Returns the error derived from the status header, or type 8 when no status header was
		// seen.
		ErrorDetails notify = null;
		boolean hasStatus = false;

		if (headers != null)
		{
			try
			{
				for (Header header : headers)
				{

					// The nonce, token and secure date headers are stored as side effects while
					// the loop runs.
					if (header.getName().equalsIgnoreCase(HEADER_NONCE))
					{
						mAuthentManager.storeNonce(header.getValue());
					} else if (header.getName().equalsIgnoreCase(HEADER_STATUS))
					{
						// Parsed as a decimal long; a parse failure jumps to the catch, skipping
						// the remaining headers and leaving hasStatus false.
						notify = processResponseStatus(Long.valueOf(header.getValue()));
						hasStatus = true;
					}

					else if (header.getName().equalsIgnoreCase(HEADER_DATE))
					{

						clockManager.setSecureDateFromHSS(header.getValue());
					} else if (header.getName().equalsIgnoreCase(HEADER_I))
					{
						mAuthentManager.storeToken(header.getValue());
					}
				}

			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// A missing status gives type 8, which onRequestComplete does not count as a failure for
		// service requests but does for HSS requests.
		if (!hasStatus)
		{
			notify = new ErrorDetails(8, -1,
					"No response status");
		}

		return notify;
	}

	protected ErrorDetails processResponseStatus(long responseStatus)
	{
		// here, depending on X-Lgy-Hss-Status
		// we know what type of answer we received

		if (((responseStatus >>> 31) & 1l) == 1)
		{
			// Bit 31 marks a fatal status: the queue is cancelled in each sub-case, and only this
			// branch sets HSSUpdate status 1, which then blocks launchRequestQueue.
			ErrorDetails result = null;

			// Bit 30 takes precedence over bit 29. Example: 0xC0000000 leads to the update case
			// and not the security case.
			if (((responseStatus >>> 30) & 1) == 1)
			{
				// the user needs to choose an updateScheduled method
				// -> notify the app and cancel ongoing requests
				result = new ErrorDetails(1, 0, null);
				cancellRequestsWithError(false, result);
				pendingUpdate = new HSSUpdate(1);
				scheduleUpdateRequest();
			} else if (((responseStatus >>> 29) & 1) == 1)
			{
				result = new ErrorDetails(2, 0, null);
				cancellRequestsWithError(false, result);
				scheduleSecurityRequest();
			} else
			{
				// Otherwise the low 16 bits become the code. Example: 0x80000005 gives
				// ErrorDetails(4, 5).
				result = new ErrorDetails(4, (int) (responseStatus & 0xffff),
						null);
				cancellRequestsWithError(false, result);
			}

			return result;
		}

		// Without bit 31, bits 30, 29 and 28 are independent flags, and more than one can be set
		// at once; then the low 16 bits are still evaluated.
		if (((responseStatus >>> 30) & 1) == 1)
		{
			// the user needs to choose an updateScheduled method
			// -> notify the app and cancel ongoing requests
			pendingUpdate = new HSSUpdate(0);
			scheduleUpdateRequest();
		}

		// Only raises a flag; it does not post a launch.
		if (((responseStatus >>> 29) & 1) == 1)
		{
			scheduleSecurityRequest();
		}

		ErrorDetails result = null;
		// check if activation is needed
		if (((responseStatus >>> 28) & 1) == 1)
		{
			// launch activation
			scheduleActivationRequest();
			result = new ErrorDetails(5, 0, "activation required");
		}

		// Example: 0x10000003 schedules activation, clears the nonce for code 3, and returns the
		// activation error, because result is already non-null.
		int status = (int) (responseStatus & 0xffff);

		switch (status)
		{
		case 0:
			// 0 OK
			break;

		case STATUS_AUTHENTICATION_FAILED:
			// 3 Authentication failed
			mAuthentManager.clearNonce();
			break;

		case STATUS_AUTHENTICATION_UNKNOWN:
			// 2 Authentication unknown
			mAuthentManager.clearNonce();
			break;

		case STATUS_ERROR_UNKNOWN:
			// 1 Error unknown
			break;

		// Codes 6 and 8 push the error count above MAX_HSS_ERRORS, so the next launch cancels the
		// queue immediately.
		case STATUS_GEOLOC_ERROR:
			// 0x06
			result = new ErrorDetails(3, 0, null);
			hssErrorCount = MAX_HSS_ERRORS + 1;
			break;

		case STATUS_REQ_SIGNATURE_ERROR:
			// 7 request signature error
			result = new ErrorDetails(10, 0, null);
			break;

		case STATUS_APP_SIGNATURE_ERROR:
			// 8 app signature refused by the server
			result = new ErrorDetails(11, 0, null);
			hssErrorCount = MAX_HSS_ERRORS + 1;
			securityManager.forwardSecurityEvent(
					12, "Server refused the app", null);
			break;

		case STATUS_IDENTIFICATION_FAILED:
			// 5 Identification failed
			result = new ErrorDetails(12, 1, null);
			break;

		case STATUS_IDENTIFICATION_UNKNOWN:
			// 4 Identification unknown
			result = new ErrorDetails(12, 0, null);
			break;
		}

		// Any code that is non-zero and unlisted (for example 9) falls back to ErrorDetails(4,
		// code); code 1 is handled the same way.
		if (status != 0)
		{
			if (result == null)
				result = new ErrorDetails(4, status, null);
		}

		return result;
	}

	private boolean parseHostnameFromResponse(byte[] response)
	{

		try
		{
			// Reads "Name: value" lines until the first empty line or the end of input.
			BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(response)));

			while (true)
			{
				String line = reader.readLine();
				if (TextUtils.isEmpty(line))
					break;
				int sep = line.indexOf(':');
				// The value starts two characters after the colon, to skip ": ", and must be
				// non-empty. Example: "Hostname: abc" has sep 8, so val is "abc".
				if (sep >= 0 && sep + 2 < line.length())
				{
					String hname = line.substring(0, sep);
					// Any read failure falls to the empty catch and returns false, leaving
					// mCUHostName unchanged.
					String val = line.substring(sep + 2);
					if (hname.equalsIgnoreCase("Hostname") && val != null && val.length() > 0)
					{
						mCUHostName = val;
						Log.d("HSSRequestManager", "Found hostname : " + mCUHostName);
						return true;
					}
				}
			}
		} catch (Exception e)
		{
		}

		return false;
	}

	private HashMap<String, String> headersToMap(Header[] headers)
	{
		// Headers with the same name overwrite each other, so the last one wins; the keys keep the
		// server's case.
		HashMap<String, String> map = new HashMap<String, String>();

		if (headers == null)
			return map;

		for (Header h : headers)
		{
			map.put(h.getName(), h.getValue());
		}

		return map;
	}

	protected ErrorDetails processHSSRequest(HSSRequest request, byte[] content, Header[] headers, Request originalRequest)
	{
		ErrorDetails result = null;

		SAXParserFactory.newInstance();

		try
		{
			// Only type 0 is handled; other types return null, which counts as success.
			if (request.type == 0)
			{
				// A host name in the decrypted body completes registration; firstTime is cleared
				// and persisted together with the new host.
				if (parseHostnameFromResponse(content))
				{
					if (firstTime)
						firstTime = false;

					savePreferences();
				} else
				{
					result = new ErrorDetails(4, 0,
							"No Hostname received from proxy");
				}

			}

		} catch (Exception e)
		{
			e.printStackTrace();
			// An exception during a registration drops both the host and the nonce, so the next
			// launch registers again.
			result = new ErrorDetails(6, 0, e.getMessage());

			if (request.type == 0)
			{
				mCUHostName = null;
				mAuthentManager.clearNonce();
			}
		}

		return result;
	}

	public void clearCookies()
	{
		// Clears the cookie store and persists the now-empty state.
		requestSettings.getCookieStore().clear();
		requestSettings.saveCookies();
	}

	@Override
	public void onRequestComplete(int requestID, byte[] content, String sourceCacheUrl, Header[] headers,
			Request originalRequest)
	{
		// if it is our request
		if ((pendingRequestToken & 0xffffffffl) == requestID)
		{
			// The low 32 bits of the token must equal requestID, so callbacks for requests this
			// manager did not send are ignored.
			HSSLog.d("HSSRequestManager", "new hss request received with content :\n");

			// The response details are kept for HSSRequestListener2 callbacks, including error
			// callbacks fired later by cancellations.
			lastResponse = content;
			lastHeaders = headersToMap(headers);
			lastRequest = originalRequest;
			lastUrl = originalRequest.getUrl();
			lastError = null;
			lastStatusCode = 200;

			// The body is treated as hex and decrypted with the salt from when the request was
			// sent, unless the unencrypted flag is set; lastResponse then holds the plain text.
			if (content != null && (pendingRequestToken & 0x800000000000000L) == 0)
			{
				byte[] encryptedContent = HSSUtils.parseHexString(new String(content));
				content = mAuthentManager.ctrCrypt(encryptedContent, salt);
				if (content != null)
				{
					try
					{
						HSSLog.d("HSSRequestManager", "" + new String(content));
					} catch (Exception e)
					{
					}
				}

				lastResponse = content;
			}

			if (headers != null)
			{
				HSSLog.i("HSSRequestManager", "headers for this request were :");
				for (Header header : headers)
				{
					HSSLog.i("HSSRequestManager", "nname : " + header.getName() + " : " + header.getValue());
				}
			}

			// The status header is processed before anything else, and its side effects, such as
			// cancellations and the nonce, happen even when an error is returned.
			ErrorDetails errors = processHeaders(headers, content);
			HSSRequest hssRequest = null;

			// Bit 61 marks a registration request; the type is taken back from bits 32 to 39, so
			// 0x0000000500000000 gives type 5.
			if ((pendingRequestToken & 0x2000000000000000L) == 0x2000000000000000L)
			{
				HSSLog.i("HSSRequestManager", "this was a HSS request");
				hssRequest = new HSSRequest((int) ((pendingRequestToken & (0xffl << 32)) >>> 32));

				if (errors == null)
				{
					// the headers seems okay
					errors = processHSSRequest(hssRequest, content, headers, originalRequest);
				}

				if (errors != null)
				{
					lastError = errors;
					increaseHSSErrorCount();
				}

				// reset the pendingRequestToken to cancel ongoing requests
				pendingRequestToken = -1;
				postLaunchRequest();
			} else
			{
				HSSLog.i("HSSRequestManager", "this was a service request");

				// The token is released but the head is neither polled nor reported; it is sent
				// again after 500 ms.
				if (updateScheduled && pendingUpdate == null)
				{
					pendingRequestToken = -1;
					HSSLog.i("HSSRequestManager", "should send update, try again");
					postLaunchRequestDelayed();
					return;
				}

				// A missing status (type 8) still counts as success here; any other error leaves
				// the request queued for a retry and adds to the error count.
				boolean errorHSS = errors != null && errors.type != 8;
				ArrayList<HSSRequestListener> listeners = new ArrayList<HSSRequestListener>(this.listeners.values());
				ArrayList<HSSRequestListener2> listeners2 = new ArrayList<HSSRequestListener2>(this.listeners2.values());

				if (errorHSS)
				{
					HSSLog.i("HSSRequestManager", "service request failed: " + errors);
					lastError = errors;
					increaseHSSErrorCount();
				} else
				{
					HSSLog.i("HSSRequestManager", "service request succeeded");
					// update service
					resetHSSErrorCount();

					// Success removes the head, which is the request that was just sent, because
					// processNextServiceRequest only peeks.
					ServiceRequest completedRequest = serviceRequestQueue.poll();

					if (completedRequest == null)
						return;

					for (HSSRequestListener listener : listeners)
					{
						// A listener exception is swallowed, so one failing listener does not stop
						// the others.
						try
						{
							listener.onHSSRequestComplete(completedRequest.getType(), lastResponse,
									completedRequest.getTag());

						} catch (Exception e)
						{
						}
					}

					for (HSSRequestListener2 listener : listeners2)
					{
						try
						{
							listener.onHSSRequestComplete(completedRequest.getType(), lastResponse,
									completedRequest.getTag(), lastUrl, lastHeaders, lastRequest);
						} catch (Exception e)
						{
						}
					}
				}

				// The token is released before the next launch is posted, so the launch can send.
				pendingRequestToken = -1;

				// process it :
				postLaunchRequest();
			}
		}
	}

	@Override
	public void onRequestError(int requestID, RequestErrors error, String error_message, byte[] content,
			Header[] headers, Request originalRequest)
	{
		// if it is our request
		if ((pendingRequestToken & 0xffffffffl) == requestID)
		{
			// Same id filter and bookkeeping as onRequestComplete, except that the status code
			// comes from the request.
			lastResponse = content;
			lastHeaders = headersToMap(headers);
			lastRequest = originalRequest;
			lastUrl = originalRequest.getUrl();
			lastError = null;
			lastStatusCode = originalRequest.getStatusCode();

			HSSLog.w("HSSRequestManager", "new hss request received, but in error :\n");



			// The body is hex-decoded and decrypted as in onRequestComplete, and lastResponse is
			// replaced only when decryption gives a result.
			if (content != null)
			{
				byte[] encryptedContent = HSSUtils.parseHexString(new String(content));
				content = mAuthentManager.ctrCrypt(encryptedContent, salt);
				if (content != null)
				{
					try
					{
						HSSLog.d("HSSRequestManager", "" + new String(content));
						lastResponse = content;
					} catch (Exception e)
					{
					}
				}
			}

			if (headers != null)
			{
				HSSLog.i("HSSRequestManager", "headers for this request were :");
				for (Header header : headers)
				{
					HSSLog.i("HSSRequestManager", "nname : " + header.getName() + " : " + header.getValue());
				}

				// The returned error is discarded, but the side effects remain: nonce, token, date
				// and status-driven cancellations.
				processHeaders(headers, content);

			}

			ErrorDetails result = null;

			// For a failed registration, authentication is posted again, and the error count stops
			// the retries at MAX_HSS_ERRORS.
			if ((pendingRequestToken & 0x2000000000000000L) == 0x2000000000000000L)
			{
				HSSLog.i("HSSRequestManager", "this was a HSS request - error");
				HSSRequest hssRequest = new HSSRequest((int) ((pendingRequestToken & (0xffl << 32)) >>> 32));

				// The error carries the ordinal of the RequestErrors value as its code.
				increaseHSSErrorCount();
				pendingRequestToken = -1;
				result = new ErrorDetails(0, error.ordinal(), error_message);
				lastError = result;

				postAuthenticationProcedure();
			} else
			{
				// The head stays queued; the next launch sends it again or, at the error limit,
				// cancels it.
				ServiceRequest request = serviceRequestQueue.peek();

				pendingRequestToken = -1;

				HSSLog.i("HSSRequestManager", "this was a service request in error");

				// An error body that still names a host keeps the current host and nonce;
				// otherwise both are cleared, so the next launch registers before retrying.
				if (content != null)
				{
					if (!parseHostnameFromResponse(content))
					{
						// if the content was not retreived, consider the server is in fault
						mCUHostName = null;
						mAuthentManager.clearNonce();
					}
				} else
				{
					mCUHostName = null;
					mAuthentManager.clearNonce();
				}

				result = new ErrorDetails(0, error.ordinal(), error_message);
				lastError = result;

				// Counts toward MAX_HSS_ERRORS, so three failures in a row cancel the queue with
				// this error.
				increaseHSSErrorCount();

				postLaunchRequest();
			}

		}
	}

	@Override
	public void onRequestStarted(int requestID, String requestURLOrName)
	{
		// nothing to do
	}

}
