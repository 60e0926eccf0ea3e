/*
 * Ties an AuthStateListener's registration to a fragment's lifecycle through its
 * ActivityCallbacks. The listener is added once the fragment's view is created and removed in the
 * ActivityStopListener's onDestroy callback. The DownloadQueue is looked up again from the
 * fragment's current activity each time, so both calls go to whatever UserIdLookup resolves at
 * that moment.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback;

import android.os.Bundle;
import android.view.View;

import uk.co.quarator.android.iplayerradiov2.lookup.UserIdLookup;
import uk.co.quarator.android.iplayerradiov2.id.AuthStateNotifier;
import uk.co.quarator.android.iplayerradiov2.id.downloadcontrol.DownloadQueue;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;

public final class ActivityPlayerBinder {

    /**
     * Only registers callbacks, so nothing is added to the queue until onViewCreated runs.
     */
    public static void bindPlayer(final BaseFragment fragment, final AuthStateNotifier.AuthStateListener listener) {
        ActivityCallbacks callbacks = fragment.getActivityCallbacks();

        callbacks.addViewCreatedListener(new ActivityCallbacks.ViewCreatedListener() {

            @Override
            public void onViewCreated(View view, Bundle bundle) {
                getController(fragment).addListener(listener);
            }

        });

        callbacks.addActivityStopListener(new ActivityCallbacks.ActivityStopListener() {

            @Override
            public void onDestroy() {
                getController(fragment).removeListener(listener);
            }
        });
    }

    /**
     * Not cached; add and remove reach the same queue only if the lookup returns the same object
     * both times.
     */
    private static DownloadQueue getController(BaseFragment fragment) {
        return UserIdLookup.resolveUserId(fragment.getActivity());
    }

}
