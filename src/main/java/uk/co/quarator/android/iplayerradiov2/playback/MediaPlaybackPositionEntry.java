/*
 * Mutable record of a playable's saved position, its duration and whether playback finished.
 */
package uk.co.quarator.android.iplayerradiov2.playback;

public final class MediaPlaybackPositionEntry {
    public long position;
    public long duration;
    public boolean completed;
}
