/*
 * Contract for driving playback on a connected cast device. It covers casting a BBCCastMetadata
 * from a start Duration, transport and volume control, position and duration queries, cast button
 * attachment and listener registration. Media operations declare CastException2, which wraps the
 * underlying exception, while stop, disconnect, the connection queries and listener registration
 * do not. The nested interfaces are the callbacks for progress, completion, metadata, playback
 * state, value presence and failure.
 */
package uk.co.quarator.cast;

import android.content.Context;

import uk.co.quarator.Duration;

public interface CastController {

    interface ProgressListener {
        void onProgress(double position, boolean isLive);
    }

    interface PlaybackCompletedListener {
        void onPlaybackCompleted();
    }

    interface MetadataListener {
        void onMetaDataUpdated(BBCCastMetadata metaData);
        void onMetaDataUpdatedEmpty();
    }

    interface StateListener {
        void onIdle();
        void onBuffering();
        void onPlaying();
        void onPaused();
    }

    interface ValueListener {
        void onValueChanged(boolean hasValue);
    }

    interface PlaybackFailedListener {
        void onPlaybackFailed();
    }

    boolean castMedia(Context activityContext, BBCCastMetadata metadata, Duration startTime) throws CastException2;

    Duration getDuration() throws CastException2;

    Duration getPosition() throws CastException2;

    void play() throws CastException2;
    void pause() throws CastException2;

    void stop();

    void load(Duration startTime) throws CastException2;

    void setVolume(double volume) throws CastException2;

    String getDeviceName();

    boolean isConnected();

    void init();

    void setCastButton(BBCCastButton castButton);

    void disconnect();

    void removeCastButton(BBCCastButton castButton);

    void addConnectionListener(ConnectionListener connectionListener);

    void removeConnectionListener(ConnectionListener connectionListener);

    void addValueListener(ValueListener valueListener);

    void removeValueListener(ValueListener valueListener);

    /**
     * Metadata, completion, failure and state listeners can only be added, because this interface
     * declares no remove methods for them.
     */
    void addMetadataListener(MetadataListener metadataListener);

    void addPlaybackCompletedListener(PlaybackCompletedListener playbackCompletedListener);

    void addPlaybackFailedListener(PlaybackFailedListener playbackFailedListener);

    void addStateListener(StateListener stateListener);
}
