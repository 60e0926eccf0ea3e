/*
 * Lets playback code report whether a stream is active and fetch its URL.
 */
package uk.co.quarator.android.iplayerradiov2.playback2;

public interface PlaybackCheck {

    String getStreamUrl() throws StreamException;

    boolean isStreaming();

    class StreamException extends Throwable {
    }
}
