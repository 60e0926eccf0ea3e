/*
 * Defines the cast operations the app uses: connection lifecycle, cast button wiring, listener
 * registration, media loading and transport control, with CastException2 on calls that need a live
 * session. Through PlaybackCheck it also carries isStreaming and getStreamUrl, which both
 * implementations override. DefaultCastController forwards these calls to a
 * uk.co.quarator.cast.CastController, while NullCastController answers each with a no-op or a
 * fixed empty value, so callers can hold either one through this type.
 */
package uk.co.quarator.android.iplayerradiov2.application.cast;

import android.content.Context;

import uk.co.quarator.Duration;
import uk.co.quarator.android.iplayerradiov2.playback2.PlaybackCheck;
import uk.co.quarator.android.media.PlaybackState;
import uk.co.quarator.cast.BBCCastButton;
import uk.co.quarator.cast.BBCCastMetadata;
import uk.co.quarator.cast.CastException2;
import uk.co.quarator.cast.ConnectionListener;

public interface CastController extends PlaybackCheck {

    void init();
    void disconnect();
    void setCastButton(BBCCastButton castButton);
    void removeCastButton(BBCCastButton castButton);
    void addConnectionListener(ConnectionListener listener);
    void removeConnectionListener(ConnectionListener listener);
    void addStateListener(uk.co.quarator.cast.CastController.StateListener stateListener);
    void addMetadataListener(uk.co.quarator.cast.CastController.MetadataListener metadataListener);
    void addPlaybackFailedListener(uk.co.quarator.cast.CastController.PlaybackFailedListener failedListener);
    void addPlaybackCompletedListener(uk.co.quarator.cast.CastController.PlaybackCompletedListener completedListener);
    void addValueListener(uk.co.quarator.cast.CastController.ValueListener valueListener);
    void removeValueListener(uk.co.quarator.cast.CastController.ValueListener valueListener);
    boolean castMedia(Context context, BBCCastMetadata castMetadata, Duration position) throws CastException2;
    void play() throws CastException2;
    void pause() throws CastException2;
    void load(Duration position) throws CastException2;
    void setVolume(float gain) throws CastException2;
    /**
     * Milliseconds as an int; DefaultCastController narrows the library's long value to produce
     * it.
     */
    int getMediaPosition() throws CastException2 ;
    int getMediaDuration() throws CastException2;
    void stop();
    PlaybackState getPlaybackState();
}
