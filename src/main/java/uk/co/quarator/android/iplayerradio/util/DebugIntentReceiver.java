/*
 * Listens for app-specific broadcast actions that change how data is fetched while the app runs.
 * The actions serve a local file in place of a URL's response or the endpoints response, clear
 * those overrides, or set or clear sign-in credentials. register() must run before any broadcast
 * is received, and unRegister() removes the same mReceiver. After a successful response override,
 * the one optional OnOverrideListener is told.
 */
package uk.co.quarator.android.iplayerradio.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.io.File;
import java.net.HttpURLConnection;

import uk.co.quarator.android.iplayerradio.bbcid.BbcIdSignin;
import uk.co.quarator.android.iplayerradio.dataaccess.ModelProvider;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.model.config.EndPoints;

public class DebugIntentReceiver {
	private static final String INTENT_ACTION_CLEAR_ID_CREDENTIALS = "uk.co.quarator.android.iplayerradio.CLEAR_ID_CREDENTIALS";
	private static final String INTENT_ACTION_CLEAR_OVERRIDDEN_RESPONSES = "uk.co.quarator.android.iplayerradio.CLEAR_OVERRIDDEN_RESPONSES";
	private static final String INTENT_ACTION_SET_ID_CREDENTIALS = "uk.co.quarator.android.iplayerradio.SET_DEBUG_ID_CREDENTIALS";
	private static final String INTENT_ACTION_OVERRIDE_RESPONSE = "uk.co.quarator.android.iplayerradio.OVERRIDE_RESPONSE";
	private static final String INTENT_ACTION_OVERRIDE_ENDPOINTS_RESPONSE = "uk.co.quarator.android.iplayerradio.OVERRIDE_ENDPOINTS_RESPONSE";
	private static final String TAG = DebugIntentReceiver.class.getName();

	public static final String EXTRA_KEY_URL = "URL";

	public static final String EXTRA_KEY_RESPONSE = "RESPONSE";

	public static final String EXTRA_KEY_STATUS = "STATUS";

	public static final String EXTRA_KEY_IDENTITY = "IDENTITY";
	
	public static final String EXTRA_KEY_IDENTITY_HTTPS = "IDENTITY_HTTPS";
	
	private final Context mContext;
	private final ModelProvider mModelProvider;
	private OnOverrideListener mOnOverrideListener;

	public DebugIntentReceiver(Context context, ModelProvider modelProvider) {
		// Keeping the application context means register() and unRegister() act on the same
		// long-lived context, whatever context the caller passes in.
		mContext = context.getApplicationContext();
		mModelProvider = modelProvider;
	}

	public void register() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(INTENT_ACTION_OVERRIDE_RESPONSE);
		intentFilter.addAction(INTENT_ACTION_CLEAR_OVERRIDDEN_RESPONSES);
		intentFilter.addAction(INTENT_ACTION_SET_ID_CREDENTIALS);
		intentFilter.addAction(INTENT_ACTION_CLEAR_ID_CREDENTIALS);
		intentFilter.addAction(INTENT_ACTION_OVERRIDE_ENDPOINTS_RESPONSE);
		mContext.registerReceiver(mReceiver, intentFilter);
	}

	public void unRegister() {
		// Android throws IllegalArgumentException here if this receiver is not currently
		// registered.
		mContext.unregisterReceiver(mReceiver);
	}

	private void onReceiveDebugIntent(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d(TAG, "Received intent with action " + action);
		Bundle extras = intent.getExtras();
		// Actions are matched by exact string, and the clear-overrides and clear-credentials
		// actions ignore extras.
		if (INTENT_ACTION_OVERRIDE_RESPONSE.equals(action)) {
			overrideResponse(extras);
		} else if (INTENT_ACTION_OVERRIDE_ENDPOINTS_RESPONSE.equals(action)) {
			overrideEndpointsResponse(extras);
		} else if (INTENT_ACTION_CLEAR_OVERRIDDEN_RESPONSES.equals(action)) {
			clearOverriddenResponses();
		}else if(INTENT_ACTION_SET_ID_CREDENTIALS.equals(action)){
			setDebugBBCiDCredentials(extras, context);
		}else if(INTENT_ACTION_CLEAR_ID_CREDENTIALS.equals(action)){
			clearBBCiDCredentials(context);
		}
	}

	private void clearOverriddenResponses() {
		mModelProvider.clearOverriddenResponses();
	}

	private void clearBBCiDCredentials(Context context) {
		String url;
		try {
			// The login URL comes from getEndPoints(0). If the endpoints can't be loaded, the
			// cookies stay as they are and only a warning is logged.
			url = getBBCiDLoginUrl();
			BbcIdSignin signin = new BbcIdSignin(context, url);
			signin.clearCookies();
		} catch (ModelProviderException e) {
			Log.w(TAG, "Could not get endpoints for clearing cookies");
		}
	}

	private String getBBCiDLoginUrl() throws ModelProviderException {
		EndPoints endPoints = mModelProvider.getEndPoints(0);
		return endPoints.getBbciD().getLogin().getUrl();
	}

	private void setDebugBBCiDCredentials(Bundle extras, Context context) {
		String url;
		try{
			url = getBBCiDLoginUrl();
			BbcIdSignin signin = new BbcIdSignin(context, url);
			// Both identity extras go straight to setDebugCredentials, and an extra that is
			// missing arrives as null.
			String identity = extras.getString(EXTRA_KEY_IDENTITY);
			String identityHttps = extras.getString(EXTRA_KEY_IDENTITY_HTTPS);
			signin.setDebugCredentials(identity, identityHttps);
			
		} catch (ModelProviderException e) {
			Log.w(TAG, "Could not get endpoints for setting cookies");
		}
	}

	private void overrideResponse(Bundle extras) {
		String url = extras.getString(EXTRA_KEY_URL);
		String responseFileName = extras.getString(EXTRA_KEY_RESPONSE);
		// The status defaults to 200 when the sender gives no STATUS extra.
		int statusCode = extras.getInt(EXTRA_KEY_STATUS, HttpURLConnection.HTTP_OK);
		responseFileName = sanitiseFilePath(responseFileName);
		// The listener is told only when the model provider reports success, so a failed override
		// is silent.
		boolean overrideSuccessful = mModelProvider.overrideResponseWithFile(url, responseFileName, statusCode);
		if(overrideSuccessful) {
			notifyListener();
		}
	}
	
	private void overrideEndpointsResponse(Bundle extras) {
		String responseFileName = extras.getString(EXTRA_KEY_RESPONSE);
		int statusCode = extras.getInt(EXTRA_KEY_STATUS, HttpURLConnection.HTTP_OK);
		responseFileName = sanitiseFilePath(responseFileName);
		boolean overrideSuccessful = mModelProvider.overrideEndpointsResponseWithFile(responseFileName, statusCode);
		if(overrideSuccessful) {
			notifyListener();
		}
	}
	
	
	/**
	 * If the path does not exist, the /mnt/sdcard prefix is swapped for /storage/emulated/legacy.
	 * A path that exists, or one without that prefix, comes back unchanged, and the rewritten path
	 * is not checked again.
	 */
	private String sanitiseFilePath(String responseFileName) {
	    File f = new File( responseFileName );
	    if(!f.exists()){
	        responseFileName = responseFileName.replace("/mnt/sdcard", "/storage/emulated/legacy");
	    }
        return responseFileName;
	}
	
	/**
	 * Fired after a successful response or endpoints override, but never when overrides are
	 * cleared.
	 */
	public static interface OnOverrideListener {
		void OnResponseOverriden();
	}

	private void notifyListener() {
		if(mOnOverrideListener != null) {
			mOnOverrideListener.OnResponseOverriden();
		}
	}

	/**
	 * Built as a field initialiser, so the object passed to registerReceiver is the one later
	 * passed to unregisterReceiver.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			DebugIntentReceiver.this.onReceiveDebugIntent(context, intent);
		}
	};

	/**
	 * Only one listener is held: setting another replaces it, and null turns notification off.
	 */
	public void setOnOverrideListener(OnOverrideListener overrideListener) {
		mOnOverrideListener = overrideListener;
	}
}
