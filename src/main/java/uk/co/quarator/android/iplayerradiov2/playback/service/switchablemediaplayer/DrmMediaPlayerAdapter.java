/*
 * Adapts the player held in drmMediaPlayer to the InternalMediaPlayer interface. Its completion,
 * error and prepared callbacks arrive through the small listener classes, and together with a
 * once-a-second position poll they become ai listener events. Requests made before preparation are
 * deferred: seekTo and setVolume store their values, start sets startOnPrepared, and
 * onPlayerPrepared applies them in that order. playbackState moves between IDLE, BUFFERING and
 * PLAYING, and each change is reported once along with the previous state. PollerRunnable shares
 * the handler and reads and writes currentPosition and playbackState directly.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.switchablemediaplayer;

import android.os.Handler;

import java.util.ArrayList;

import uk.co.quarator.a.ae;
import uk.co.quarator.android.a.c.ai;
import uk.co.quarator.android.a.c.aj;
import uk.co.quarator.android.iplayerradiov2.playback.service.BBCiPlayerRadioPlayableItem;
import uk.co.quarator.android.iplayerradiov2.playback.service.RetryMediaPlayerWrapper$InternalMediaPlayer;

class DrmMediaPlayerAdapter implements RetryMediaPlayerWrapper$InternalMediaPlayer {

    private static final int POSITION_POLLER_INTERVAL = 1000;

    /**
     * Package-private so that PollerRunnable can read the position through it.
     */
    ae drmMediaPlayer;
    /**
     * Listeners are kept in registration order with no duplicate check, so a listener added twice
     * receives each event twice.
     */
    private ArrayList<ai> listeners = new ArrayList<ai>();
    private boolean prepared;
    private boolean startOnPrepared;
    /**
     * -1 means no seek is pending, so a seek to -1 requested before preparation is not replayed.
     */
    private int seekOnPrepared = -1;
    /**
     * -1 means no volume is pending, so a volume of -1 set before preparation is not replayed.
     */
    private float volumeOnPrepared = -1;
    private String id;

    /**
     * new Handler() binds to the Looper of the constructing thread, so the poller runs on that
     * thread and the constructor needs a thread that has a Looper.
     */
    Handler handler;
    Runnable positionPollerRunnable;

    /**
     * The last reported state. Because it starts at IDLE, an early notifyIdle sends nothing.
     */
    aj playbackState = aj.IDLE;
    /**
     * The last polled position in ms. It is not reset by stop or release.
     */
    int currentPosition = -1;


    public DrmMediaPlayerAdapter() {
        handler = new Handler();
        positionPollerRunnable = new DrmMediaPlayerAdapter$PollerRunnable(this);
    }

    @Override
    public void addPlaybackEventListener(ai listener) {
        listeners.add(listener);
    }


    
    @Override
    public void setPlayable(BBCiPlayerRadioPlayableItem playable) {

        if (drmMediaPlayer != null) {
            throw new IllegalStateException("This adapter cannot have set playable called more than once");
        }

        if (drmMediaPlayer == null) {
            throw new IllegalStateException("This adapter can only be used with playables that have a DRM media player");
        }

        id = playable.getId();

        drmMediaPlayer.a(new DrmMediaPlayerAdapter$CompletionListener(this));
        drmMediaPlayer.a(new DrmMediaPlayerAdapter$ErrorListener(this));
        drmMediaPlayer.a(new DrmMediaPlayerAdapter$PreparedListener(this));
    }

    /**
     * Polling stops first so that no position update follows. Listeners see IDLE before
     * onPlaybackComplete.
     */
    final void onPlayCompletion() {
        stopPolling();
        notifyIdle();
        notifyCompletion();
    }

    private void notifyIdle() {
        checkedNotifyStateChange(aj.IDLE);
    }

    private void checkedNotifyStateChange(aj newState) {
        if (playbackState != newState) {
            // Listeners are notified before playbackState is overwritten so they receive the old
            // value as previousState. For example, going from BUFFERING to PLAYING sends (id,
            // PLAYING, BUFFERING).
            notifyStateChange(newState, playbackState);
            playbackState = newState;
        }
    }

    private void notifyStateChange(aj newState, aj previousState) {
        for (ai listener : listeners) {
            listener.onPlayerStateUpdated(id, newState, previousState);
        }
    }

    final void onPlayerPrepared() {
        prepared = true;
        // The deferred seek is applied before the volume, and both before any start, so playback
        // begins at the requested position.
        if (seekOnPrepared != -1) {
            drmMediaPlayer.b(seekOnPrepared);
            seekOnPrepared = -1;
        }
        if (volumeOnPrepared != -1) {
            drmMediaPlayer.a(volumeOnPrepared, volumeOnPrepared);
            volumeOnPrepared = -1;
        }
        // start() sets this flag and stop() clears it, so a stop made during preparation keeps the
        // prepared player from starting.
        if (startOnPrepared) {
            startMediaPlayerAndPoller();
        }
    }

    private void startMediaPlayerAndPoller() {
        drmMediaPlayer.c();
        startPositionPoller();
    }

    private void stopPolling() {
        handler.removeCallbacks(positionPollerRunnable);
    }

    private void startPositionPoller() {
        //remove callbacks, if any. Ensures only scheduled to run once
        handler.removeCallbacks(positionPollerRunnable);
        handler.postDelayed(positionPollerRunnable, POSITION_POLLER_INTERVAL);
    }


    /**
     * Uses the same teardown order as completion: stop polling, report IDLE, then send
     * onPlaybackError. The false result goes back to the player through ErrorListener.
     */
    final boolean onPlayerError() {
        stopPolling();
        notifyIdle();
        notifyError();
        return false;
    }

    private void notifyError() {
        for (ai listener : listeners) {
            listener.onPlaybackError(id);
        }
    }

    private void notifyCompletion() {
        for (ai listener : listeners) {
            listener.onPlaybackComplete(id);
        }
    }


    @Override
    public void seekTo(int positionMs) {
        // Before preparation only the latest seek is kept. For example, seekTo(5000) followed by
        // seekTo(9000) replays only b(9000) once prepared.
        if (prepared) {
            drmMediaPlayer.b(positionMs);
        } else {
            seekOnPrepared = positionMs;
        }
    }

    @Override
    public void setVolume(float volume) {
        if (prepared) {
            // The single volume value is passed as both arguments of a().
            drmMediaPlayer.a(volume, volume);
        } else {
            volumeOnPrepared = volume;
        }
    }

    @Override
    public void start() {
        // Once prepared, start goes straight to the player and poller with no BUFFERING event, and
        // PLAYING later comes from the poller.
        if (prepared) {
            startMediaPlayerAndPoller();
        } else {
            // The flag is set first so that the prepared callback starts playback whenever it
            // arrives. Listeners see BUFFERING until the poller sees the position move.
            startOnPrepared = true;
            drmMediaPlayer.b();
            notifyBuffering();
        }
    }

    private void notifyBuffering() {
        checkedNotifyStateChange(aj.BUFFERING);
    }

    final void notifyPlaying() {
        checkedNotifyStateChange(aj.PLAYING);
    }

    /**
     * Stops the internal media player
     */
    @Override
    public void stop() {
        startOnPrepared = false;
        drmMediaPlayer.e();
        // Polling stops before IDLE is sent, so no later position or PLAYING event follows the
        // stop.
        stopPolling();
        notifyIdle();
    }

    @Override
    public void release() {
        drmMediaPlayer.k();
        stopPolling();
        notifyIdle();
    }

    final void notifyPositionUpdate(int positionMs) {
        // The duration is read fresh from j() on every update, and all listeners receive the same
        // position and duration.
        int durationMs = drmMediaPlayer.j();
        for (ai listener : listeners) {
            listener.onPositionUpdate(id, positionMs, durationMs);
        }
    }
}
