/*
 * Adapts the app's CastController to the player's CastDevice interface, passing the Context
 * captured at construction into loadMedia and delegating every other call directly. Stop and pause
 * first ask the controller for its playback state and are skipped when it reports IDLE. Any
 * CastException2 from the controller propagates to the caller.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.chromecast;

import android.content.Context;

import uk.co.quarator.Duration;
import uk.co.quarator.android.iplayerradiov2.application.cast.CastController;
import uk.co.quarator.android.iplayerradiov2.playback.service.chromecast.player.CastDevice;
import uk.co.quarator.android.media.PlaybackState;
import uk.co.quarator.cast.BBCCastMetadata;
import uk.co.quarator.cast.CastException2;

public final class CastDeviceWrapper implements CastDevice {
    private final CastController castDeviceManager;
    private final Context         context;

    public CastDeviceWrapper(CastController castDeviceManager, Context context) {
        this.castDeviceManager = castDeviceManager;
        this.context = context;
    }

    @Override
    public boolean loadMedia(BBCCastMetadata mediaMetaData, Duration startPosition) throws CastException2 {
        return castDeviceManager.castMedia(context, mediaMetaData, startPosition);
    }

    @Override
    public void stop() throws CastException2 {
        // Only sends stop when the controller reports a state other than IDLE, so an idle device
        // gets no command.
        if (!isCastDeviceIdle()) {
            castDeviceManager.stop();
        }
    }

    @Override
    public void pause() throws CastException2 {
        if (!isCastDeviceIdle()) {
            castDeviceManager.pause();
        }
    }

    /**
     * Shared by stop and pause; it reads the state from the controller on every call rather than
     * caching it, so it reflects the device at that moment.
     */
    private boolean isCastDeviceIdle() {
        return castDeviceManager.getPlaybackState() == PlaybackState.IDLE;
    }

    @Override
    public void setVolume(float volume) throws CastException2 {
        castDeviceManager.setVolume(volume);
    }

    @Override
    public void seekToAndPlay(Duration seekToTimeInMillis) throws CastException2 {
        // Delegates to the controller's load with the target position instead of a separate seek
        // call, which is how the seek also starts playback.
        castDeviceManager.load(seekToTimeInMillis);
    }

    @Override
    public int getPosition() throws CastException2 {
        return castDeviceManager.getMediaPosition();
    }

    @Override
    public int getDuration() throws CastException2 {
        return castDeviceManager.getMediaDuration();
    }

    @Override
    public PlaybackState getPlaybackState() {
        return castDeviceManager.getPlaybackState();
    }

}
