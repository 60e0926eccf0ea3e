/*
 * Registers broadcast receivers on a context for a list of intent actions and unregisters them,
 * ignoring a receiver that is not registered.
 */
package uk.co.quarator.smpan.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.util.List;

public class BroadcastReceiverRegistry implements ReceiverRegistry {
    private Context context;

    public BroadcastReceiverRegistry(Context context){
        this.context = context;
    }

    @Override
    public void register(BroadcastReceiver broadcastReceiver, List<String> actions) {
        IntentFilter intentFilter = new IntentFilter();

        // A null list leaves the filter with no actions.
        if (actions != null){
            for (String action : actions) {
                intentFilter.addAction(action);
            }
        }

        context.registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void unregister(BroadcastReceiver mNotificationReceiver) {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered
        // on this context, so a second unregister does nothing.
        try {
            context.unregisterReceiver(mNotificationReceiver);
        } catch (IllegalArgumentException e){
            // The receiver is already unregistered
        }
    }
}
