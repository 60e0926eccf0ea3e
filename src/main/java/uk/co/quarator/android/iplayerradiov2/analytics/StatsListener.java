/*
 * Declares the calls an analytics back end receives: page views, user actions, playback states
 * with positions, stream details, errors, metadata and free-form events, with start and close
 * around its use. StatsReporter keeps a collection of these and passes its tracking calls on to
 * them, and EchoStatsListener implements it, treating int positions as seconds.
 */
package uk.co.quarator.android.iplayerradiov2.analytics;

import java.util.HashMap;

public interface StatsListener {
    void start();

    void trackPage(String event, HashMap<String, String> params);

    void trackAction(String event, String action, String label, HashMap<String, String> params);

    void trackPause(int position);

    void trackEnd(int position);

    void trackResume(int position);

    void trackBuffer(int position);

    void trackPlayback(int position, HashMap<String, String> mediaFormat);

    void trackPosition(int position);

    void trackStreamDetails(String programmeId, String service, String programmeTitle, boolean isVod, boolean isAudio, boolean isSeekable, boolean liveRewindAvailable, boolean isDownloaded, long position);

    void trackRange(int start, int end);

    void trackError(Exception e);

    void trackMetadata(HashMap<String, String> metadata);

    void trackEvent(HashMap<String, String> event);

    void close();
}
