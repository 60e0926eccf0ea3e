/*
 * Ties a listener's registration to a fragment's activity callbacks. On attach it resolves the
 * user-id session's ListenerRegistry from the activity and adds the listener. The stop listener's
 * onDestroy then removes the listener from that same registry.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.myradio;

import android.app.Activity;

import uk.co.quarator.android.iplayerradiov2.id.downloadcontrol.ListenerRegistry;
import uk.co.quarator.android.iplayerradiov2.lookup.UserIdLookup;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;

public class ControllerBinder {
    public static void bindActivityCallbacks(BaseFragment fragment, final ListenerRegistry.Listener listener) {
        ActivityCallbacks callbacks = fragment.getActivityCallbacks();

        // Single-slot holder so both callbacks share the registry resolved on attach
        final ListenerRegistry[] registries = new ListenerRegistry[1];

        callbacks.addAttachListener(new ActivityCallbacks.ActivityAttachListener() {
            @Override
            public void onAttach(Activity activity) {
                registries[0] = UserIdLookup.resolveUserId(activity).getListenerRegistry();
                registries[0].addListener(listener);
            }
        });

        callbacks.addActivityStopListener(new ActivityCallbacks.ActivityStopListener() {
            @Override
            public void onDestroy() {
                // Uses the registry kept on attach instead of resolving it again, so the listener
                // is removed from the same registry it was added to.
                registries[0].removeListener(listener);
            }
        });
    }
}
