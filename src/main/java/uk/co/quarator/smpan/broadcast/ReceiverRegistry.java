/*
 * Contract for registering a broadcast receiver for given actions and for unregistering it.
 */
package uk.co.quarator.smpan.broadcast;

import android.content.BroadcastReceiver;

import java.util.List;

public interface ReceiverRegistry {
    void register(BroadcastReceiver receiver, List<String> actions);

    void unregister(BroadcastReceiver receiver);
}
