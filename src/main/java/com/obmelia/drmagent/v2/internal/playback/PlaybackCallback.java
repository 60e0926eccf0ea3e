/*
 * The subtitle follower thread calls this about every 200 ms, from its own thread, to read the
 * position and deliver subtitles.
 */
package com.obmelia.drmagent.v2.internal.playback;

import com.obmelia.drmagent.v2.subtitles.Subtitle;

/**
 * What the subtitle manager asks of the playback: the current position, in milliseconds, and
 * where to send the subtitle that becomes current.
 */
public interface PlaybackCallback {

    long getCurrentTime();

    void subtitleAvailable(Subtitle subtitle);
}
