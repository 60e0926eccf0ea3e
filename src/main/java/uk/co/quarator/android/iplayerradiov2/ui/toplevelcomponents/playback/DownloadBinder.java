/*
 * Keeps a DownloadListener registered with the DownloadManager resolved from the activity. The
 * listener is added in onAttach and removed in the ActivityStopListener's onDestroy.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback;

import android.app.Activity;

import uk.co.quarator.android.iplayerradiov2.downloads.DownloadListener;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadManager;
import uk.co.quarator.android.iplayerradiov2.lookup.DownloadsLookup;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;

public final class DownloadBinder {

    public static void bindDownloads(final BaseFragment fragment, final DownloadListener listener) {

        // A one-element array lets both anonymous callbacks share the manager, since captured
        // locals must be final. onDestroy uses whatever onAttach stored last, and the slot is null
        // if onAttach never ran.
        final DownloadManager[] managers = new DownloadManager[1];

        ActivityCallbacks callbacks = fragment.getActivityCallbacks();

        callbacks.addAttachListener(new ActivityCallbacks.ActivityAttachListener() {

            @Override
            public void onAttach(Activity activity) {
                // If onAttach runs again, the listener is added to the newly resolved manager, and
                // only that manager is used for removal.
                managers[0] = DownloadsLookup.resolveDownloads(activity);
                managers[0].addDownloadListener(listener);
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
