/*
 * Answers ScreenInfo from Android Resources: orientation from the current Configuration, the two
 * size checks from boolean resources, so their values follow the resource set Android picks for
 * the device.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util;

import android.content.res.Configuration;
import android.content.res.Resources;

import uk.co.quarator.android.iplayerradio.R;

public final class ResourcesScreenInfo implements uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ScreenInfo{


	private Resources resources;

	public ResourcesScreenInfo(Resources resources) {

		this.resources = resources;
	}

	@Override
	public boolean isPortrait() {
		// Read on every call, not cached.
		return (resources.getConfiguration()).orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	@Override
	public boolean isLargeScreen() {
		return  resources.getBoolean(R.bool.large_screen);
	}

	@Override
	public boolean isSmallTablet() {
		return  resources.getBoolean(R.bool.small_tablet);
	}
}
