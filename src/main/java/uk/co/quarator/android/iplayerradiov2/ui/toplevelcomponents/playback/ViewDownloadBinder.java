/*
 * Registers a DownloadListener with the DownloadManager resolved from the view's context once the
 * fragment's view is created. It asks that manager to retry failed downloads then and again on
 * every pause. The listener is removed in the ActivityStopListener's onDestroy, using the manager
 * stored at view creation.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback;

import android.os.Bundle;
import android.view.View;

import uk.co.quarator.android.iplayerradiov2.downloads.DownloadListener;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadManager;
import uk.co.quarator.android.iplayerradiov2.lookup.DownloadsLookup;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;

public final class ViewDownloadBinder {

    public static void bindDownloadView(final BaseFragment fragment, final DownloadListener listener) {

        // A shared slot for the three callbacks. onPause and onDestroy dereference it, so they
        // rely on onViewCreated having run first.
        final DownloadManager[] managers = new DownloadManager[1];

        ActivityCallbacks callbacks = fragment.getActivityCallbacks();

        callbacks.addViewCreatedListener(new ActivityCallbacks.ViewCreatedListener() {

            @Override
            public void onViewCreated(View view, Bundle savedInstanceState) {
                // Resolved from the view's context, so this binder needs no attach callback.
                DownloadManager manager = DownloadsLookup.resolveDownloads(view.getContext());
                managers[0] = manager;
                managers[0].addDownloadListener(listener);
                // Retry runs after the listener is added, so any events that the retry raises can
                // reach the listener.
                manager.retryFailed();
            }
        });

        callbacks.addPauseListener(new ActivityCallbacks.ActivityPauseListener() {

            @Override
            public void onPause() {
                // Each pause triggers another retry on the same manager that was stored at view
                // creation.
                managers[0].retryFailed();
            }
        });

        callbacks.addActivityStopListener(new ActivityCallbacks.ActivityStopListener() {

            @Override
            public void onDestroy() {
                managers[0].removeDownloadListener(listener);
            }
        });

    }
}
