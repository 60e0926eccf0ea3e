/*
 * Stands in when casting is unavailable: every operation is a no-op, castMedia and isStreaming
 * return false, position and duration are 0, and getStreamUrl and getPlaybackState return null.
 * Registered listeners are dropped, so none is ever called back. None of its methods throw, even
 * where the interface allows CastException2.
 */
package uk.co.quarator.android.iplayerradiov2.application.cast;

import android.content.Context;

import uk.co.quarator.Duration;
import uk.co.quarator.android.media.PlaybackState;
import uk.co.quarator.cast.BBCCastButton;
import uk.co.quarator.cast.BBCCastMetadata;
import uk.co.quarator.cast.ConnectionListener;

@SuppressWarnings("EmptyMethod")
public final class NullCastController implements CastController {

    @Override
    public void play(){
    }

    @Override
    public void setVolume(float gain) {
    }

    @Override
    public void load(Duration position) {
    }

    @Override
    public void setCastButton(BBCCastButton castButton) {
        // no op
    }

    @Override
    public void addConnectionListener(ConnectionListener listener) {
        // no op
    }

    @Override
    public void addValueListener(uk.co.quarator.cast.CastController.ValueListener valueListener) {
        // no op
    }

    @Override
    public void addMetadataListener(uk.co.quarator.cast.CastController.MetadataListener metadataListener) {
        // no op
    }

    @Override
    public void addPlaybackCompletedListener(uk.co.quarator.cast.CastController.PlaybackCompletedListener completedListener) {
        // no op
    }

    @Override
    public void addPlaybackFailedListener(uk.co.quarator.cast.CastController.PlaybackFailedListener failedListener) {
        // no op
    }

    @Override
    public void addStateListener(uk.co.quarator.cast.CastController.StateListener stateListener) {
        // no op
    }

    /**
     * False reports that nothing was sent to a device.
     */
    @Override
    public boolean castMedia(Context context, BBCCastMetadata castMetadata, Duration position) {
        return false;
    }

    @Override
    public void pause() {
        // no op
    }

    @Override
    public void removeCastButton(BBCCastButton castButton) {
        // no op
    }

    @Override
    public void removeConnectionListener(ConnectionListener listener) {
        // no op
    }

    @Override
    public void removeValueListener(uk.co.quarator.cast.CastController.ValueListener valueListener) {
        // no op
    }

    @Override
    public void disconnect() {
        // no op
    }

    @Override
    public void init() {
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    /**
     * Null rather than a StreamException as DefaultCastController throws, so callers must handle a
     * null result here.
     */
    @Override
    public String getStreamUrl() {
        return null;
    }

    /**
     * Zero for both position and duration, as if no media were loaded.
     */
    @Override
    public int getMediaPosition() {
        return 0;
    }

    @Override
    public int getMediaDuration() {
        return 0;
    }

    @Override
    public void stop() {
        // no op
    }

    /**
     * Null rather than a PlaybackState value, unlike DefaultCastController, whose state field only
     * ever holds enum constants; callers must handle null.
     */
    @Override
    public PlaybackState getPlaybackState() {
        return null;
    }

}
