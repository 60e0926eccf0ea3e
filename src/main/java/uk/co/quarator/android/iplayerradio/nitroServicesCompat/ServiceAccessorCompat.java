/*
 * Looks up the single feed support object held by the application class, reachable from any
 * context.
 */
package uk.co.quarator.android.iplayerradio.nitroServicesCompat;

import android.content.Context;

import uk.co.quarator.android.iplayerradio.application.BBCiPlayerRadioApp;

public class ServiceAccessorCompat {
	/**
	 * Returns the application's FeedSupportCompat.
	 */
	public static FeedSupportCompat fromContext(Context context) {
		// The cast throws ClassCastException if the running application is not this app's class.
		BBCiPlayerRadioApp app = (BBCiPlayerRadioApp) context.getApplicationContext();
		return app.getFeedSupportCompat();
	}
}
