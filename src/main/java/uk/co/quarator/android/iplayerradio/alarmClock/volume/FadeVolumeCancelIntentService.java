package uk.co.quarator.android.iplayerradio.alarmClock.volume;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handles an intent by binding to FadeVolumeService and cancelling the fade once connected, then
 * unbinding. The binder cast only holds when both run in the same process.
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
				getApplicationContext().unbindService(this);
			}

			public void onServiceDisconnected(ComponentName className) {
			}
		};
		// Bound through the application context: this service stops as soon as this method returns,
		// which can drop its own binding before the connection arrives.
		getApplicationContext().bindService(new Intent(this, FadeVolumeService.class), mConnection, BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
