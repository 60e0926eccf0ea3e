/*
 * Binds to PlayerService through the application context and hands the PlaybackService taken from
 * the service's binder to a caller-supplied Callback. Call bind first; unbind releases the binding
 * and clears the context, callback and connection.
 */
package uk.co.quarator.android.iplayerradiov2.playback;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import uk.co.quarator.android.iplayerradiov2.playback.service.PlayerService;

public final class PlaybackBindHelper {

    private Callback callback;
    private Context context;
    /**
     * The IBinder is cast to PlayerService.PlayerServiceBinder, so this connection expects
     * PlayerService's own binder. The callback is read when the connection arrives, so it is
     * whichever one the latest bind call stored.
     */
    private ServiceConnection playerServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            PlayerService.PlayerServiceBinder playerServiceBinder = (PlayerService.PlayerServiceBinder) service;
            PlaybackService playbackService = playerServiceBinder.getPlaybackService();
            callback.onPlaybackServiceBound(playbackService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public PlaybackBindHelper(Context context) {
        // The application context is kept rather than the one passed in, so the binding is not
        // tied to the lifetime of an activity's context.
        this.context = context.getApplicationContext();
    }

    public void bind(Callback callback) {
        this.callback = callback;
        Intent intent = new Intent(context, PlayerService.class);
        // With BIND_AUTO_CREATE the service is created if it is not already running. The callback
        // fires later through onServiceConnected, not before bind returns.
        context.bindService(intent, playerServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbind() {
        context.unbindService(playerServiceConnection);
        // After these fields are nulled, bind must not be called again on this instance.
        context = null;
        callback = null;
        playerServiceConnection = null;
    }

    public interface Callback {
        void onPlaybackServiceBound(PlaybackService playbackService);
    }

}
