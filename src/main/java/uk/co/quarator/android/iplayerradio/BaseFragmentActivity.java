package uk.co.quarator.android.iplayerradio;

import android.support.v4.app.FragmentActivity;

import uk.co.quarator.android.iplayerradio.stats.StatsManager;

/**
 * A base activity class that reports Stats events when the activity is
 * resumed (app foregrounded) and paused (app backgrounded).
 */

public class BaseFragmentActivity extends FragmentActivity {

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
