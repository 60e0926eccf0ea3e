/*
 * Keeps a FavouriteProgrammeListener registered with the FavouriteProgrammeObservable resolved
 * through ContentLookup from the activity. The listener is added in onAttach and removed in the
 * ActivityStopListener's onDestroy.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback;

import android.app.Activity;

import uk.co.quarator.android.iplayerradiov2.application.lists.favourites.FavouriteProgrammeObservable;
import uk.co.quarator.android.iplayerradiov2.lookup.ContentLookup;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;

public final class PlaybackServiceBinder {

    public static void bindPlayback(final BaseFragment fragment, final FavouriteProgrammeObservable.FavouriteProgrammeListener listener) {

        // A single-slot array shares the observable between the two callbacks. onDestroy relies on
        // onAttach having filled it, because the slot starts null.
        final FavouriteProgrammeObservable[] observables = new FavouriteProgrammeObservable[1];

        ActivityCallbacks callbacks = fragment.getActivityCallbacks();

        callbacks.addAttachListener(new ActivityCallbacks.ActivityAttachListener() {

            @Override
            public void onAttach(Activity activity) {
                // A later onAttach overwrites the slot, so removal targets only the most recently
                // resolved observable.
                observables[0] = ContentLookup.resolveContent(activity);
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
