/*
 * Calls a ready listener when the view becomes active while shown, either on setActive(true) after
 * a start or on a start that follows a stop while already active. hidden is set on stop and
 * cleared on start, and active changes only through setActive. Both flags start false, so
 * setActive(true) before the first start notifies at once and that first start does not notify
 * again.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback;

import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks.ActivityStartListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks.ActivityStoppedListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;

public final class DaySelectorView {

    public DaySelectorView(BaseFragment baseFragment) {
        ActivityCallbacks callbacks = baseFragment.getActivityCallbacks();
        callbacks.addStartListener(new ActivityStartListener() {

            @Override
            public void onStart() {
                // Only a start after a stop, when hidden is true, notifies again; the first start
                // finds hidden false.
                if (active && hidden) {
                    notifyReady();
                }
                hidden = false;
            }
        });
        callbacks.addStoppedListener(new ActivityStoppedListener() {

            @Override
            public void onStop() {
                hidden = true;
            }
        });
    }

    public void setReadyListener(ReadyListener readyListener) {
        this.readyListener = readyListener;
    }

    public void setActive(boolean active) {
        // Repeated calls with the same value are ignored, so true followed by true notifies once.
        if (this.active != active) {
            this.active = active;

            if (this.active && !hidden) {
                notifyReady();
            }
        }
    }

    private void notifyReady() {
        // Without a listener the notification is dropped, not deferred.
        if(readyListener != null){
            readyListener.onReady();
        }
    }

    /**
     * Package-private fields, so code in the same package can read or set them directly.
     */
    boolean active;
    boolean hidden;
    ReadyListener readyListener;

    public interface ReadyListener {
        void onReady();
    }
}
