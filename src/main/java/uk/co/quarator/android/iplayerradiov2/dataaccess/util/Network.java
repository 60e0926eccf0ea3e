/*
 * Answers connectivity questions through Android's ConnectivityManager. It uses the active network
 * for the Wi-Fi and online checks and the mobile network entry for mobile support.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Network {
	private Context mContext;

    public Network(Context context) {
    	mContext = context;
    }
    
	/**
	 * Returns false when there is no connectivity service or no active network, and true only for
	 * an active Wi-Fi network that is connecting or connected.
	 */
	public boolean isOnWifi() {
		final ConnectivityManager connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    	if (connectivityManager == null) {
    		return false;
    	}
    	
		final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null) return false;
		if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			final NetworkInfo.State state = networkInfo.getState();
			return state == NetworkInfo.State.CONNECTING || state == NetworkInfo.State.CONNECTED;
		}
		
		return false;
	}
	
	/**
	 * Counts any active network as available, even one not yet connected, unlike isOnline.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivity.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}
	
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// Both connected and available must hold, so an active network that is still connecting
		// gives false.
		if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {
			return true;
		}
		return false;
	}
	
	public static boolean isMobileDataSupported(final Context context) {
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return mobile != null;
	}
}
