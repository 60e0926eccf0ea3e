/*
 * Keeps a FollowsListener registered with the FollowsObservable resolved through CacheLookup from
 * the activity. The listener is added in onAttach and removed in the ActivityStopListener's
 * onDestroy.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback;

import android.app.Activity;

import uk.co.quarator.android.iplayerradiov2.application.lists.follows.FollowsObservable;
import uk.co.quarator.android.iplayerradiov2.lookup.CacheLookup;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;

public final class PlaybackStatusBinder {

    public static void bindPlayback(final BaseFragment fragment, final FollowsObservable.FollowsListener listener) {

        // A single-slot array lets both callbacks share the observable. It stays null until
        // onAttach runs, and onDestroy dereferences it.
        final FollowsObservable[] observables = new FollowsObservable[1];

        ActivityCallbacks callbacks = fragment.getActivityCallbacks();

        callbacks.addAttachListener(new ActivityCallbacks.ActivityAttachListener() {

            @Override
            public void onAttach(Activity activity) {
                // A repeated onAttach replaces the stored observable, and only the latest one is
                // used for removal.
                observables[0] = CacheLookup.resolveCache(activity);
                observables[0].addListener(listener);
            }
        });

        callbacks.addActivityStopListener(new ActivityCallbacks.ActivityStopListener() {

            @Override
            public void onDestroy() {
                observables[0].removeListener(listener);
            }
        });

    }

}
