// Stand-in for ExoPlayer r1's MediaFormat (r1 is not served).
package com.google.android.exoplayer;

public final class MediaFormat {
    public final String mimeType;

    private MediaFormat(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Only the MIME type is kept; the track id, bitrate, duration and language are dropped.
     */
    public static MediaFormat createTextFormat(String trackId, String mimeType, int bitrate, long durationUs, String language) {
        return new MediaFormat(mimeType);
    }
}
