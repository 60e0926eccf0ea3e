/*
 * Listens for connectivity broadcasts, reads the current bearer code from the connection manager,
 * and passes it first to registered listeners and then to the download manager. The shared
 * instance from getInstance also holds the last code it handled, which WifiStateReceiver reads to
 * decide whether it must still forward codes itself. Device idle mode changes skip the listeners
 * and go straight to the download manager.
 */
package com.cytavex.hss.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;

import com.cytavex.hss.HSSAgent;
import com.cytavex.hss.HSSLog;

import java.util.ArrayList;
import java.util.HashMap;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	public static final String TAG = "ConnectionChangeReceiver";

	private static ConnectionChangeReceiver instance = null;

	public interface ConnectionChangeListener {
		public void onNewBearerCode(int val);
	}

	/**
	 * Keyed by the listener itself, so the map acts as a set: registering the same listener twice
	 * keeps one entry, with equality decided by the listener's equals and hashCode.
	 */
	private HashMap<ConnectionChangeListener, ConnectionChangeListener> listeners = new HashMap<ConnectionChangeListener, ConnectionChangeListener>();

	public void registerListener(ConnectionChangeListener target) {
		listeners.put(target, target);
	}

	public void unregisterListener(ConnectionChangeListener target) {
		listeners.remove(target);
	}

	/**
	 * Holds -1 until the first connectivity broadcast is handled. Example: from -1, a new code 1
	 * is forwarded and stored; a second 1 is skipped.
	 */
	int lastBearerCode = -1;

	@Override
	public void onReceive(Context context, Intent intent) {
		HSSLog.i(TAG, "onReceive connection change");
		try {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				int newBearerCode = HSSAgent.getConnectionManager().getBearerCode();

				// bearer code 6 is always forwarded, others only when they changed
				if ((newBearerCode == 6) || (newBearerCode != lastBearerCode)) {
					// Iterates over a copy so a listener can unregister itself during the
					// callback, and each listener's exception is caught so the remaining listeners
					// and the download manager are still notified.
					for (ConnectionChangeListener listener : new ArrayList<ConnectionChangeListener>(
							listeners.values())) {
						try {
							listener.onNewBearerCode(newBearerCode);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					HSSAgent.getDownloadManager().onConnectionChanged(newBearerCode);

					lastBearerCode = newBearerCode;
				}
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && intent.getAction().equals("android.os.action.DEVICE_IDLE_MODE_CHANGED")) {
				// The idle-mode path always notifies the download manager, but it neither calls
				// listeners nor updates lastBearerCode.
				int newBearerCode = HSSAgent.getConnectionManager().getBearerCode();

				HSSAgent.getDownloadManager().onConnectionChanged(newBearerCode);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Lazily creates one shared instance; a receiver made with new instead keeps its own listeners
	 * and lastBearerCode.
	 */
	public static ConnectionChangeReceiver getInstance() {
		if (instance == null) {
			instance = new ConnectionChangeReceiver();
		}
		return instance;
	}
}
