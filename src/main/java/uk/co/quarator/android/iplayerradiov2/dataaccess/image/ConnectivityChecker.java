/*
 * Answers connectivity questions by fetching Android's ConnectivityManager from the supplied
 * Context on every call. Results therefore reflect the network state at call time, not at
 * construction.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.image;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class ConnectivityChecker implements NetworkChecker{

	private Context context;

	public ConnectivityChecker(final Context context) {
		this.context = context;
	}

	public boolean isWifiConnected() {
		final ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conman != null) {
			final NetworkInfo activeNetwork = conman.getActiveNetworkInfo();
			if (activeNetwork != null) {
				if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
					// Wi-Fi that is still CONNECTING counts as connected here, so Bitrate.select
					// may choose high before the link is actually up.
					if (activeNetwork.getState() == NetworkInfo.State.CONNECTING || activeNetwork.getState() == NetworkInfo.State.CONNECTED) return true;
				}
			}
		}
		return false;
	}

	/**
	 * Am I connected (via Wi-Fi or mobile)
	 */
	public boolean isConnected() {
		final ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeNetwork = conman.getActiveNetworkInfo();
		// This only requires that an active network exists, whereas isNetworkAvailable also
		// requires it to be connected.
		return (activeNetwork != null);
	}

	@Override
	public boolean isNetworkAvailable() {
		final ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeNetwork = conman.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnected();
	}

	public static boolean isMobileNetworkAvailable(Context context) {
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		   NetworkInfo netInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		   // getNetworkInfo returns null only when the device has no mobile network type. This
		   // reports whether a mobile interface exists, not whether it is connected.
		   if (netInfo == null){
		    return false;
		   }
		    return true;
	}

}
