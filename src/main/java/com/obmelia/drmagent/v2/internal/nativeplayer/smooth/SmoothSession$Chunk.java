/*
 * Immutable value pairing a fragment's start time with its duration;
 * SmoothManifestHelper.findChunk compares getStartTime against the time it is given.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.smooth;

/**
 * A fragment of a Smooth Streaming stream: its start and duration, in the manifest's time scale
 * (100 ns units by default).
 */
public class SmoothSession$Chunk {

    private final long startTime;
    private final long duration;

    public SmoothSession$Chunk(long startTime, long duration) {
        this.startTime = startTime;
        this.duration = duration;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return duration;
    }
}
