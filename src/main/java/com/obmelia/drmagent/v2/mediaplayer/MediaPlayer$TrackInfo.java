package com.obmelia.drmagent.v2.mediaplayer;

import android.media.MediaFormat;

public class MediaPlayer$TrackInfo 
{
    public static final int MEDIA_TRACK_TYPE_UNKNOWN = 0;
    public static final int MEDIA_TRACK_TYPE_VIDEO = 1;
    public static final int MEDIA_TRACK_TYPE_AUDIO = 2;
    public static final int MEDIA_TRACK_TYPE_TIMEDTEXT = 3;
    public static final int MEDIA_TRACK_TYPE_SUBTITLE = 4;

    final int mTrackType;
    final MediaFormat mFormat;

    /**
     * Get the type of the track (eg. MEDIA_TRACK_TYPE_AUDIO, MEDIA_TRACK_TYPE_VIDEO, etc.).
     */
    public int getTrackType() {
        return mTrackType;
    }

    public String getLanguage()
    {
        String language = mFormat.getString("language");

        // "und" is the ISO 639 code for an undetermined language, used when the format has no
        // language.
        return language == null ? "und" : language;
    }

    /**
     * Get the <code>MediaFormat</code> of the track for timed text and
     * subtitle tracks; for any other track type null is returned.
     */
    public MediaFormat getFormat() {
        // Format is exposed only for text tracks; audio and video tracks return null even though
        // mFormat is kept.
        if (mTrackType == MEDIA_TRACK_TYPE_TIMEDTEXT ||
                mTrackType == MEDIA_TRACK_TYPE_SUBTITLE) {
            return mFormat;
        }

        return null;
    }

    public MediaPlayer$TrackInfo(int type, MediaFormat format)
    {
        mTrackType = type;
        mFormat = format;
    }
}
