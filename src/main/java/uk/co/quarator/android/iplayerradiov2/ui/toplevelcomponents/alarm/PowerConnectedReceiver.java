/*
 * Forwards each broadcast it receives to a single PowerConnectedCallback. getIntentFilter supplies
 * a filter matching only the power-connected action, so registering with it limits the callback to
 * external power being attached.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class PowerConnectedReceiver extends BroadcastReceiver {

	interface PowerConnectedCallback {
		void onPowerConnected();
	}

	private PowerConnectedCallback callback;

	public PowerConnectedReceiver(PowerConnectedCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent is not inspected, so the callback fires for any action this receiver is
		// registered for.
		callback.onPowerConnected();
	}

	public static IntentFilter getIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
		return intentFilter;
	}
}
