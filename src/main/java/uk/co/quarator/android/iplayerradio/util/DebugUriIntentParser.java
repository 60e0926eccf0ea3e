package uk.co.quarator.android.iplayerradio.util;

import android.content.Intent;
import android.net.Uri;

import uk.co.quarator.android.iplayerradio.dataaccess.ModelProvider;

public class DebugUriIntentParser {
	public static final String APP_URI_SCHEME = "bbciplayerradio";
	public static final String ACTION_URL_OVERRIDE = "urloverride";
	public static final String ACTION_ENDPOINTS_OVERRIDE = "endpointsoverride";
	
	public static final String QUERY_KEY_OVERRIDE_URL = "overrideurl";
	public static final String QUERY_KEY_URL = "url";

	private final ModelProvider mModelProvider;

	public DebugUriIntentParser(final ModelProvider modelProvider) {
		mModelProvider = modelProvider;
	}

	public void parseDebugCommands(Intent intent) {
		if (intent != null) {
			parseDebugIntent(intent);
		}
	}

	public void parseDebugIntent(Intent intent) {
		final Uri dataUri = intent.getData();
		if (dataUri != null) {
			parseDebugDataUri(dataUri);
		}
	}

	public void parseDebugDataUri(final Uri dataUri) {
		final String scheme = dataUri.getScheme();
		if (APP_URI_SCHEME.equals(scheme)) {
			final String action = dataUri.getHost();
			if (action != null) {
				parseDebugAction(action, dataUri);
			}
		}
	}

	public void parseDebugAction(String action, final Uri dataUri) {
		if (ACTION_ENDPOINTS_OVERRIDE.equals(action)){
			// A missing overrideurl parameter arrives as null and is passed on as null.
			final String overrideUrl = dataUri.getQueryParameter(QUERY_KEY_OVERRIDE_URL);
			mModelProvider.overrideEndpointsResponseWithUrl(overrideUrl);
			
		} else if (ACTION_URL_OVERRIDE.equals(action)) {
			final String overrideUrl = dataUri.getQueryParameter(QUERY_KEY_OVERRIDE_URL);
			final String url = dataUri.getQueryParameter(QUERY_KEY_URL);
			// The argument order is the request URL first, then its override.
			mModelProvider.overrideResponseWithUrl(url, overrideUrl);
		}
	}
}
