/*
 * Handles bbciplayerradio deep links by host: configoverride passes its overrideurl query
 * parameter to FeedManager.overrideUrl, and urloverride passes url and overrideurl to
 * overrideRedirect. Intents without data, other schemes, a missing host or any other host are
 * ignored.
 */
package uk.co.quarator.android.iplayerradiov2.application.debug;

import android.content.Intent;
import android.net.Uri;

import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;

public final class DeepLinkHandler {

	private final FeedManager store;

	public DeepLinkHandler(FeedManager store) {
		this.store = store;
	}

	public void handleIntent(Intent intent) {
		Uri uri = intent.getData();

		if (uri != null) {
			handleUri(uri);
		}
	}

	public void handleUri(Uri uri) {
		String scheme = uri.getScheme();

		if ("bbciplayerradio".equals(scheme)) {
			String host = uri.getHost();

			if (host != null) handleHost(host, uri);
		}
	}

	public void handleHost(String host, Uri uri) {
		if ("configoverride".equals(host)) {
			String url = uri.getQueryParameter("overrideurl");
			// getQueryParameter returns null when the parameter is absent, and that null is passed
			// on unchanged.
			store.overrideUrl(url);
		} else if ("urloverride".equals(host)) {
			String overrideUrl = uri.getQueryParameter("overrideurl");
			String matchingUrl = uri.getQueryParameter("url");
			store.overrideRedirect(matchingUrl, overrideUrl);
		}

	}

}
