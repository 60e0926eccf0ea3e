/*
 * Holds one optional seek position, with -1 as the "none" marker, so storing -1 reads back as no
 * position.
 */
package uk.co.quarator.android.iplayerradiov2.application;

public final class SeekPositionHolder {
    private long seekPosition = -1;

    public long getSeekPosition() {
        return seekPosition;
    }

    public void setSeekPosition(final long seekPosition) {
        this.seekPosition = seekPosition;
    }

    public boolean hasSeekPosition() {
        return seekPosition != -1;
    }

    public void clearSeekPosition() {
        seekPosition = -1;
    }
}
