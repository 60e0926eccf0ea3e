/*
 * Turns high-level calls (catalog, token, heartbeat, device register/activate/deactivate, and data
 * file operations) into string parameter maps queued on the shared HSSRequestManager, then routes
 * that manager's completion and error callbacks back to registered HSSServiceListener objects.
 * Each request method builds its parameters, gets a numeric id from addServiceRequest and
 * remembers it. The id goes either into a single-flight id field or into a map from id to context,
 * such as the content id or the start time. The inner ServiceRequestListener matches each finished
 * id against those records, clears the record and hands the raw bytes to a parser that splits them
 * into lines and notifies every listener. When no request manager can be obtained, the catalog,
 * token, heartbeat and device calls report an error to listeners at once, while the data calls
 * just return.
 */
package com.cytavex.hss;

import android.text.TextUtils;

import com.cytavex.hss.data.HSSError;
import com.cytavex.hss.data.Movie;
import com.cytavex.hss.exceptions.DeviceIdUnavailableException;
import com.cytavex.hss.listeners.HSSRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

public class HSSServiceManager
{
	/**
	 * Lazily created by getInstance; the constructor is private, so this is the only instance
	 * callers can obtain.
	 */
	private static HSSServiceManager instance = null;

	/**
	 * Result codes as reported to listeners: handlers parse them from a first response line of the
	 * form E<number>, so "E110" yields 110, the value of CODE_DEVICE_NEED_RIGHT_ACCESS_SERVICE,
	 * while a first line without the E prefix yields 0, CODE_SUCCESS.
	 */
	public static final int CODE_SUCCESS = 0;
	public static final int CODE_GEOBLOCKED = 9;
	public static final int CODE_DEVICE_NEED_RIGHT_ACCESS_SERVICE = 110;
	public static final int CODE_DEVICE_NEED_RIGHT_LIVE_STREAM = 111;
	
	/**
	 * Device type strings; registerDeviceForUser forwards its deviceType argument as the
	 * device-type parameter whenever it is non-empty.
	 */
	public static final String DEVICE_TYPE_PHONE_TAB = "PHONE_TAB";
	public static final String DEVICE_TYPE_CONSOLE = "CONSOLE";
	public static final String DEVICE_TYPE_CONNECTED_TV = "CONNECTED_TV";

	/**
	 * Returns the HSSServiceManager singleton, creating it on first use.
	 * 
	 * @return the HSSServiceManager singleton
	 */
	public static HSSServiceManager getInstance()
	{
		if(instance == null)
			instance = new HSSServiceManager();
		
		return instance;
	}
	
	/**
	 * Stays null if HSSRequestManager.getInstance returned null during construction;
	 * ensureRequestManager then retries the lookup on every request call.
	 */
	private HSSRequestManager requestManager = null;
	
	// running requests
	private HashMap<Integer, String> tokenRequests = new HashMap<Integer, String>();
	/**
	 * Maps a heartbeat request id to System.currentTimeMillis at send time, as tokenRequests maps
	 * a token request id to its content id. Several token and heartbeat requests may be in flight
	 * at once, and each map is guarded by synchronizing on the map itself.
	 */
	private HashMap<Integer, Long> heartBeatRequests = new HashMap<Integer, Long>();
	
	// running data requests
	private HashMap<Integer, Object[]> dataListRequests = new HashMap<Integer, Object[]>();
	/**
	 * Map a data request id to its path, filled under the map's own lock when the request is
	 * queued; list requests keep path, offset and limit together as an Object array.
	 */
	private HashMap<Integer, String> dataAppendRequests = new HashMap<Integer, String>();
	private HashMap<Integer, String> dataReadRequests = new HashMap<Integer, String>();
	private HashMap<Integer, String> dataWriteRequests = new HashMap<Integer, String>();
	private HashMap<Integer, String> dataUnlinkRequests = new HashMap<Integer, String>();
	
	// registered listeners
	private HashMap<HSSServiceListener, HSSServiceListener> listeners = new HashMap<HSSServiceListener, HSSServiceListener>();
	/**
	 * Listener registries keyed by the listener itself, so they act as sets: registering the same
	 * object twice keeps one entry and yields one notification per event.
	 */
	private HashMap<HSSServiceDataListener, HSSServiceDataListener> dataListeners = new HashMap<HSSServiceDataListener, HSSServiceDataListener>();
	
	// Requests listener
	private ServiceRequestListener requestListener = new ServiceRequestListener();

	// running request ids
	private int registerDeviceRequestId = -1;
	/**
	 * Single-flight request ids, where -1 means none of that kind is running. The entry points
	 * refuse a second request while the id is non-negative, and ServiceRequestListener resets the
	 * id to -1 before notifying listeners, so a listener may start the next request from inside
	 * its callback.
	 */
	private int catalogRequestId = -1;
	private int activateDeviceRequestId = -1;
	/**
	 * Right sent with the current activate request, because the response does not carry it; it is
	 * passed back with every outcome and keeps its value until the next activate call overwrites
	 * it.
	 */
	private String activatedRight = null;
	private int deactivateDeviceRequestId = -1;
	/**
	 * Right of the current deactivate request, kept for the same reason and in the same way as
	 * activatedRight.
	 */
	private String deactivatedRight = null;
	private int deactivateAndActivateRequestId = -1;
	/**
	 * Right of the current release-and-acquire request, handed back with each of its outcomes.
	 */
	private String deactivateAndActivateRight = null;

	/**
	 * Private so instances come only from getInstance.
	 */
	private HSSServiceManager()
	{
		requestManager = HSSRequestManager.getInstance();
		// Registers requestListener only when the manager exists; otherwise ensureRequestManager
		// registers it later, so registration happens at most once since the field never returns
		// to null.
		if(requestManager != null)
			requestManager.registerListener(requestListener);
	}
	
	/**
	 * Returns true when a request manager is held, fetching it and registering requestListener on
	 * the first successful lookup; false means getInstance still returned null and nothing was
	 * queued.
	 */
	private boolean ensureRequestManager()
	{
		if(requestManager == null)
		{
			requestManager = HSSRequestManager.getInstance();
			if(requestManager == null)
				return false;
			else
				requestManager.registerListener(requestListener);
		}
		
		return true;
	}

	/**
	 * Register a HSSServiceListener to receive service calls events
	 * 
	 * @param listener The HSSServiceListener to register
	 */
	public void registerListener(HSSServiceListener listener)
	{
		// Putting an already registered listener replaces the entry with itself, so the registry
		// size stays the same.
		listeners.put(listener, listener);
	}

	/**
	 * Remove a HSSServiceListener to stop receiving service calls events
	 * 
	 * @param listener The HSSServiceListener to remove
	 */
	public void unregisterListener(HSSServiceListener listener)
	{
		// Removing a listener that was never registered has no effect.
		listeners.remove(listener);
	}
	
	/**
	 * Register a HSSServiceDataListener to receive HSS data calls events
	 * 
	 * @param listener The HSSServiceDataListener to register 
	 */
	public void registerDataListener(HSSServiceDataListener listener)
	{
		dataListeners.put(listener, listener);
	}

	/**
	 * Remove a HSSServiceDataListener to stop receiving HSS data calls events
	 * 
	 * @param listener The HSSServiceDataListener to remove
	 */
	public void unregisterDataListener(HSSServiceDataListener listener)
	{
		dataListeners.remove(listener);
	}
	
	/**
	 * Get the list files and directories for a given path on the HSS server.
	 * 
	 * @param path The path to list
	 * @param offset The starting offset of the first item to retrieve. Starts with 0.
	 * @param limit The maximum number of item to retrieve. Set to -1 to return all items.
	 * 
	 * @see #registerDataListener(HSSServiceDataListener)
	 * @see #unregisterDataListener(HSSServiceDataListener)
	 */
	public void dataListForPath(String path, int offset, int limit)
	{
		// A null path fails with IllegalArgumentException before the manager check; if the manager
		// is unavailable afterwards, the call returns with no listener callback at all.
		if(path == null)
			throw new IllegalArgumentException();
		
		HashMap<String, String> params = new HashMap<String, String>();
		// The e, m and x entries select the operation on the play/tsr endpoint; offset and limit
		// travel as decimal strings, for example a limit of -1 is sent as "-1".
		params.put("e", "data");
		params.put("m", "data");
		params.put("x", "list");
		params.put("offset", String.valueOf(offset));
		params.put("limit", String.valueOf(limit));
		params.put("path", path);
		
		if(!ensureRequestManager())
			return;
		
		// Queuing and recording happen under the map's lock, so code that also locks this map sees
		// the id together with its context.
		synchronized (dataListRequests) {
			int id = requestManager.addServiceRequest("data_list", "play/tsr", null, params, null, null);
			dataListRequests.put(id, new Object[]{ path,  offset, limit });
		}
	}
	
	/**
	 * Get the list files and directories for a given path on the HSS server.
	 * 
	 * @param path the path to list
	 * 
	 * @see #dataListForPath(String, int, int)
	 */
	public void dataListForPath(String path)
	{
		// Defaults to the whole listing: offset 0 and limit -1.
		dataListForPath(path, 0, -1);
	}
	
	
	/**
	 * Delete a file on the HSS server.
	 * 
	 * @param path The path of the file to delete
	 * 
	 * @see #registerDataListener(HSSServiceDataListener)
	 * @see #unregisterDataListener(HSSServiceDataListener)
	 */
	public void dataUnlink(String path)
	{
		// Same pattern as the list call, recording only the path per request id.
		if(path == null)
			throw new IllegalArgumentException();
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("e", "data");
		params.put("m", "data");
		params.put("x", "unlink");
		// Unlike the list request, the unlink, get, put and append requests also send format=text.
		params.put("format", "text");
		params.put("path", path);
		
		if(!ensureRequestManager())
			return;
		
		synchronized (dataUnlinkRequests) {
			int id = requestManager.addServiceRequest("data_unlink", "play/tsr", null, params, null, null);
			dataUnlinkRequests.put(id, path);
		}
	}
	
	
	/**
	 * Read a file on the HSS server.
	 * 
	 * @param path The path of the file to be read
	 * 
	 * @see #registerDataListener(HSSServiceDataListener)
	 * @see #unregisterDataListener(HSSServiceDataListener)
	 */
	public void dataRead(String path)
	{
		// Reads a file through the get operation; the request carries no body.
		if(path == null)
			throw new IllegalArgumentException();
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("e", "data");
		params.put("m", "data");
		params.put("x", "get");
		params.put("format", "text");
		params.put("path", path);
		
		if(!ensureRequestManager())
			return;
		
		synchronized (dataReadRequests) {
			int id = requestManager.addServiceRequest("data_read", "play/tsr", null, params, null, null);
			dataReadRequests.put(id, path);
		}
	}
	
	/**
	 * Write a file on the HSS server.
	 * 
	 * @param path The path of the file to be write
	 * @param content The content of the file
	 * 
	 * @see #registerDataListener(HSSServiceDataListener)
	 * @see #unregisterDataListener(HSSServiceDataListener)
	 */
	public void dataWrite(String path, String content)
	{
		// Both path and content are required; either being null throws before any request is
		// built.
		if(path == null || content == null)
			throw new IllegalArgumentException();
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("e", "data");
		params.put("m", "data");
		params.put("x", "put");
		params.put("format", "text");
		params.put("path", path);

		if(!ensureRequestManager())
			return;
		
		synchronized (dataWriteRequests) {
			// The content travels as the request body, encoded by String.getBytes with the
			// platform default charset, while the path stays a parameter.
			int id = requestManager.addServiceRequest("data_write", "play/tsr", content.getBytes(), params, null, null);
			dataWriteRequests.put(id, path);
		}
	}
	
	/**
	 * Append content to a file on the HSS server.
	 * 
	 * @param path The path of the file to append
	 * @param content The content to append
	 * 
	 * @see #registerDataListener(HSSServiceDataListener)
	 * @see #unregisterDataListener(HSSServiceDataListener)
	 */
	public void dataAppend(String path, String content)
	{
		// Same as dataWrite except that x is append, so the body is added to the file instead of
		// replacing it.
		if(path == null || content == null)
			throw new IllegalArgumentException();
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("e", "data");
		params.put("m", "data");
		params.put("x", "append");
		params.put("format", "text");
		params.put("path", path);

		if(!ensureRequestManager())
			return;
		
		synchronized (dataAppendRequests) {
			int id = requestManager.addServiceRequest("data_append", "play/tsr", content.getBytes(), params, null, null);
			dataAppendRequests.put(id, path);
		}
	}
	
	/**
	 * Get content list from the HSS server.<br>
	 * Returned server response is parsed and passed to the <code>onCatalogReceived</code> method of<br>
	 * the and HSSServiceListener's which are registered with<br>
	 * {@link #registerListener(HSSServiceListener)}<br>
	 */
	public void getCatalog()
	{
		// Only one catalog request runs at a time; a call while one is pending returns silently,
		// and the pending request's result still reaches every registered listener.
		if(catalogRequestId >= 0)
			return;
		
		if(!ensureRequestManager())
		{
			// Listeners are copied to a list first, so a callback may register or unregister
			// listeners without disturbing this loop.
			ArrayList<HSSServiceListener> listenersList = new ArrayList<HSSServiceListener>(listeners.values());
			for(HSSServiceListener listener : listenersList)
			{
				listener.onCatalogReceived(null, new HSSError(8, 0, "HSSRequestManager not available"));
			}
		}
		else
		{
		
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("e", "play");
			params.put("m", "catalog");
		
			// The stored id is how ServiceRequestListener recognizes this response; it is reset to
			// -1 when the response or an error for it arrives.
			catalogRequestId = requestManager.addServiceRequest("catalog", "play/tsr", null, params, null, null);
		}
	}

	/**
	 * Request a new token for the given content.<br>
	 * Returned server response is parsed and passed to the <code>onHSSTokenReceived</code> method of<br>
	 * the and HSSServiceListener's which are registered with<br>
	 * {@link #registerListener(HSSServiceListener)}<br>
	 * <br>
	 * @param contentID The content ID used to fetch content list from the HSS server
	 * @param p The profile to apply
	 * @param userFirst User first name (optional)
	 * @param userLast User last name (optional)
	 * @param userEmail User email (optional)
	 * @param userCompanyName User company name (optional)
	 * @param extraData additional optional data to send to the server
	 * 
	 * @see HSSServiceListener#onHSSTokenReceived(String, String, HSSError)
	 */
	public void getTokenForContent(String contentID, String p, String userFirst, String userLast, String userEmail, String userCompanyName, HashMap<String, String>extraData)
	{
		// Token requests are not single-flight: each call queues its own request and records its
		// content id, so each result is delivered with the content id it was asked for.
		if(!ensureRequestManager())
		{
			ArrayList<HSSServiceListener> listenersList = new ArrayList<HSSServiceListener>(listeners.values());
			for(HSSServiceListener listener : listenersList)
			{
				listener.onHSSTokenReceived(contentID, null, new HSSError(8, 0, "HSSRequestManager not available"));
			}
		}
		else
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("e", "play");
			params.put("m", "token");
			params.put("c", contentID);
			
			// Optional fields are sent only when non-empty; TextUtils.isEmpty treats null and ""
			// alike, so either leaves the key out.
			if(!TextUtils.isEmpty(p))
				params.put("p", p);
			
			if(!TextUtils.isEmpty(userFirst))
				params.put("user,name,first", userFirst);
	
			if(!TextUtils.isEmpty(userLast))
				params.put("user,name,last", userLast);
	
			if(!TextUtils.isEmpty(userEmail))
				params.put("email", userEmail);
	
			if(!TextUtils.isEmpty(userCompanyName))
				params.put("company", userCompanyName);
			
			// Extra entries are copied last and override any key set above; for example extraData
			// {"p":"x"} replaces the value given as p.
			if(extraData != null)
			{
				for(String key : extraData.keySet())
				{
					params.put(key, extraData.get(key));
				}
			}
			
			// Queued and recorded under the map's lock, matching the lock taken when
			// ServiceRequestListener removes the entry.
			synchronized (tokenRequests) {
				int id = requestManager.addServiceRequest("token", "play/tsr", null, params, null, null);
				tokenRequests.put(id, contentID);
			}
		}
	}

	/**
	 * Do a TSR heartbeat on the HSS server.<br>
	 * Returned server response is parsed and passed to the <code>onHeartBitComplete</code> method of<br>
	 * the and HSSServiceListener's which are registered with<br>
	 * {@link #registerListener(HSSServiceListener)}<br>
	 * <br>
	 * @param uiqN The ID of the user to make the heartbeat for
	 * @param right The right ID to make the heartbeat for
	 * 
	 * @return the time stamp of the heartbeat operation start.
	 * 
	 * @see #doHeartBeat(String, String, String)
	 * @see HSSServiceListener#onHeartBitComplete(long, int, HSSError, String)
	 */
	public long doHeartBeat(String uiqN, String right)
	{
		// Passes a null userAgent, so the device euuid from HSSAuthentManager is sent as device-a.
		return doHeartBeat(uiqN, right, null);
	}
	
	
	/**
	 * Do a TSR heartbeat on the HSS server.<br>
	 * Returned server response is parsed and passed to the <code>onHeartBitComplete</code> method of<br>
	 * the and HSSServiceListener's which are registered with<br>
	 * {@link #registerListener(HSSServiceListener)}<br>
	 * <br>
	 * @param uiqN The ID of the user to make the heartbeat for
	 * @param right The right ID to make the heartbeat for
	 * @param userAgent The userAgent sent tot the HSS server. If null HSSAuthentManager.getEuuid() is used.
	 * 
	 * @return the time stamp of the heartbeat operation start, or -1 if the request manager is not available.
	 * 
	 * @see HSSServiceListener#onHeartBitComplete(long, int, HSSError, String)
	 */
	public long doHeartBeat(String uiqN, String right, String userAgent)
	{
		// With no manager, listeners get timestamp 0 and code -1, and the caller gets -1 instead
		// of a start time.
		if(!ensureRequestManager())
		{
			ArrayList<HSSServiceListener> listenersList = new ArrayList<HSSServiceListener>(listeners.values());
			for(HSSServiceListener listener : listenersList)
			{
				listener.onHeartBitComplete(0, -1, new HSSError(8, 0, "HSSRequestManager not available"), null);
			}

			return -1;
		}
		else
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("e", "redline");
			params.put("m", "heartbeat-right");
	
			try {
				// Without an explicit userAgent the device euuid is sent as device-a; if that
				// lookup throws DeviceIdUnavailableException, the stack trace is printed and the
				// heartbeat is still queued without a device-a entry.
				params.put("device-a", userAgent == null ? HSSAuthentManager.getInstance().getEuuid() : userAgent);
			} catch (DeviceIdUnavailableException e) {
				e.printStackTrace();
			}
			if(!TextUtils.isEmpty(uiqN)) 
				params.put("user-i", uiqN);
			
			if(!TextUtils.isEmpty(right))
				params.put("right", right);
			
			// The start time is taken before queueing, stored under the request id and returned,
			// so the caller can match the later onHeartBitComplete call by its timeStamp argument.
			long now = System.currentTimeMillis();
			synchronized (heartBeatRequests) {
				// Heartbeats go to redline/clear, while the device register, activate and
				// deactivate calls use redline/tsr.
				int id = requestManager.addServiceRequest("heartbit-right", "redline/clear", null, params, null, null, 2);
				heartBeatRequests.put(id, now);
				return now;
			}
		}
	}

	/**
	 * Uses the euuid and user agent from HSSAuthentManager for device-a and device-rom-id.
	 */
	public void registerDeviceForUser(String uiqN, String deviceName, String deviceType) throws DeviceIdUnavailableException
	{
		registerDeviceForUser(uiqN, deviceName, deviceType, null, null);
	}

	public void registerDeviceForUser(String uiqN, String deviceName, String deviceType, String euuid, String userAgent) throws DeviceIdUnavailableException
	{
		// Checks run in order: null user id, then a registration already running, then manager
		// availability.
		if(uiqN == null)
			throw new IllegalArgumentException("User ID cannot be null");
		
		if(registerDeviceRequestId >= 0)
			throw new IllegalStateException("A register device request is already running");
		
		if(!ensureRequestManager())
		{
			ArrayList<HSSServiceListener> listenersList = new ArrayList<HSSServiceListener>(listeners.values());
			for(HSSServiceListener listener : listenersList)
			{
				listener.onRegisterDeviceResult(-1, new HSSError(8, 0, "HSSRequestManager not available"));
			}
		}
		else
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("e", "redline");
			params.put("m", "set");
			params.put("user-i", uiqN);
			// getEuuid can throw DeviceIdUnavailableException, as doHeartBeat's catch shows; here
			// it propagates before registerDeviceRequestId is assigned, so a retry does not hit
			// the IllegalStateException. device-id always comes from HSSAuthentManager, whatever
			// euuid is passed.
			params.put("device-a", euuid == null ? HSSAuthentManager.getInstance().getEuuid() : euuid);
			params.put("device-rom-id", userAgent == null ? HSSAuthentManager.getInstance().getUserAgent() : userAgent);
			params.put("device-id", HSSAuthentManager.getInstance().getDeviceId());
			// Name and type are optional and left out when null or empty.
			if((deviceName != null) && (deviceName.length() > 0)) params.put("device-user-name", deviceName);
			if((deviceType != null) && (deviceType.length() > 0)) params.put("device-type", deviceType);
	
			registerDeviceRequestId = requestManager.addServiceRequest("register-device", "redline/tsr", null, params, null, null);
		}
	}

	public void activateDeviceForUserAndRight(String uiqN, String right) throws DeviceIdUnavailableException
	{
		// Activates the right for this device's own euuid.
		activateDeviceForUserAndRight(uiqN, right, null);
	}

	public void activateDeviceForUserAndRight(String uiqN, String right, String euuid) throws DeviceIdUnavailableException
	{
		if(uiqN == null)
			throw new IllegalArgumentException("User ID cannot be null");
		
		if(right == null)
			throw new IllegalArgumentException("right cannot be null");

		// Only one activate request may be in flight, which keeps activatedRight matched to the
		// response that arrives.
		if(activateDeviceRequestId >= 0)
			throw new IllegalStateException("An activate device request is already running");
		
		if(!ensureRequestManager())
		{
			ArrayList<HSSServiceListener> listenersList = new ArrayList<HSSServiceListener>(listeners.values());
			for(HSSServiceListener listener : listenersList)
			{
				listener.onActivateDeviceResult(-1, new HSSError(8, 0, "HSSRequestManager not available"), null, null);
			}
		}
		else
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("e", "redline");
			params.put("m", "acquire-right");
			params.put("user-i", uiqN);
			params.put("device-a", euuid == null ? HSSAuthentManager.getInstance().getEuuid() : euuid);
			params.put("right", right);
			
			// Remembered before queueing so the response handlers and the error path can report
			// which right the result concerns.
			activatedRight = right;
			activateDeviceRequestId = requestManager.addServiceRequest("activate-device", "redline/tsr", null, params, null, null);
		}
	}

	/**
	 * Releases a right for an explicit device euuid, which is required here, so no
	 * HSSAuthentManager lookup happens and no DeviceIdUnavailableException is declared.
	 */
	public void deactivateDeviceForUserAndRight(String uiqN, String right, String euuid)
	{
		if(uiqN == null)
			throw new IllegalArgumentException("User ID cannot be null");
		
		if(right == null)
			throw new IllegalArgumentException("right cannot be null");
		
		if(euuid == null)
			throw new IllegalArgumentException("aToDeactivate cannot be null");

		if(deactivateDeviceRequestId >= 0)
			throw new IllegalStateException("A deactivate device request is already running");
		
		if(!ensureRequestManager())
		{
			ArrayList<HSSServiceListener> listenersList = new ArrayList<HSSServiceListener>(listeners.values());
			for(HSSServiceListener listener : listenersList)
			{
				listener.onDeactivateDeviceResult(-1, new HSSError(8, 0, "HSSRequestManager not available"), null);
			}
		}
		else
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("e", "redline");
			params.put("m", "release-right");
			params.put("user-i", uiqN);
			params.put("device-a", euuid);
			params.put("right", right);
	
			deactivatedRight = right;
			deactivateDeviceRequestId = requestManager.addServiceRequest("deactivate-device", "redline/tsr", null, params, null, null);
		}
	}

	public void deactivateDeviceAndActivateForUserAndRight(String uiqN, String right, String euuidToDeactivate) throws DeviceIdUnavailableException
	{
		if(uiqN == null)
			throw new IllegalArgumentException("User ID cannot be null");
		
		if(right == null)
			throw new IllegalArgumentException("right cannot be null");
		
		if(euuidToDeactivate == null)
			throw new IllegalArgumentException("aToDeactivate cannot be null");

		// This request has its own id field, so it can run alongside a plain activate or
		// deactivate request.
		if(deactivateAndActivateRequestId >= 0)
			throw new IllegalStateException("A deactivate device request is already running");
		
		if(!ensureRequestManager())
		{
			ArrayList<HSSServiceListener> listenersList = new ArrayList<HSSServiceListener>(listeners.values());
			for(HSSServiceListener listener : listenersList)
			{
				listener.onDeactivateAndActivateDeviceResult(-1, new HSSError(8, 0, "HSSRequestManager not available"), null, null);
			}
		}
		else
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("e", "redline");
			params.put("m", "release-acquire-right");
			params.put("user-i", uiqN);
			// device-a names the device giving up the right and device-a-to-acquire is this
			// device's own euuid, so one request moves the right from the other device to this
			// one.
			params.put("device-a", euuidToDeactivate);
			params.put("device-a-to-acquire", HSSAuthentManager.getInstance().getEuuid());
			params.put("right", right);
	
			deactivateAndActivateRight = right;
			deactivateAndActivateRequestId = requestManager.addServiceRequest("deactivate-activate-device", "redline/tsr", null, params, null, null);
		}
	}

	/**
	 * Decodes the body with the default charset and splits it on newlines. A first line E<n> gives
	 * code n, E0 becomes -1, a number that fails to parse gives 0, and any other first line gives
	 * 0. For example "E111\nxyz" yields code 111 with extra string "xyz", and an empty body splits
	 * to one empty line and yields code 0 with no error.
	 */
	private void onHeartBeatResponse(byte[] result, long timeStamp)
	{
		try {
			String resultStr = new String(result);
			
			String[] resultTable = resultStr.split("\n");
			if((resultTable != null) && (resultTable.length >= 1))
			{
				int code = 0;
				if((resultTable.length > 0) && (resultTable[0].startsWith("E")))
				{
					try {
						code = Integer.parseInt(resultTable[0].substring(1), 10);
						// A zero after E would look like success, so it is turned into -1.
						if(code == 0) code = -1;
					}
					catch(Exception e) { code = 0; }
				}
				
				ArrayList<HSSServiceListener> listenersList = new ArrayList<HSSServiceListener>(listeners.values());
				for(HSSServiceListener listener : listenersList)
				{
					try {
						// The second line, if any, is passed as the extra result string; any
						// further lines are dropped.
						listener.onHeartBitComplete(timeStamp, code, null, resultTable.length > 1 ? resultTable[1] : null);
					}
					catch(Exception e)
					{
					}
				}
			}
			else
			{
				ArrayList<HSSServiceListener> listenersList = new ArrayList<HSSServiceListener>(listeners.values());
				for(HSSServiceListener listener : listenersList)
				{
					try {
						listener.onHeartBitComplete(timeStamp, -1, new HSSError(9, 0, "No response status"), null);
					}
					catch(Exception e)
					{
					}
				}
			}
		}
		catch(Exception e)
		{
			// Anything thrown while decoding or splitting, such as a null result array, is
			// reported as a parsing error with code -1.
			ArrayList<HSSServiceListener> listenersList = new ArrayList<HSSServiceListener>(listeners.values());
			for(HSSServiceListener listener : listenersList)
			{
				try {
					listener.onHeartBitComplete(timeStamp, -1, new HSSError(8, 0, "Parsing error"), null);
				}
				catch(Exception exp)
				{
				}
			}
		}
	}
	
	private void onTokenResponse(byte[] result, String tag, String contentId)
	{
		try {
			String resultStr = new String(result);
			String[] resultTable = resultStr.split("\n");
			if((resultTable == null) || (resultTable.length < 2) || (!"ok".equalsIgnoreCase(resultTable[0].trim())))
			{
				int code = 0;
				try {code = Integer.parseInt(resultTable[0].substring(1)); } catch(Exception e){}
				
				ArrayList<HSSServiceListener> listenersList = new ArrayList<HSSServiceListener>(listeners.values());
				for(HSSServiceListener listener : listenersList)
				{
					try {
						// The message repeats the raw first line, for example "Wrong response
						// status : E12" with code 12 inside the HSSError.
						listener.onHSSTokenReceived(contentId, null, new HSSError(9, code, "Wrong response status : " + ((resultTable != null) ? resultTable[0] : "no response status")));
					}
					catch(Exception e)
					{
					}
				}
				
				return;
			}
			
			ArrayList<HSSServiceListener> listenersList = new ArrayList<HSSServiceListener>(listeners.values());
			for(HSSServiceListener listener : listenersList)
			{
				try { listener.onHSSTokenReceived(contentId, resultTable[1], null); } catch(Exception e){}
			}

		}
		catch(Exception e)
		{
			ArrayList<HSSServiceListener> listenersList = new ArrayList<HSSServiceListener>(listeners.values());
			for(HSSServiceListener listener : listenersList)
			{
				try {
					listener.onHSSTokenReceived(contentId, null, new HSSError(8, 0, "Parsing error"));
				}
				catch(Exception exp)
				{
				}
			}
		}
	}
	
	private void onCatalogResponse(byte[] result, String tag)
	{
		try {
			String resultStr = new String(result);
			String[] resultTable = resultStr.split("\n");
			final int offset = 2;
			ArrayList<Movie> movieList = new ArrayList<Movie>();

			// ok
			// uid;source_type;watch_url;play_parameters;...
			// then one line per item, fields separated by unescaped ';'
			if((resultTable == null) || (resultTable.length < 2) || (!resultTable[0].equalsIgnoreCase("ok")))
			{				
				int code = 0;
				String codeMessage = "";
				if(resultTable.length > 0)
				{
					if(resultTable[0].startsWith("E"))
					{
						try {
							code = Integer.parseInt(resultTable[0].substring(1), 10);
						}
						catch (Exception e) {
							code = 0;
						}
					}
					
					// The whole first line becomes the message, for example "error from server:
					// E9" with code 9.
					codeMessage = resultTable[0];
				}
				
				ArrayList<HSSServiceListener> listenersList = new ArrayList<HSSServiceListener>(listeners.values());
				for(HSSServiceListener listener : listenersList)
				{
					try {
						listener.onCatalogReceived(null, new HSSError(9, code, "error from server: " + codeMessage));
					}
					catch(Exception e)
					{
					}
				}
			}
			else {
				
				String[] attrib = resultTable[1].split(";");
				
				// Items start at index 2, after the status and header lines.
				for(int i = offset; i < resultTable.length; i++) {
					
					HashMap<String,String> dict = new HashMap<String,String>();
					// The lookbehind regex splits only on semicolons not preceded by a backslash.
					// A row with fewer fields than the header, including one whose trailing fields
					// are empty since split drops trailing empty strings, makes tmp[j] throw and
					// the whole catalog is reported as a parsing error; extra fields beyond the
					// header are ignored.
					String[] tmp = resultTable[i].split("(?<!\\\\);");
					
					// Field j is stored under header name j with escaped semicolons restored, so
					// header "uid;title" and row "7;A\;B" give uid=7 and title=A;B.
					for(int j = 0; j < attrib.length; j++)
						dict.put(attrib[j], tmp[j].replace("\\;", ";"));
					
					movieList.add(new Movie(dict));
				}
				
				ArrayList<HSSServiceListener> listenersList = new ArrayList<HSSServiceListener>(listeners.values());
				for(HSSServiceListener listener : listenersList)
				{
					// Every listener receives the same list instance, and one listener throwing
					// does not stop the others.
					try { listener.onCatalogReceived(movieList, null); } catch(Exception e){}
				}
			}
		}
		catch(Exception e)
		{
			ArrayList<HSSServiceListener> listenersList = new ArrayList<HSSServiceListener>(listeners.values());
			for(HSSServiceListener listener : listenersList)
			{
				try {
					listener.onCatalogReceived(null, new HSSError(8, 0, "Parsing error"));
				}
				catch(Exception exp)
				{
				}
			}

		}
	}

	/**
	 * Uses the same status parsing as the heartbeat handler; only the code reaches listeners, and
	 * lines after the first are not passed on.
	 */
	private void onRegisterDeviceResponse(byte[] result, String tag)
	{
		try {
			String resultStr = new String(result);
			String[] resultTable = resultStr.split("\n");
			if((resultTable != null) && (resultTable.length >= 1))
			{
				int code = 0;
				if((resultTable.length > 0) && (resultTable[0].startsWith("E")))
				{
					try {
						code = Integer.parseInt(resultTable[0].substring(1), 10);
						if(code == 0) code = -1;
					}
					catch(Exception e) { code = 0; }
				}
				
				ArrayList<HSSServiceListener> listenersList = new ArrayList<HSSServiceListener>(listeners.values());
				for(HSSServiceListener listener : listenersList)
				{
					try {
						listener.onRegisterDeviceResult(code, null);
					}
					catch(Exception e)
					{
					}
				}
			}
			else
			{
				ArrayList<HSSServiceListener> listenersList = new ArrayList<HSSServiceListener>(listeners.values());
				for(HSSServiceListener listener : listenersList)
				{
					try {
						listener.onRegisterDeviceResult(-1, new HSSError(9, 0, "No response status"));
					}
					catch(Exception e)
					{
					}
				}
			}
		}
		catch(Exception e)
		{
			ArrayList<HSSServiceListener> listenersList = new ArrayList<HSSServiceListener>(listeners.values());
			for(HSSServiceListener listener : listenersList)
			{
				try {
					listener.onRegisterDeviceResult(-1, new HSSError(8, 0, "Parsing error"));
				}
				catch(Exception exp)
				{
				}
			}
		}
	}	

	/**
	 * Same status parsing; the right remembered by deactivateDeviceForUserAndRight is attached to
	 * every outcome.
	 */
	private void onDeactivateDeviceResponse(byte[] result, String tag)
	{
		try {
			String resultStr = new String(result);
			String[] resultTable = resultStr.split("\n");
			if((resultTable != null) && (resultTable.length >= 1))
			{
				int code = 0;
				if((resultTable.length > 0) && (resultTable[0].startsWith("E")))
				{
					try {
						code = Integer.parseInt(resultTable[0].substring(1), 10);
						if(code == 0) code = -1;
					}
					catch(Exception e) { code = 0; }
				}
				
				ArrayList<HSSServiceListener> listenersList = new ArrayList<HSSServiceListener>(listeners.values());
				for(HSSServiceListener listener : listenersList)
				{
					try {
						listener.onDeactivateDeviceResult(code, null, deactivatedRight);
					}
					catch(Exception e)
					{
					}
				}
			}
			else
			{
				ArrayList<HSSServiceListener> listenersList = new ArrayList<HSSServiceListener>(listeners.values());
				for(HSSServiceListener listener : listenersList)
				{
					try {
						listener.onDeactivateDeviceResult(-1, new HSSError(9, 0, "No response status"), deactivatedRight);
					}
					catch(Exception e)
					{
					}
				}
			}
		}
		catch(Exception e)
		{
			ArrayList<HSSServiceListener> listenersList = new ArrayList<HSSServiceListener>(listeners.values());
			for(HSSServiceListener listener : listenersList)
			{
				try {
					listener.onDeactivateDeviceResult(-1, new HSSError(8, 0, "Parsing error"), deactivatedRight);
				}
				catch(Exception exp)
				{
				}
			}
		}
	}	

	/**
	 * Same status parsing; lines after the status are passed on as an array built by sliceFrom, so
	 * "E110\nr1\nr2" gives code 110 with {"r1","r2"}, and a one-line body gives null.
	 */
	private void onActivateDeviceResponse(byte[] result, String tag)
	{
		try {
			String resultStr = new String(result);
			String[] resultTable = resultStr.split("\n");
			if((resultTable != null) && (resultTable.length >= 1))
			{
				int code = 0;
				if((resultTable.length > 0) && (resultTable[0].startsWith("E")))
				{
					try {
						code = Integer.parseInt(resultTable[0].substring(1), 10);
						if(code == 0) code = -1;
					}
					catch(Exception e) { code = 0; }
				}
				
				ArrayList<HSSServiceListener> listenersList = new ArrayList<HSSServiceListener>(listeners.values());
				for(HSSServiceListener listener : listenersList)
				{
					try {
						listener.onActivateDeviceResult(code, null, resultTable.length > 1 ? sliceFrom(resultTable, 1) : null, activatedRight);
					}
					catch(Exception e)
					{
					}
				}
			}
			else
			{
				ArrayList<HSSServiceListener> listenersList = new ArrayList<HSSServiceListener>(listeners.values());
				for(HSSServiceListener listener : listenersList)
				{
					try {
						listener.onActivateDeviceResult(-1, new HSSError(9, 0, "No response status"), null, activatedRight);
					}
					catch(Exception e)
					{
					}
				}
			}
		}
		catch(Exception e)
		{
			ArrayList<HSSServiceListener> listenersList = new ArrayList<HSSServiceListener>(listeners.values());
			for(HSSServiceListener listener : listenersList)
			{
				try {
					listener.onActivateDeviceResult(-1, new HSSError(8, 0, "Parsing error"), null, activatedRight);
				}
				catch(Exception exp)
				{
				}
			}
		}
	}	

	/**
	 * Copies the elements from offset to the end; offset must not exceed the length, and both
	 * callers pass 1 only when there are at least two lines, so the copy has at least one element.
	 */
	private String[] sliceFrom(String[] resultTable, int offset)
	{
		String[] newArray = new String[resultTable.length - offset];
		for(int i = offset; i < resultTable.length; ++i)
			newArray[i - offset] = resultTable[i];
		
		return newArray;
	}

	/**
	 * Same parsing as the activate handler, reporting deactivateAndActivateRight with the code and
	 * the remaining lines.
	 */
	private void onDeactivateAndActivateResponse(byte[] result, String tag)
	{
		try {
			String resultStr = new String(result);
			String[] resultTable = resultStr.split("\n");
			if((resultTable != null) && (resultTable.length >= 1))
			{
				int code = 0;
				if((resultTable.length > 0) && (resultTable[0].startsWith("E")))
				{
					try {
						code = Integer.parseInt(resultTable[0].substring(1), 10);
						if(code == 0) code = -1;
					}
					catch(Exception e) { code = 0; }
				}
				
				ArrayList<HSSServiceListener> listenersList = new ArrayList<HSSServiceListener>(listeners.values());
				for(HSSServiceListener listener : listenersList)
				{
					try {
						listener.onDeactivateAndActivateDeviceResult(code, null, resultTable.length > 1 ? sliceFrom(resultTable, 1) : null, deactivateAndActivateRight);
					}
					catch(Exception e)
					{
					}
				}
			}
			else
			{
				ArrayList<HSSServiceListener> listenersList = new ArrayList<HSSServiceListener>(listeners.values());
				for(HSSServiceListener listener : listenersList)
				{
					try {
						listener.onDeactivateAndActivateDeviceResult(-1, new HSSError(9, 0, "No response status"), null, deactivateAndActivateRight);
					}
					catch(Exception e)
					{
					}
				}
			}
		}
		catch(Exception e)
		{
			ArrayList<HSSServiceListener> listenersList = new ArrayList<HSSServiceListener>(listeners.values());
			for(HSSServiceListener listener : listenersList)
			{
				try {
					listener.onDeactivateAndActivateDeviceResult(-1, new HSSError(8, 0, "Parsing error"), null, deactivateAndActivateRight);
				}
				catch(Exception exp)
				{
				}
			}
		}
	}	
	
	/**
	 * The class used to listen to HSSRequest completion.
	 */
	private class ServiceRequestListener implements HSSRequestListener
	{
		/**
		 * Dispatch order: single-flight ids first, then the token and heartbeat maps. Each record
		 * is cleared before its parser runs, and an id found in none of them is ignored.
		 */
		@Override
		public void onHSSRequestComplete(int requestId, byte[] result, String tag)
		{
			if(catalogRequestId == requestId)
			{
				// Reset before parsing so a getCatalog call made from a listener queues a fresh
				// request instead of returning early.
				catalogRequestId = -1;
				HSSServiceManager.this.onCatalogResponse(result, tag);
			}
			else if(registerDeviceRequestId == requestId)
			{
				registerDeviceRequestId = -1;
				HSSServiceManager.this.onRegisterDeviceResponse(result, tag);
			}
			else if(activateDeviceRequestId == requestId)
			{
				activateDeviceRequestId = -1;
				HSSServiceManager.this.onActivateDeviceResponse(result, tag);
			}
			else if(deactivateAndActivateRequestId == requestId)
			{
				// Checked before the plain deactivate id; each id field holds the id of a
				// different queued request.
				deactivateAndActivateRequestId = -1;
				HSSServiceManager.this.onDeactivateAndActivateResponse(result, tag);
			}
			else if(deactivateDeviceRequestId == requestId)
			{
				deactivateDeviceRequestId = -1;
				HSSServiceManager.this.onDeactivateDeviceResponse(result, tag);
			}
			else
			{
				// Both maps are checked and cleared under their own locks, then parsing happens
				// outside the locks, so listener code never runs while a map lock is held.
				String contentId = null;
				Long bpStamp = null;
				synchronized (tokenRequests) {
					// a token request terminated
					contentId = tokenRequests.containsKey(requestId) ? tokenRequests.remove(requestId) : null;
				}
				synchronized (heartBeatRequests) {
					// a heartbit request terminated
					bpStamp = heartBeatRequests.containsKey(requestId) ? heartBeatRequests.remove(requestId) : null;
				}
				
				if(contentId != null)
				{
					HSSServiceManager.this.onTokenResponse(result, tag, contentId);
				}
				else if(bpStamp != null)
				{
					// Passes the start time stored at send time, the same value doHeartBeat
					// returned to its caller.
					HSSServiceManager.this.onHeartBeatResponse(result, bpStamp);					
				}
			}
		}

		@Override
		public void onHSSRequestError(int requestId, HSSError e)
		{
			// Error routing checks the token and heartbeat maps before the single-flight ids, the
			// reverse of the completion path; the request manager's HSSError reaches listeners
			// unchanged, with -1 where a code is expected.
			String contentId = null;
			Long hbStamp = null;
			synchronized (tokenRequests) {
				// a token request terminated
				contentId = tokenRequests.containsKey(requestId) ? tokenRequests.remove(requestId) : null;
			}
			synchronized (heartBeatRequests) {
				// a heartbit request terminated
				hbStamp = heartBeatRequests.containsKey(requestId) ? heartBeatRequests.remove(requestId) : null;
			}
			
			if(contentId != null)
			{
				// These callbacks have no try/catch, so an exception thrown by one listener leaves
				// onHSSRequestError and the remaining listeners are not called.
				ArrayList<HSSServiceListener> listenersList = new ArrayList<HSSServiceListener>(listeners.values());
				for(HSSServiceListener listener : listenersList)
				{
					listener.onHSSTokenReceived(contentId, null, e);
				}
			}
			else if(hbStamp != null)
			{
				ArrayList<HSSServiceListener> listenersList = new ArrayList<HSSServiceListener>(listeners.values());
				for(HSSServiceListener listener : listenersList)
				{
					// The recorded start time is reported even on error, so the caller can still
					// match the failed heartbeat.
					listener.onHeartBitComplete(hbStamp, -1, e, null);
				}
			}
			else if(catalogRequestId == requestId)
			{
				// Reset first so a listener can retry getCatalog from inside its error callback.
				catalogRequestId = -1;

				ArrayList<HSSServiceListener> listenersList = new ArrayList<HSSServiceListener>(listeners.values());
				for(HSSServiceListener listener : listenersList)
				{
					listener.onCatalogReceived(null, e);
				}
			}
			else if(registerDeviceRequestId == requestId)
			{
				registerDeviceRequestId = -1;

				ArrayList<HSSServiceListener> listenersList = new ArrayList<HSSServiceListener>(listeners.values());
				for(HSSServiceListener listener : listenersList)
				{
					listener.onRegisterDeviceResult(-1, e);
				}
			}
			else if(activateDeviceRequestId == requestId)
			{
				activateDeviceRequestId = -1;

				ArrayList<HSSServiceListener> listenersList = new ArrayList<HSSServiceListener>(listeners.values());
				for(HSSServiceListener listener : listenersList)
				{
					// activatedRight still holds this request's right, since only one activate
					// request can run at a time and the field is set when it is queued.
					listener.onActivateDeviceResult(-1, e, null, activatedRight);
				}
			}
			else if(deactivateDeviceRequestId == requestId)
			{
				deactivateDeviceRequestId = -1;

				ArrayList<HSSServiceListener> listenersList = new ArrayList<HSSServiceListener>(listeners.values());
				for(HSSServiceListener listener : listenersList)
				{
					listener.onDeactivateDeviceResult(-1, e, deactivatedRight);
				}
			}
			else if(deactivateAndActivateRequestId == requestId)
			{
				deactivateAndActivateRequestId = -1;

				ArrayList<HSSServiceListener> listenersList = new ArrayList<HSSServiceListener>(listeners.values());
				for(HSSServiceListener listener : listenersList)
				{
					listener.onDeactivateAndActivateDeviceResult(-1, e, null, deactivateAndActivateRight);
				}
			}
		}
	}
}
