/*
 * Forwards bearer codes from connectivity broadcasts to the download manager only while the shared
 * ConnectionChangeReceiver still holds -1, before it has handled a connectivity broadcast itself.
 * It keeps its own last code and uses the same change rule, where 6 always passes.
 */
package com.cytavex.hss.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.cytavex.hss.HSSAgent;
import com.cytavex.hss.HSSLog;

public class WifiStateReceiver extends BroadcastReceiver {
	public static final String TAG = "WifiStateReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		HSSLog.i(TAG, "onReceive connection change");

		try {
			// Other actions are ignored, and a null action throws inside the try and is swallowed.
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				int newBearerCode = HSSAgent.getConnectionManager().getBearerCode();

				if ((newBearerCode == 6) || (newBearerCode != lastBearerCode)) {
					boolean update = false;
					// only consider Wifi state define when the first ConnectivityManager state was not yet received
					if (ConnectionChangeReceiver.getInstance().lastBearerCode == -1) {
						update = true;
					}

					if (update) {
						HSSAgent.getDownloadManager().onConnectionChanged(newBearerCode);
					}
					// Updated even when nothing was forwarded, so this receiver's change detection
					// follows every code independently of ConnectionChangeReceiver.
					lastBearerCode = newBearerCode;
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Separate from ConnectionChangeReceiver.lastBearerCode, and -1 until this receiver handles
	 * its first connectivity broadcast.
	 */
	private int lastBearerCode = -1;
}
