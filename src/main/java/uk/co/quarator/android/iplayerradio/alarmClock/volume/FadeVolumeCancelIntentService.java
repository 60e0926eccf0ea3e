package uk.co.quarator.android.iplayerradio.alarmClock.volume;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handles an intent by building a connection to FadeVolumeService that cancels the fade once
 * connected. The binder cast only holds when both run in the same process.
 */
public class FadeVolumeCancelIntentService extends IntentService {


	public FadeVolumeCancelIntentService() {
		super("FadeVolumeCancelIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Connection that cancels the fade up service once connected
		ServiceConnection mConnection = new ServiceConnection() {
			public void onServiceConnected(ComponentName className, IBinder service) {
				FadeVolumeService.LocalBinder binder = (FadeVolumeService.LocalBinder) service;
				FadeVolumeService fadeVolumeService = binder.getService();

				fadeVolumeService.cancel();
			}

			public void onServiceDisconnected(ComponentName className) {
			}
		};
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
