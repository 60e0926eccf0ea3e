/*
 * Keeps a TrackFeedListener registered with a ListenerRegistry for the lifetime of a fragment or
 * dialog fragment. The registry is resolved from the activity on attach and the listener added,
 * and the listener is removed from that same registry in the stop listener's onDestroy. Both
 * public overloads only pull out the ActivityCallbacks and share one private method.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback;

import android.app.Activity;

import uk.co.quarator.android.iplayerradiov2.application.trackfeed.api.ListenerRegistry;
import uk.co.quarator.android.iplayerradiov2.application.trackfeed.api.ListenerRegistry.TrackFeedListener;
import uk.co.quarator.android.iplayerradiov2.lookup.ThemeLookup;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks.ActivityAttachListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks.ActivityStopListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseDialogFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;

public final class TrackFeedBinder {

	public static void bindTrackFeed(final BaseFragment fragment, final TrackFeedListener listener) {
		bindTrackFeed(fragment.getActivityCallbacks(), listener);
	}

	public static void bindTrackFeed(final BaseDialogFragment fragment, final TrackFeedListener listener) {
		bindTrackFeed(fragment.getActivityCallbacks(), listener);
	}

	private static void bindTrackFeed(ActivityCallbacks callbacks, final TrackFeedListener listener) {
		// A one-element array lets both anonymous callbacks share the registry found on attach,
		// since a captured local variable cannot be reassigned, so destroy removes the listener
		// from the registry it was added to.
		final ListenerRegistry[] registries = new ListenerRegistry[1];
		callbacks.addAttachListener(new ActivityAttachListener() {

			@Override
			public void onAttach(Activity activity) {
				registries[0] = ThemeLookup.resolveTheme(activity);
				registries[0].addListener(listener);
			}
		});
		callbacks.addActivityStopListener(new ActivityStopListener() {

			@Override
			public void onDestroy() {
				// Needs attach to have run; registries[0] is null until then.
				registries[0].removeListener(listener);
			}
		});
	}
}
