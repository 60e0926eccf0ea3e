/*
 * Reports an app-foregrounded stats event on each resume and an app-backgrounded event on each
 * pause, with no extra data.
 */
package uk.co.quarator.android.iplayerradio;

import android.app.Activity;

import uk.co.quarator.android.iplayerradio.stats.StatsManager;

public class BaseActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		StatsManager.getInstance(this).appForegroundedEvent(null);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatsManager.getInstance(this).appBackgroundedEvent(null);
	}

}
