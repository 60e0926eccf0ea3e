/*
 * Pauses playback on an incoming call, but only while the player is in its playing phase. Each
 * time playing starts, a PhoneStateReceiver is registered for phone-state-change broadcasts and
 * four player listeners are attached. The first ended, seek-start, pause or error event
 * unregisters the receiver and detaches all four listeners, until the next playing callback
 * repeats the setup. The receiver and the action list are created once in the constructor and
 * reused for every registration.
 */
package uk.co.quarator.smpan.phone;

import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.smpan.PlayerListener;
import uk.co.quarator.smpan.SmpPlayer;
import uk.co.quarator.smpan.broadcast.ReceiverRegistry;
import uk.co.quarator.smpan.player.error.ErrorDetails;

public class PhoneStateMonitor {
    /**
     * These are kept in fields so that unregisterListeners can remove the exact instances that
     * registerListeners added.
     */
    private PlayerListener.PlayerEvents.EndedListener endedListener;
    private PlayerListener.PlayerEvents.SeekingListener resumeListener;
    private PlayerListener.PlayerEvents.PausedListener pauseListener;
    private PlayerListener.PlayerEvents.ErrorListener errorListener;

    public PhoneStateMonitor(final SmpPlayer player, final ReceiverRegistry registry) {
        final PhoneStateReceiver receiver = new PhoneStateReceiver(player);
        // Capacity 1 because the receiver is registered for exactly one action.
        final List<String> actions = new ArrayList<String>(1);
        actions.add(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        player.addPlayingListener(new PlayerListener.PlayerEvents.PlayingListener() {
            @Override
            public void playing() {
                // Registration repeats on every playing callback, and registerListeners replaces
                // the stored listener instances each time.
                registry.register(receiver, actions);
                registerListeners(player, registry, receiver);
            }

            @Override
            public void leavingPlaying() {
                //Nothing to do
            }

        });
    }

    // Any of these events ends the playing phase, so the receiver and the listeners are dropped
    private void registerListeners(final SmpPlayer player, final ReceiverRegistry registry, final PhoneStateReceiver receiver) {
        // All four handlers do the same teardown, receiver first and then every listener. One such
        // event leaves the monitor idle until playing starts again.
        endedListener = new PlayerListener.PlayerEvents.EndedListener() {
            @Override
            public void ended() {
                registry.unregister(receiver);
                unregisterListeners(player);
            }
        };

        resumeListener = new PlayerListener.PlayerEvents.SeekingListener() {
            @Override
            public void onSeekStarted() {
                registry.unregister(receiver);
                unregisterListeners(player);
            }
        };

        pauseListener = new PlayerListener.PlayerEvents.PausedListener() {
            @Override
            public void onPaused() {
                registry.unregister(receiver);
                unregisterListeners(player);
            }
        };

        errorListener = new PlayerListener.PlayerEvents.ErrorListener() {

            @Override
            public void leavingError() {
                // do nothing
            }

            @Override
            public void error(ErrorDetails errorDetails) {
                registry.unregister(receiver);
                unregisterListeners(player);
            }
        };
        player.addPausedListener(pauseListener);
        player.addSeekingListener(resumeListener);
        player.addEndedListener(endedListener);
        player.addErrorListener(errorListener);
    }
    
    /**
     * Removes the instances currently held in the fields, which are the ones added by the most
     * recent registerListeners call.
     */
    private void unregisterListeners(SmpPlayer player) {
        player.removeSeekingListener(resumeListener);
        player.removeEndedListener(endedListener);
        player.removePausedListener(pauseListener);
        player.removeErrorListener(errorListener);
    }
}
