package com.cytavex.hss;

import com.cytavex.hss.data.HSSError;
import com.cytavex.hss.listeners.HSSRequestListener;
import com.cytavex.hss.xml.LoginHandler;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Singleton that runs a single login request at a time and notifies the registered account
 * listeners.
 */
public class HSSAccountManager
{
	private static HSSAccountManager instance = null;
	private HSSRequestManager requestManager = null;
	
	// listener on login request and its id
	private LoginRequestListener requestListener = new LoginRequestListener();
	/**
	 * This is -1 when no login is in flight. Otherwise it holds the id returned by
	 * addServiceRequest.
	 */
	private int pendingRequestId = -1;
	
	/** HSS external user Id */
	private String externalId = null;
	
	/** key/value HashMap of customer keys */
	private HashMap<String,String> keys = null;
	
	/**
	 * Used as a set: registering the same listener twice keeps one entry.
	 */
	private HashMap<HSSAccountListener, HSSAccountListener> listeners;
	
	public static final int LOGIN_ERROR_OTHER = 1;
	public static final int LOGIN_ERROR_HSS = 2;
	
	public static final int LOGIN_WRONG_CREDENTIALS = 10;
	
	public interface HSSAccountListener
	{
		/**
		 * Callback for user login with success
		 * @param i the current I token
		 * @param id the external user id
		 * @param keys custom keys
		 */
		public void onHSSUserLoggedIn(String i, String id, HashMap<String, String> keys);
		
		/**
		 * Callback for user login with error
		 * @param code error identifier
		 * @param error the request error, or null
		 */
		public void onHSSUserLoggedInError(int code, HSSError error);
		
		/**
		 * Callback for user logout
		 */
		public void onHSSUserLoggedOut(HSSError error);
	}
	
	private HSSAccountManager()
	{
		requestManager = HSSRequestManager.getInstance();
		listeners = new HashMap<HSSAccountListener, HSSAccountListener>();
	}
	
	static HSSAccountManager getInstance()
	{
		if (instance == null)
		{
			instance = new HSSAccountManager();
		}
		
		return instance;
	}
	
	public void requestLogin()
	{
		requestLogin(null, null);
	}
	
	public void logout()
	{
		HSSAuthentManager.getInstance().clearToken();
		externalId = null;
		keys = null;
		for (HSSAccountListener listener : new ArrayList<HSSAccountListener>(listeners.values()))
		{
			listener.onHSSUserLoggedOut(null);
		}
	}
	
	/** Gets current I token */
	public String getI()
	{
		return HSSAuthentManager.getInstance().getStoredToken();
	}
	
	/** If setup, returns current IdP external userId */
	public String getExternalI()
	{
		return externalId;
	}
	
	/** If setup, returns current IdP customer keys */
	public HashMap<String, String> getKeys()
	{
		return keys;
	}
	
	public void registerListener(HSSAccountListener listener)
	{
		listeners.put(listener, listener);
	}
	
	public void unregisterListener(HSSAccountListener listener)
	{
		listeners.remove(listener);
	}
	
	/**
	 * Requests a new login operation
	 * @param username the login, may be null
	 * @param password the password, may be null
	 */
	public void requestLogin(String username, String password)
	{
		// Only one login may be pending. A second call throws until the first completes or fails.
		if (pendingRequestId >= 0)
			throw new IllegalStateException("A login request is already in progress");
		
		// Registers the listener before the request is added, so a completion that arrives quickly
		// is not missed.
		requestManager.registerListener(requestListener);
		pendingRequestId = requestManager.addServiceRequest("login", null, new RequestXmlBuilder().loginRequest(username, password), null);
	}
	
	private class LoginRequestListener implements HSSRequestListener
	{
		LoginRequestListener()
		{
			
		}
		
		@Override
		public void onHSSRequestComplete(int id, byte[] response, String type)
		{
			// Callbacks for other request ids are ignored.
			if (pendingRequestId == id)
			{
				requestManager.unregisterListener(this);
				// handleLoginResponse clears this once parsing succeeds. If parsing throws, the error path
				// still matches this id and reports the failure.
				handleLoginResponse(response, id);
			}
		}
		
		@Override
		public void onHSSRequestError(int id, HSSError error)
		{
			if (pendingRequestId == id)
			{
				requestManager.unregisterListener(this);
				pendingRequestId = -1;
				// Iterates over a copy so listeners can unregister themselves inside the callback.
				for (HSSAccountListener listener : new ArrayList<HSSAccountListener>(listeners.values()))
				{
					listener.onHSSUserLoggedInError(LOGIN_ERROR_HSS, error);
				}
			}
		}
	}
	
	private void handleLoginResponse(byte[] response, int requestId)
	{
		try
		{
			SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
			LoginHandler handler = new LoginHandler();
			
			parser.parse(new ByteArrayInputStream(response), handler);
			int status = handler.getResponseStatus();
			pendingRequestId = -1;
			
			// Status 0 stores the keys and external id before notifying listeners. Any other
			// status reports wrong credentials with a null error.
			if (status == 0)
			{
				keys = handler.getKeys();
				externalId = handler.getExternalId();
				
				for (HSSAccountListener listener : new ArrayList<HSSAccountListener>(listeners.values()))
				{
					listener.onHSSUserLoggedIn(getI(), externalId, keys);
				}
			}
			else
			{
				for (HSSAccountListener listener : new ArrayList<HSSAccountListener>(listeners.values()))
				{
					listener.onHSSUserLoggedInError(LOGIN_WRONG_CREDENTIALS, null);
				}
			}
		}
		catch (Exception e)
		{
			// A parse failure is routed through the request error path, which clears the pending
			// id and notifies listeners with LOGIN_ERROR_HSS.
			requestListener.onHSSRequestError(requestId, new HSSError(8, 0, e.getMessage()));
		}
	}
}
