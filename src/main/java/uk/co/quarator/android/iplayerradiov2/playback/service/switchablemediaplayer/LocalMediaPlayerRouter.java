/*
 * Picks one underlying media player for each playable item and forwards every playback command to
 * it. setPlayable first asks getPlayerType which kind the item needs. When that kind differs from
 * the current one, the old player is released and a new one is built with relay listeners
 * attached. The relays pass state, position, completion and error events to the router's own
 * listener list, and turn some failures into exceptions for the single OnExceptionListener.
 * Commands such as start, seekTo and stop go straight to whichever player is current, so a new
 * item must pass through setPlayable before start to reach a suitable player.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.switchablemediaplayer;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;

import uk.co.quarator.android.media.PlaybackController;
import uk.co.quarator.android.media.PlaybackListener2;
import uk.co.quarator.android.media.PlaybackState;
import uk.co.quarator.android.iplayerradiov2.playback.service.BBCiPlayerRadioMediaPlayerWrapper;
import uk.co.quarator.android.iplayerradiov2.playback.service.BBCiPlayerRadioPlayableItem;
import uk.co.quarator.android.iplayerradiov2.playback.service.ExoPlayer.ExoPlayerMediaPlayerFactory;
import uk.co.quarator.android.iplayerradiov2.playback.service.ExoPlayer.ExoPlayerWrapper;
import uk.co.quarator.android.iplayerradiov2.playback.service.ExoPlayer.PreferredBitrateProvider;
import uk.co.quarator.android.iplayerradiov2.playback.service.RetryMediaPlayerWrapper;

public final class LocalMediaPlayerRouter implements RetryMediaPlayerWrapper.InternalMediaPlayer {

    public enum PlayerType {
        BBCiPRMediaPlayer,
        HlsExoPlayer,
        DashExoPlayer
    }

    private final String userAgent;
    private final Context applicationContext;
    /**
     * Outside listeners; the wrapped players never get these directly, only the relay listeners
     * that forward to this list.
     */
    private ArrayList<PlaybackListener2> listeners = new ArrayList<PlaybackListener2>();
    /**
     * Replaced only in the constructor and in switchPlayer, where currentPlayerType is updated
     * alongside it.
     */
    private RetryMediaPlayerWrapper.InternalMediaPlayer currentPlayer;
    private OnExceptionListener onExceptionListener;
    private PlayerType currentPlayerType;
    /**
     * True only when the caller asked for ExoPlayer and supportsExoplayer() holds; getPlayerType
     * reads it.
     */
    private boolean canUseExoPlayer;
    private final PreferredBitrateProvider preferredBitrateProvider;

    public interface OnExceptionListener {
        void onException(String id, Exception e);
    }
        
    public static class UnknownAndroidMediaPlayerException extends Exception {
        
    }

    public static class UnknownMediaPlayerR2Exception extends Exception {

    }

    /**
     * applicationContext must be set before the first player is built, because player creation
     * uses it. The starting player is of the BBCiPR kind, matching currentPlayerType, so an item
     * that needs that kind causes no switch.
     */
    public LocalMediaPlayerRouter(boolean useExoPlayer, Context applicationContext, String userAgent, PreferredBitrateProvider preferredBitrateProvider) {
        this.preferredBitrateProvider = preferredBitrateProvider;
        internalSetUseExoPlayer(useExoPlayer);
        this.userAgent = userAgent;
        this.applicationContext = applicationContext.getApplicationContext();
        currentPlayer = createAndroidMediaPlayerWithListeners();
        currentPlayerType = PlayerType.BBCiPRMediaPlayer;
    }

    private void internalSetUseExoPlayer(boolean useExoPlayer) {
        canUseExoPlayer = useExoPlayer && supportsExoplayer();
    }

    /**
     * Requires API level 16 (Jelly Bean) or higher and a manufacturer other than Amazon, as
     * reported by DeviceManufacturer.
     */
    public static boolean supportsExoplayer() { 
        return osVersionSupportsExoPlayer() && manufacturerSupportsExoPlayer();
    }

    private static boolean manufacturerSupportsExoPlayer() {
        return !DeviceManufacturer.isAmazon();
    }

    private static boolean osVersionSupportsExoPlayer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    private BBCiPlayerRadioMediaPlayerWrapper createBBCiPlayerRadioMediaPlayerWrapper() {
        return new BBCiPlayerRadioMediaPlayerWrapper(new PlaybackController(applicationContext));
	}

    private ExoPlayerWrapper createDashExoPlayer() {
        return ExoPlayerMediaPlayerFactory.createDashExoPlayer(applicationContext, userAgent, preferredBitrateProvider);
    }

    @Override
    public void addPlaybackEventListener(PlaybackListener2 playbackEventListener) {
        // Duplicates by equals are ignored, so a listener added twice is still notified once per
        // event.
        if (!listeners.contains(playbackEventListener)) {
            listeners.add(playbackEventListener);
        }
    }

    @Override
    public void stop() {
        currentPlayer.stop();
    }

    @Override
    public void setPlayable(BBCiPlayerRadioPlayableItem playableItem) {
        // Switching happens before the item is handed over, so the item reaches the player chosen
        // for it.
        initCurrentPlayer(playableItem);
        currentPlayer.setPlayable(playableItem);
    }

    private void initCurrentPlayer(BBCiPlayerRadioPlayableItem playableItem) {
        PlayerType currentPlayerTypeLocal = currentPlayerType;
        PlayerType newPlayerType = getPlayerType(playableItem);
        if (newPlayerType != currentPlayerTypeLocal) {
            switchPlayer(newPlayerType);
        }
    }

    /**
     * The old player is released before its replacement is created, so the old one is finished
     * with before the new one exists.
     */
    private void switchPlayer(PlayerType playerType) {
        currentPlayer.release();
        switch (playerType) {
            case BBCiPRMediaPlayer:
                currentPlayer = createAndroidMediaPlayerWithListeners();
                break;
            case HlsExoPlayer:
                currentPlayer = createAndroidMediaPlayerWithListeners();
                break;
            case DashExoPlayer:
                currentPlayer = createDashExoPlayerWithListeners();
                break;
        }
        currentPlayerType = playerType;
    }

    /**
     * ExoPlayer events are relayed without turning errors into exceptions, because its exceptions
     * arrive separately through MyExoPlayerExceptionListener.
     */
    private ExoPlayerWrapper createDashExoPlayerWithListeners() {
        ExoPlayerWrapper exoPlayerWrapper = createDashExoPlayer();
        exoPlayerWrapper.setOnExceptionListener(new MyExoPlayerExceptionListener());
        exoPlayerWrapper.addPlaybackEventListener(new MyPlaybackEventListener(false));
        return  exoPlayerWrapper;
    }

    /**
     * This wrapper gets no exception listener here, so its relay is built to also raise playback
     * errors as exceptions.
     */
    private BBCiPlayerRadioMediaPlayerWrapper createAndroidMediaPlayerWithListeners() {
        BBCiPlayerRadioMediaPlayerWrapper androidMediaPlayerWrapper = createBBCiPlayerRadioMediaPlayerWrapper();
        androidMediaPlayerWrapper.addPlaybackEventListener(new MyPlaybackEventListener(true));
        return androidMediaPlayerWrapper;
    }

    /**
     * Podcasts and items with their own media player provider always get BBCiPRMediaPlayer.
     * Otherwise, with canUseExoPlayer true, a DASH item gets DashExoPlayer and any other item gets
     * HlsExoPlayer. For example, a non-DASH live stream with ExoPlayer disabled gets
     * BBCiPRMediaPlayer.
     */
    private PlayerType getPlayerType(BBCiPlayerRadioPlayableItem playableItem) {
        boolean isDownloadedService = playableItem.isPodcast() || playableItem.hasMediaPlayerProvider();
        if (!isDownloadedService && canUseExoPlayer) {
            return playableItem.isDash() ? PlayerType.DashExoPlayer : PlayerType.HlsExoPlayer;
        }
        return PlayerType.BBCiPRMediaPlayer;
    }

    @Override
    public void seekTo(int seconds) {
        currentPlayer.seekTo(seconds);
    }

    @Override
    public void setVolume(float percentDecimal) {
        currentPlayer.setVolume(percentDecimal);
    }

    @Override
    public void start() {
        currentPlayer.start();
    }

    @Override
    public void release() {
        currentPlayer.release();
    }

    /**
     * Only changes the choice for later setPlayable calls; the current player stays in place until
     * then. A true value still has no effect where supportsExoplayer() is false.
     */
    public void setUseExoPlayer(boolean useExoPlayer) {
        internalSetUseExoPlayer(useExoPlayer);
    }

    private void notifyStateUpdated(String id, PlaybackState newState, PlaybackState oldState) {
        for (PlaybackListener2 listener : listeners) {
            listener.onPlayerStateUpdated(id, newState, oldState);
        }
    }

    private void notifyPositionUpdate(String id, int position, int duration) {
        for (PlaybackListener2 listener :  listeners) {
            listener.onPositionUpdate(id, position, duration);
        }
    }

    private void notifyPlaybackComplete(String id) {
        for (PlaybackListener2 listener :  listeners) {
            listener.onPlaybackComplete(id);
        }
    }

    private void notifyPlaybackError(String id){
        for (PlaybackListener2 listener :  listeners) {
            listener.onPlaybackError(id);
        }
    }

    public void setOnExceptionListener (OnExceptionListener onExceptionListener) {
        this.onExceptionListener = onExceptionListener;
    }

    /**
     * With no listener set, the exception is dropped.
     */
    private void notifyException (String id, Exception e) {
        if (onExceptionListener != null) {
            onExceptionListener.onException(id, e);
        }
    }

    /**
     * Relay attached to each created player; it forwards every callback to the router's listeners
     * with the id the player reported.
     */
    private class MyPlaybackEventListener implements PlaybackListener2 {

        private final boolean mNotifyErrorsAsExceptions;

        private MyPlaybackEventListener(boolean notifyErrorsAsExceptions) {
            mNotifyErrorsAsExceptions = notifyErrorsAsExceptions;
        }

        @Override
        public void onPlayerStateUpdated(String id, PlaybackState newState, PlaybackState oldState) {
            notifyStateUpdated(id, newState, oldState);
        }

        @Override
        public void onPositionUpdate(String id, int position, int duration) {
            notifyPositionUpdate(id, position, duration);
        }

        @Override
        public void onPlaybackComplete(String id) {
            notifyPlaybackComplete(id);
        }

        @Override
        public void onPlaybackError(String id) {
            notifyPlaybackError(id);
            // For the platform player an error is reported twice: as onPlaybackError to listeners
            // and as UnknownAndroidMediaPlayerException to the exception listener.
            if (mNotifyErrorsAsExceptions) {
                notifyException(id, new UnknownAndroidMediaPlayerException());
            }
        }
    }

    private class MyExoPlayerExceptionListener implements ExoPlayerWrapper.OnExceptionListener {
        @Override
        public void onException(String id, Exception e) {
            // The incoming exception e is not passed on; the exception listener gets a new
            // UnknownMediaPlayerR2Exception that says which player kind failed, not why.
            notifyException(id, new UnknownMediaPlayerR2Exception());
        }
    }
}
