/*
 * Listens for debug broadcasts that change how the app fetches feeds and signs in. register adds
 * one receiver for six actions on the application context, and each broadcast is dispatched by
 * action to FeedManager (canned responses, cleared overrides, cache reset) or to BbcIdSignin (set
 * or clear identity cookies). Response overrides read a file path, URL and status code from the
 * intent extras, and a successful override notifies the OverrideListener if one is set.
 */
package uk.co.quarator.android.iplayerradiov2.application.debug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.io.File;

import uk.co.quarator.android.iplayerradio.bbcid.BbcIdSignin;
import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;

public final class DebugOverrideReceiver {
	/**
	 * Called after FeedManager accepts a response or config override; never called for clears or
	 * credential changes.
	 */
	public interface OverrideListener {
		public void onOverrideApplied();
	}

	private static final String CLASS_NAME = "uk.co.quarator.android.iplayerradiov2.application.a.a";
	private static final String OVERRIDE_RESPONSE_ACTION = "uk.co.quarator.android.iplayerradio.OVERRIDE_RESPONSE";
	private static final String CLEAR_OVERRIDDEN_RESPONSES_ACTION = "uk.co.quarator.android.iplayerradio.CLEAR_OVERRIDDEN_RESPONSES";
	private static final String SET_DEBUG_ID_CREDENTIALS_ACTION = "uk.co.quarator.android.iplayerradio.SET_DEBUG_ID_CREDENTIALS";
	private static final String CLEAR_ID_CREDENTIALS_ACTION = "uk.co.quarator.android.iplayerradio.CLEAR_ID_CREDENTIALS";
	private static final String OVERRIDE_CONFIG_REPONSE_ACTION = "uk.co.quarator.android.iplayerradio.OVERRIDE_CONFIG_RESPONSE";
	private static final String CLEAR_CACHE_ACTION = "uk.co.quarator.android.iplayerradio.CLEAR_CACHE";

	private final Context context;
	private final FeedManager dataAccess;
	private OverrideListener listener;

	@SuppressWarnings("BooleanMethodIsAlwaysInverted")
	public void register() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(OVERRIDE_RESPONSE_ACTION);
		filter.addAction(CLEAR_OVERRIDDEN_RESPONSES_ACTION);
		filter.addAction(SET_DEBUG_ID_CREDENTIALS_ACTION);
		filter.addAction(CLEAR_ID_CREDENTIALS_ACTION);
		filter.addAction(OVERRIDE_CONFIG_REPONSE_ACTION);
		filter.addAction(CLEAR_CACHE_ACTION);

		context.registerReceiver(receiver, filter);
	}

	/**
	 * A field initializer, so it exists before the constructor body runs and before register hands
	 * it to the context.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handleBroadcast(context, intent);
		}
	};

	public DebugOverrideReceiver(Context context, FeedManager dataAccess) {
		// Keeps the application context rather than the component that was passed in.
		this.context = context.getApplicationContext();
		this.dataAccess = dataAccess;
	}

	private void handleBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		// Null when the intent has no extras; only the override and credential branches read it.
		Bundle bundle = intent.getExtras();

		// Equality is tested on the constant, so a null action or any unlisted action matches no
		// branch and nothing happens.
		if (OVERRIDE_RESPONSE_ACTION.equals(action)) {
			applyUrlOverride(bundle);
		} else if (OVERRIDE_CONFIG_REPONSE_ACTION.equals(action)) {
			applyConfigOverride(bundle);
		} else if (CLEAR_OVERRIDDEN_RESPONSES_ACTION.equals(action)) {
			clearOverriddenResponses();
		} else if (SET_DEBUG_ID_CREDENTIALS_ACTION.equals(action)) {
			setDebugIdCredentials(bundle, context);
		} else if (CLEAR_ID_CREDENTIALS_ACTION.equals(action)) {
			clearIdCredentials(context);
		} else if (CLEAR_CACHE_ACTION.equals(action)) {
			clearCache();
		}

	}

	private void clearCache() {
		dataAccess.reset();
	}

	private void clearOverriddenResponses() {
		dataAccess.clearOverrides();
	}

	private void clearIdCredentials(Context context) {
		new BbcIdSignin(context, getIdCookieUrl()).clearCookies();
	}

	private void setDebugIdCredentials(Bundle bundle, Context context) {
		// Reads the IDENTITY and IDENTITY_HTTPS extras; getString gives null for either one that
		// is absent.
		new BbcIdSignin(context, getIdCookieUrl()).setDebugCredentials(bundle.getString("IDENTITY"), bundle.getString("IDENTITY_HTTPS"));
	}

	/**
	 * Where the sign-in reads its cookies: the idv5 redirect URL of the config.
	 */
	private String getIdCookieUrl() {
		return dataAccess.getFeedContext().getConfig().getIdv5Config().redirectUrl;
	}

	private void applyUrlOverride(Bundle bundle) {
		String url = bundle.getString("URL");
		String responseFilePath = bundle.getString("RESPONSE");
		// STATUS defaults to 200, so a plain success response needs only URL and RESPONSE.
		int statusCode = bundle.getInt("STATUS", 200);

		responseFilePath = resolvePath(responseFilePath);
		// FeedManager's boolean decides whether the listener is told; a rejected override is
		// silent.
		boolean success = dataAccess.overrideResponseFile(url, responseFilePath, statusCode);
		if (success) notifyListener();
	}

	private void applyConfigOverride(Bundle bundle) {
		String responseFilePath = bundle.getString("RESPONSE");
		int statusCode = bundle.getInt("STATUS", 200);

		responseFilePath = resolvePath(responseFilePath);
		boolean success = dataAccess.overrideResponse(responseFilePath, statusCode);
		if (success) notifyListener();
	}

	private String resolvePath(String responseFilePath) {
		// When the file is missing, try the emulated storage location instead of /mnt/sdcard
		File file = new File(responseFilePath);
		boolean exists = file.exists();
		if (!exists) {
			// For example /mnt/sdcard/feed.json becomes /storage/emulated/legacy/feed.json; the
			// rewritten path is not checked for existence.
			responseFilePath = responseFilePath.replace("/mnt/sdcard", "/storage/emulated/legacy");
		}
		return responseFilePath;
	}

	private void notifyListener() {
		// Copied to a local so the null check and the call use the same reference.
		OverrideListener listener = this.listener;
		if (listener != null) listener.onOverrideApplied();
	}

}
