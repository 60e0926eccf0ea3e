/*
 * Holds five adaptive streaming settings that are set all at once through setData and read as
 * package-private fields.
 */
package com.obmelia.drmagent.v2.internal;

/**
 * The adaptive streaming features the native proxy applies.
 */
public final class FeaturesData {

    boolean monitorBufferUnderruns;
    int minBitrate;
    int shockThreshold;
    boolean bandwidthShockWorkaround;
    boolean discreteProfilesWorkaround;

    /**
     * Overwrites every field in one call, with no partial update and no range check on minBitrate
     * or shockThreshold.
     */
    public void setData(boolean monitorBufferUnderruns, int minBitrate, int shockThreshold, boolean bandwidthShockWorkaround,
                        boolean discreteProfilesWorkaround) {
        this.monitorBufferUnderruns = monitorBufferUnderruns;
        this.minBitrate = minBitrate;
        this.shockThreshold = shockThreshold;
        this.bandwidthShockWorkaround = bandwidthShockWorkaround;
        this.discreteProfilesWorkaround = discreteProfilesWorkaround;
    }
}
