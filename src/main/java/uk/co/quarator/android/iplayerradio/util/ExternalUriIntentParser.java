/*
 * Records an analytics event when the app is opened through an "open" URI from another app or a
 * website. The URI authority must be exactly "open". The referrer parameter then picks the counter
 * name, and the referrer's version number or URL goes into the labels map. Nothing is tracked for
 * any other authority, or when neither referrer parameter is present.
 */
package uk.co.quarator.android.iplayerradio.util;

import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import uk.co.quarator.android.iplayerradio.stats.StatsManager;

public class ExternalUriIntentParser {
	private static final String OPEN = "open";
	private static final String REFERRER_APP = "referrerapp";
	private static final String REFERRER_APP_URL = "referrerurl";
	private static final String REFERRER_APP_VERSION = "referrerappversion";
	private static final String REFERRER_APP_VERSION_NUMBER_PARAM = "referrer-app-version-number";
	private static final String REFERRER_APP_URL_PARAM = "referrer-app-url";

	private static final String OPEN_FROM_APP_COUNTERNAME = "radio.open-from-app.page";
	private static final String OPEN_FROM_WEBSITE_COUNTERNAME = "radio.open-from-website.page";
	private static final String CLICK = "click";
	
	public static final String FROM = "from-";

	private final StatsManager mStatsManager;

	public ExternalUriIntentParser(StatsManager statsManager) {
		mStatsManager = statsManager;
	}

	public void parseIntent(Intent intent) {
		final Uri dataUri = intent.getData();
		if (dataUri != null) {
			String hostname = dataUri.getAuthority();
			if (OPEN.equals(hostname)) {
				open(dataUri);
			}
		}
	}

	protected void open(Uri dataUri) {
		String referrerApp = dataUri.getQueryParameter(REFERRER_APP);
		String referrerUrl = dataUri.getQueryParameter(REFERRER_APP_URL);
		// referrerapp takes priority, so referrerurl is ignored when both are present.
		if (referrerApp != null) {
			String referrerVersionNumber = dataUri.getQueryParameter(REFERRER_APP_VERSION);
			HashMap<String, String> labels = new HashMap<String, String>();
			// If referrerappversion is absent, the label value is null.
			labels.put(REFERRER_APP_VERSION_NUMBER_PARAM, referrerVersionNumber);
			mStatsManager.trackUserAction(OPEN_FROM_APP_COUNTERNAME, CLICK, FROM + referrerApp, labels);
		} else if(referrerUrl != null) {
			HashMap<String, String> labels = new HashMap<String, String>();
			labels.put(REFERRER_APP_URL_PARAM, referrerUrl);
			// The whole referrer URL becomes part of the action name after "from-" and is also
			// sent as a label.
			mStatsManager.trackUserAction(OPEN_FROM_WEBSITE_COUNTERNAME, CLICK, FROM + referrerUrl, labels);
		}
	}
}
