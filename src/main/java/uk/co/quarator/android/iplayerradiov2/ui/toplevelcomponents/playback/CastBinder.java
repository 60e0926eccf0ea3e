/*
 * Relays connection events from the activity's CastController to a single optional
 * ConnectionListener, with registration following the fragment lifecycle. The controller is
 * resolved in onAttach, the internal castListener is added to it in onCreate, and it is removed in
 * the ActivityStopListener's onDestroy. Because of this, onAttach must run before onCreate, or
 * castSession is still null. The internal listener stays registered whether or not an outer
 * listener is set, and it drops events while none is set.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback;

import android.app.Activity;
import android.os.Bundle;

import uk.co.quarator.android.iplayerradiov2.application.cast.CastController;
import uk.co.quarator.android.iplayerradiov2.lookup.PlaybackLookup;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;

public final class CastBinder {
    
    public interface ConnectionListener {
        void onConnected2();
        void onDisconnected2();
    }
    
    /**
     * Null until onAttach runs; the create and destroy callbacks both read it.
     */
    CastController castSession;
    ConnectionListener listener;

    public CastBinder(final BaseFragment fragment) {
        ActivityCallbacks callbacks = fragment.getActivityCallbacks();

        callbacks.addAttachListener(new ActivityCallbacks.ActivityAttachListener() {

            @Override
            public void onAttach(Activity activity) {
                castSession = PlaybackLookup.resolvePlayback(activity);
            }
        });
        
        callbacks.addCreateListener(new ActivityCallbacks.ActivityCreateListener() {

            @Override
            public void onCreate(Bundle savedInstanceState) {
                castSession.addConnectionListener(castListener);
            }
        });
        
        callbacks.addActivityStopListener(new ActivityCallbacks.ActivityStopListener() {
            
            @Override
            public void onDestroy() {
                castSession.removeConnectionListener(castListener);
            }
        });
    }
    
    /**
     * Field initialisers run before the constructor body, so castListener already exists when the
     * constructor's callbacks are registered.
     */
    uk.co.quarator.cast.ConnectionListener castListener = new uk.co.quarator.cast.ConnectionListener() {
        
        @Override
        public void onConnected() {
            // Events that arrive before setListener is called, or after it is given null, are
            // dropped.
            if (listener != null) {
                listener.onConnected2();
            }
        }
        
        @Override
        public void onDisconnected() {
            if (listener != null) {
                listener.onDisconnected2();
            }
        }
    };

    /**
     * Replaces any earlier listener; only one is kept.
     */
    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }
}
