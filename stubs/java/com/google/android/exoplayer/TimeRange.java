// Stand-in for ExoPlayer r1's TimeRange (r1 is not served): a fixed range in milliseconds.
package com.google.android.exoplayer;

public final class TimeRange {
    private final long startMs;
    private final long endMs;

    public TimeRange(long startMs, long endMs) {
        this.startMs = startMs;
        this.endMs = endMs;
    }

    public long[] getCurrentBoundsMs(long[] out) {
        long[] bounds = out != null ? out : new long[2];
        bounds[0] = startMs;
        bounds[1] = endMs;
        return bounds;
    }
}
