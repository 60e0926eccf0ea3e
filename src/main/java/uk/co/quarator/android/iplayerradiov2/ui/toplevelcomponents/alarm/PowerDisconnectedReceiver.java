/*
 * Forwards each broadcast it receives to a single PowerDisconnectedCallback. getIntentFilter
 * builds a filter matching only the power-disconnected action, so registering with it restricts
 * the callback to external power being removed.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class PowerDisconnectedReceiver extends BroadcastReceiver {

	interface PowerDisconnectedCallback {
		void onPowerDisconnected();
	}

	private PowerDisconnectedCallback callback;

	public PowerDisconnectedReceiver(PowerDisconnectedCallback powerDisconnected) {
		this.callback = powerDisconnected;
	}

	@Override
	public void onReceive(Context context, Intent intent){
		// The intent's action is not checked, so the callback runs for whatever actions the
		// receiver was registered with.
		callback.onPowerDisconnected();
	}

	public static IntentFilter getIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		return intentFilter;
	}
}
