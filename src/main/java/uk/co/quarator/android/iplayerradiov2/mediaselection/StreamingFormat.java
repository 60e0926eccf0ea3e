/*
 * Lists the transfer formats a stream can have. fromString matches case-sensitively, so "DASH" or
 * any unknown name becomes other.
 */
package uk.co.quarator.android.iplayerradiov2.mediaselection;

public enum StreamingFormat {
    dash, hls, smooth, other;

    public static StreamingFormat fromString(String format) {
        StreamingFormat outputFormat = other;
        try {outputFormat = StreamingFormat.valueOf(format);} catch (IllegalArgumentException e) { }
        return outputFormat;
    }
}
