/*
 * Presents a single InternalMediaPlayer and forwards playback calls to whichever concrete player
 * suits the current playable. The Chromecast player is used while one is attached. The
 * BBCiPlayerRadioMediaPlayerWrapper is used for podcasts, for playables with a media player
 * provider, and whenever ExoPlayer is not allowed; an HLS ExoPlayerWrapper is used otherwise.
 * setPlayable picks the type, and when the type changes it stops and releases the old player
 * before creating or reusing the new one. Each player reports through a MyPlaybackEventListener
 * that rebroadcasts to this object's listeners, so callers keep one subscription across switches.
 * Exceptions go to one optional OnExceptionListener.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.switchablemediaplayer;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;

import uk.co.quarator.android.a.c.ai;
import uk.co.quarator.android.a.c.aj;
import uk.co.quarator.android.a.c.g;
import uk.co.quarator.android.iplayerradiov2.playback.service.BBCiPlayerRadioMediaPlayerWrapper;
import uk.co.quarator.android.iplayerradiov2.playback.service.BBCiPlayerRadioPlayableItem;
import uk.co.quarator.android.iplayerradiov2.playback.service.ExoPlayer.ExoPlayerMediaPlayerFactory;
import uk.co.quarator.android.iplayerradiov2.playback.service.ExoPlayer.ExoPlayerWrapper;
import uk.co.quarator.android.iplayerradiov2.playback.service.RetryMediaPlayerWrapper$InternalMediaPlayer;

public final class SwitchableMediaPlayer implements RetryMediaPlayerWrapper$InternalMediaPlayer {

    /**
     * Passed to the HLS ExoPlayer factory each time an ExoPlayer is created.
     */
    private final String userAgent;
    private final Context applicationContext;
    private ArrayList<ai> listeners = new ArrayList<ai>();
    /**
     * The combined result of the caller's request, the OS version check and the manufacturer
     * check. It is read only when getPlayerType chooses a player.
     */
    private boolean canUseExoPlayer;
    /**
     * A single instance kept for this object's lifetime. Switching to ChromeCast reuses it rather
     * than creating a new player.
     */
    private ChromeCastMediaPlayer chromecastPlayer;
    private SwitchableMediaPlayer$PlayerType currentPlayerType;
    /**
     * Receives every forwarded playback call. Every branch of switchPlayer assigns it, so it is
     * set from construction on.
     */
    private RetryMediaPlayerWrapper$InternalMediaPlayer currentPlayer;
    /**
     * Optional. Exceptions are dropped while it is null.
     */
    private SwitchableMediaPlayer$OnExceptionListener onExceptionListener;

    /**
     * ExoPlayer is only used when requested, supported by the OS version and the device is not an Amazon one.
     *
     * @param context         Context for creating instances of media player - this will be converted to an application context,
     *                        so safe to pass in an activity
     * @param chromecastPlayer Chromecast player
     */
    public SwitchableMediaPlayer(boolean canUseExoPlayer, Context context, String userAgent, ChromeCastMediaPlayer chromecastPlayer) {

        // This listener is added only once, here, because every switch to ChromeCast reuses the
        // same instance. It relays with notifyErrorsAsExceptions true.
        this.chromecastPlayer = chromecastPlayer;
        this.chromecastPlayer.addPlaybackEventListener(new SwitchableMediaPlayer$MyPlaybackEventListener(this, true));

        // For example, a request of true on an Amazon device, or below JELLY_BEAN, leaves
        // canUseExoPlayer false.
        internalSetUseExoPlayer(canUseExoPlayer);

        this.userAgent = userAgent;
        this.applicationContext = context.getApplicationContext();
        // This must come after the applicationContext assignment, because building the wrapper
        // creates g from applicationContext. The object stays on this type until setPlayable
        // chooses another.
        this.currentPlayer = createAndroidMediaPlayerWithListeners();
        this.currentPlayerType = SwitchableMediaPlayer$PlayerType.BBCiPRMediaPlayer;
    }

    private void internalSetUseExoPlayer(boolean canUseExoPlayer) {
        // All three conditions must hold. True on a non-Amazon device at JELLY_BEAN or later gives
        // true, and any single false gives false.
        this.canUseExoPlayer = canUseExoPlayer && osVersionSupportsExoPlayer() && manufacturerSupportsExoPlayer();
    }

    private boolean manufacturerSupportsExoPlayer() {
        return !DeviceManufacturer.isAmazon();
    }

    private boolean osVersionSupportsExoPlayer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    private BBCiPlayerRadioMediaPlayerWrapper createBBCiPlayerRadioMediaPlayerWrapper() {
        return new BBCiPlayerRadioMediaPlayerWrapper(new g(this.applicationContext));
    }

    private ExoPlayerWrapper createExoPlayer() {
        return ExoPlayerMediaPlayerFactory.createHlsExoPlayer(this.applicationContext, this.userAgent);
    }

    @Override
    public void addPlaybackEventListener(ai listener) {
        // contains compares with equals, so adding an equal listener again is ignored.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    @Override
    public void stop() {
        this.currentPlayer.stop();
    }

    @Override
    public void setPlayable(BBCiPlayerRadioPlayableItem playable) {
        // The player is chosen before the playable is handed over, so the playable goes to the
        // player matching its type.
        initCurrentPlayer(playable);
        this.currentPlayer.setPlayable(playable);
    }

    private void initCurrentPlayer(BBCiPlayerRadioPlayableItem playable) {
        SwitchableMediaPlayer$PlayerType oldPlayerType = this.currentPlayerType;
        SwitchableMediaPlayer$PlayerType newPlayerType = getPlayerType(playable);
        // If the type is unchanged, the existing player instance is kept and simply receives
        // setPlayable again.
        if (newPlayerType != oldPlayerType) {
            switchPlayer(newPlayerType);
        }
    }

    private void switchPlayer(SwitchableMediaPlayer$PlayerType playerType) {
        // The old player is stopped and released before it is replaced. This also happens to the
        // shared Chromecast player when switching away from it.
        this.currentPlayer.stop();
        this.currentPlayer.release();

        // There is no default branch, but all three PlayerType constants are covered, so
        // currentPlayer is assigned on every path.
        switch (playerType) {
            case BBCiPRMediaPlayer:
                this.currentPlayer = createAndroidMediaPlayerWithListeners();
                break;
            case ExoPlayer:
                this.currentPlayer = createExoPlayerWithListeners();
                break;
            case ChromeCast:
                this.currentPlayer = chromecastPlayer;
        }
        currentPlayerType = playerType;
    }

    private ExoPlayerWrapper createExoPlayerWithListeners() {
        ExoPlayerWrapper exoPlayerMediaPlayerWrapper = createExoPlayer();
        // ExoPlayer exceptions arrive through this listener and reach the exception listener as
        // UnknownMediaPlayerR2Exception.
        exoPlayerMediaPlayerWrapper.setOnExceptionListener(new SwitchableMediaPlayer$MyExoPlayerExceptionListener(this));
        // false here, so ExoPlayer playback errors reach listeners through onPlaybackError but
        // raise no UnknownAndroidMediaPlayerException.
        exoPlayerMediaPlayerWrapper.addPlaybackEventListener(new SwitchableMediaPlayer$MyPlaybackEventListener(this, false));
        return exoPlayerMediaPlayerWrapper;
    }

    private BBCiPlayerRadioMediaPlayerWrapper createAndroidMediaPlayerWithListeners() {
        BBCiPlayerRadioMediaPlayerWrapper exoPlayerMediaPlayerWrapper = createBBCiPlayerRadioMediaPlayerWrapper();
        // true here, so each playback error from this player is also sent to the exception
        // listener as an UnknownAndroidMediaPlayerException.
        exoPlayerMediaPlayerWrapper.addPlaybackEventListener(new SwitchableMediaPlayer$MyPlaybackEventListener(this, true));
        return exoPlayerMediaPlayerWrapper;
    }

    private SwitchableMediaPlayer$PlayerType getPlayerType(BBCiPlayerRadioPlayableItem playable) {
        // An attached Chromecast takes precedence over every other rule, including podcasts.
        if (this.chromecastPlayer.isChromeCastAttached()) {
            return SwitchableMediaPlayer$PlayerType.ChromeCast;
        }

        // For example, a non-podcast playable without a provider gets ExoPlayer only when
        // canUseExoPlayer is true, and BBCiPRMediaPlayer otherwise.
        if (playable.isPodcast() || playable.hasMediaPlayerProvider()) {
            return SwitchableMediaPlayer$PlayerType.BBCiPRMediaPlayer;
        } else {
            if (this.canUseExoPlayer) {
                return SwitchableMediaPlayer$PlayerType.ExoPlayer;
            } else {
                return SwitchableMediaPlayer$PlayerType.BBCiPRMediaPlayer;
            }
        }
    }

    @Override
    public void seekTo(int positionMs) {
        this.currentPlayer.seekTo(positionMs);
    }

    @Override
    public void setVolume(float volume) {
        this.currentPlayer.setVolume(volume);
    }

    @Override
    public void start() {
        this.currentPlayer.start();
    }

    @Override
    public void release() {
        this.currentPlayer.release();
    }

    /**
     * This affects only later choices in setPlayable. The current player keeps running until the
     * next playable triggers a switch.
     */
    public void setUseExoPlayer(boolean useExoPlayer) {
        internalSetUseExoPlayer(useExoPlayer);
    }

    /**
     * The notify methods are called by MyPlaybackEventListener instances from whichever player
     * produced the event, and they pass its id through unchanged.
     */
    final void notifyStateUpdated(String id, aj state, aj previousState) {
        for (ai listener : this.listeners) {
            listener.onPlayerStateUpdated(id, state, previousState);
        }
    }

    final void notifyPositionUpdate(String id, int positionInMillis, int durationInMillis) {
        for (ai listener : this.listeners) {
            listener.onPositionUpdate(id, positionInMillis, durationInMillis);
        }
    }

    final void notifyPlaybackComplete(String id) {
        for (ai listener : this.listeners) {
            listener.onPlaybackComplete(id);
        }
    }

    final void notifyPlaybackError(String id) {
        for (ai listener : this.listeners) {
            listener.onPlaybackError(id);
        }
    }

    public void setOnExceptionListener(SwitchableMediaPlayer$OnExceptionListener e) {
        this.onExceptionListener = e;
    }

    /**
     * With no listener registered, the exception is silently discarded.
     */
    final void notifyException(String id, Exception e) {
        if (onExceptionListener != null) {
            onExceptionListener.onException(id, e);
        }
    }

}
