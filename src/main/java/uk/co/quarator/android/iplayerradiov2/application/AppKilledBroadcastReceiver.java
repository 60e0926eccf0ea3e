/*
 * Stops playback through PlayerService.stop on every broadcast it gets, without looking at the
 * intent's action.
 */
package uk.co.quarator.android.iplayerradiov2.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import uk.co.quarator.android.iplayerradiov2.playback.service.PlayerService;

public final class AppKilledBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		PlayerService.stop(context);
	}
}
