package uk.co.quarator.android.iplayerradiov2.playback.postiondatabase;

import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;

/**
 * Represents a single playback position for a radio programme
 */
public final class PlaybackPosition {

    private PlayableId playableId;
    private long durationMs;
    private long positionMs;
    private boolean isCompleted;

    /** The time of the interruption event (Typically the time we store the playback position) */
    private long interruptionTime;

    /**
     * A playback position
     * 
     * @param playableId The playback resource ID
     * @param interruptionTime time the PlaybackPosition was written to the database in System.currentTimeMillis()
     * @param positionMs the position we have stored
     * @param durationMs the duration of the playable
     * @param isCompleted whether we should treat this as a "completed" item or not
     */
    public PlaybackPosition(PlayableId playableId, long interruptionTime, long positionMs, long durationMs, boolean isCompleted) {
        this.interruptionTime = interruptionTime;
        this.positionMs = positionMs;
        this.playableId = playableId;
        this.durationMs = durationMs;
        this.isCompleted = isCompleted;
    }

    public long getInterruptionTime() {
        return interruptionTime;
    }

    public long getPosition() {
        return positionMs;
    }

    /**
     * Takes an int and widens it to the long field, so positions beyond the int range cannot be
     * set through here.
     */
    public void setPosition(int position) {
        this.positionMs = position;
    }

    public PlayableId getPlayableId() {
        return playableId;
    }

    public void setPlayableId(PlayableId playableId) {
        this.playableId = playableId;
    }

    public long getDuration() {
        return durationMs;
    }

    /**
     * Takes an int like setPosition, so durations beyond the int range cannot be set through here.
     */
    public void setDuration(int duration) {
        this.durationMs = duration;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

}
