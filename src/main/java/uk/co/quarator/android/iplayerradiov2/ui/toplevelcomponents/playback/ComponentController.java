/*
 * Ties one TaskBuffer to the host's lifecycle. On create it resolves a TaskDispatcher from the
 * fragment's activity and adds the buffer as a source, on pause it clears the buffer, and in the
 * stop listener's onDestroy it removes the buffer from that dispatcher. Callers queue work through
 * getTaskQueue, which returns that same buffer.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import uk.co.quarator.android.iplayerradiov2.lookup.ClientLookup;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskBuffer;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskDispatcher;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks.ActivityCreateListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks.ActivityPauseListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks.ActivityStopListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.HasActivityCallbacks;

public class ComponentController {

    /**
     * Created with the controller, so getTaskQueue works even before create, but the buffer is
     * added to the dispatcher only in create.
     */
    private final TaskBuffer taskBuffer = new TaskBuffer();
    private TaskDispatcher dispatcher;

    public ComponentController(HasActivityCallbacks host, final Fragment fragment) {
        ActivityCallbacks callbacks = host.getActivityCallbacks();
        callbacks.addCreateListener(new ActivityCreateListener() {

            @Override
            public void onCreate(Bundle bundle) {
                attachTo(fragment);
            }
        });
        callbacks.addPauseListener(new ActivityPauseListener() {

            @Override
            public void onPause() {
                // Empties the buffer on every pause, so whatever it holds at that point is
                // cleared.
                taskBuffer.clear();
            }
        });
        callbacks.addActivityStopListener(new ActivityStopListener() {

            @Override
            public void onDestroy() {
                // Needs create to have run first; dispatcher is unset until attachTo.
                dispatcher.removeSource(taskBuffer);
            }
        });
    }

    public TaskQueue getTaskQueue() {
        return taskBuffer;
    }

    private void attachTo(Fragment fragment) {
        dispatcher = ClientLookup.resolveClient(fragment.getActivity());
        dispatcher.addSource(taskBuffer);
    }
}
