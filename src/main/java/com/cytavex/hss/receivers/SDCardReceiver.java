/*
 * On any broadcast, whatever its action, asks the download manager to recheck file errors;
 * exceptions are printed and dropped so onReceive never throws.
 */
package com.cytavex.hss.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cytavex.hss.HSSAgent;
import com.cytavex.hss.HSSLog;

public class SDCardReceiver extends BroadcastReceiver {

	public static final String TAG = "SdCardReceiverHSS";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			HSSLog.d(TAG, "onReceive, will check download errors");
			HSSAgent.getDownloadManager().recheckFileErrors();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
