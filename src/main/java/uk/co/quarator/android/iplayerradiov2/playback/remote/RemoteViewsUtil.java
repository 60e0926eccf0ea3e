/*
 * Sets a view's content description inside RemoteViews. From API 15 (ICE_CREAM_SANDWICH_MR1) it
 * uses the dedicated call, and on older platforms it uses the named-setter route.
 */
package uk.co.quarator.android.iplayerradiov2.playback.remote;

import android.os.Build;
import android.widget.RemoteViews;

public final class RemoteViewsUtil {

	public static final String SET_CONTENT_DESCRIPTION = "setContentDescription";
	
	public static void setContentDescription(RemoteViews remoteViews, int viewId, String value) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			remoteViews.setContentDescription(viewId, value);
		} else {
			// Older platforms: invoke the view's setter by name instead
			remoteViews.setCharSequence(viewId, SET_CONTENT_DESCRIPTION, value);
		}
	}
}
