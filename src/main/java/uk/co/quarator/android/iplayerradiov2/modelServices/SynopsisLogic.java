/*
 * Chooses which synopsis to show and whether a read-more option applies.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices;

import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ScreenInfo;

public class SynopsisLogic {
	
	/**
	 * Shows the long synopsis only on large screens and only when it is non-empty; both strings
	 * must be non-null.
	 */
	public static String getSynopsis(ScreenInfo screenInfo, String shortSynopsis, String longSynopsis)
	{
		return (screenInfo.isLargeScreen() && longSynopsis.length() > 0) ? longSynopsis : shortSynopsis;
	}

    public static boolean hasReadMore(String shortSynopsis, String longSynopsis)
    {
        return longSynopsis.length() > shortSynopsis.length();
    }
}
