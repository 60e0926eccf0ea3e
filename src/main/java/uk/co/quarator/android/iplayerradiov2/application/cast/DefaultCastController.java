/*
 * Adapts the library's uk.co.quarator.cast.CastController to the app's CastController, forwarding
 * most calls straight through. It keeps its own playback state, updated by an inner listener that
 * the constructor registers on the library, and its own list of state listeners that it notifies
 * after each state change. Connection, metadata, value and playback-result listeners go to the
 * library directly, so only state callbacks pass through this class's bookkeeping.
 */
package uk.co.quarator.android.iplayerradiov2.application.cast;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.Duration;
import uk.co.quarator.android.media.PlaybackState;
import uk.co.quarator.cast.BBCCastButton;
import uk.co.quarator.cast.BBCCastMetadata;
import uk.co.quarator.cast.CastController.MetadataListener;
import uk.co.quarator.cast.CastController.PlaybackCompletedListener;
import uk.co.quarator.cast.CastController.PlaybackFailedListener;
import uk.co.quarator.cast.CastController.StateListener;
import uk.co.quarator.cast.CastController.ValueListener;
import uk.co.quarator.cast.CastException2;
import uk.co.quarator.cast.ConnectionListener;

public final class DefaultCastController implements CastController{

    private final uk.co.quarator.cast.CastController castManager;
    /**
     * Starts IDLE and changes only in CastListener callbacks; getPlaybackState returns it without
     * asking the library.
     */
    private PlaybackState playerState = PlaybackState.IDLE;
    /**
     * CastListener calls these in insertion order; adding the same listener twice makes it run
     * twice per event.
     */
    List<StateListener> listeners = new ArrayList<StateListener>();


    public DefaultCastController(uk.co.quarator.cast.CastController castManager) {
        this.castManager = castManager;
        // One CastListener serves both roles, so state changes and disconnects update playerState
        // from the moment the controller exists.
        CastListener castListener = new CastListener();
        castManager.addStateListener(castListener);
        castManager.addConnectionListener(castListener);
    }

    @Override
    public void addConnectionListener(ConnectionListener listener) {
        castManager.addConnectionListener(listener);
    }

    @Override
    public void removeConnectionListener(ConnectionListener listener) {
        castManager.removeConnectionListener(listener);
    }
    /**
     * Kept locally rather than forwarded, so each listener is called after playerState is set and
     * also receives the extra onBuffering that onPlaying can insert.
     */
    @Override
    public void addStateListener(StateListener stateListener) {
        listeners.add(stateListener);
    }

    @Override
    public void addMetadataListener(MetadataListener metadataListener) {
        castManager.addMetadataListener(metadataListener);
    }

    @Override
    public void addPlaybackFailedListener(PlaybackFailedListener failedListener) {
        castManager.addPlaybackFailedListener(failedListener);
    }

    @Override
    public void addPlaybackCompletedListener(PlaybackCompletedListener completedListener) {
        castManager.addPlaybackCompletedListener(completedListener);
    }

    @Override
    public void addValueListener(ValueListener valueListener) {
        castManager.addValueListener(valueListener);
    }

    @Override
    public void removeValueListener(ValueListener valueListener) {
        castManager.removeValueListener(valueListener);
    }

    @Override
    public boolean isStreaming() {
        return castManager.isConnected();
    }

    @Override
    public boolean castMedia(Context context, BBCCastMetadata castMetadata, Duration position) throws CastException2 {
        return castManager.castMedia(context, castMetadata, position);
    }

    @Override
    public void play() throws CastException2 {
        castManager.play();
    }

    @Override
    public void pause() throws CastException2 {
        castManager.pause();
    }

    @Override
    public void load(Duration position) throws CastException2 {
        castManager.load(position);
    }

    @Override
    public void setVolume(float gain) throws CastException2 {
        castManager.setVolume(gain);
    }

    @Override
    public void disconnect() {
        castManager.disconnect();
    }

    @Override
    public void init() {
        castManager.init();
    }

    @Override
    public void setCastButton(BBCCastButton castButton) {
        castManager.setCastButton(castButton);
    }

    @Override
    public void removeCastButton(BBCCastButton castButton) {
        castManager.removeCastButton(castButton);
    }

    @Override
    public String getStreamUrl() throws StreamException {
        // Returns the connected device's name; throws StreamException when nothing is connected or
        // the library reports no device name.
        if (!isStreaming()) {
            throw new StreamException();
        }
        String device = castManager.getDeviceName();
        if (device == null) {
            throw new StreamException();
        }
        return device;
    }

    @Override
    public int getMediaPosition() throws CastException2 {
        // The library's millisecond Duration is cast to int; a value above Integer.MAX_VALUE,
        // about 24.8 days, would wrap to a negative number.
        return (int) castManager.getPosition().getMillis();
    }

    @Override
    public int getMediaDuration() throws CastException2 {
        return (int) castManager.getDuration().getMillis();
    }

    @Override
    public void stop() {
        castManager.stop();
    }

    @Override
    public PlaybackState getPlaybackState() {
        return playerState;
    }

    /**
     * Turns the library's callbacks into playerState updates plus calls to the local listeners.
     */
    private class CastListener implements ConnectionListener, StateListener {

        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected() {
            // Resets state without calling the state listeners; they learn of a disconnect only
            // through a connection listener of their own.
            playerState = PlaybackState.IDLE;
        }

        @Override
        public void onBuffering() {
            playerState = PlaybackState.BUFFERING;
            for (StateListener listen : listeners){
                listen.onBuffering();
            }
        }

        @Override
        public void onPlaying() {
            // From IDLE, listeners get onBuffering and then onPlaying, so IDLE followed by a
            // playing callback yields BUFFERING then PLAYING. Because onPaused also stores IDLE,
            // resuming after a pause takes this path too.
            if (playerState == PlaybackState.IDLE) {
                onBuffering();
            }
            playerState = PlaybackState.PLAYING;
            for (StateListener listen : listeners){
                listen.onPlaying();
            }
        }

        @Override
        public void onIdle() {
            playerState = PlaybackState.IDLE;
            for (StateListener listen : listeners){
                listen.onIdle();
            }
        }

        @Override
        public void onPaused() {
            // Stored as IDLE, so getPlaybackState reports the same value after a pause as when
            // idle; listeners still receive onPaused.
            playerState = PlaybackState.IDLE;
            for (StateListener listen : listeners){
                listen.onPaused();
            }
        }
    }

}
