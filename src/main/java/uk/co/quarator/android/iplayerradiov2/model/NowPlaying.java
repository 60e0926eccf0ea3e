/*
 * Holds mutable track and timing data behind plain getters and setters, with two derived checks
 * over it. Duration and time playing start at -1, so both checks are false until a positive
 * duration is set, and hasTrackInfo also stays false until time playing is zero or more.
 */
package uk.co.quarator.android.iplayerradiov2.model;

public class NowPlaying
{
    private long mMinTime;
    /**
     * -1 marks an unset duration; both hasTrackInfo and isPlaying need it above zero.
     */
    private long mDuration= -1l;
    private long mTimePlaying= -1l;
    private String mTrackArtist;
    private String mTrackTitle;
    private String mTrackRecordId;
    private String mTrackSegmentEventPid;

    public long getMinTime()
    {
        return mMinTime;
    }

    public long getDuration()
    {
        return mDuration;
    }

    public long getTimePlaying()
    {
        return mTimePlaying;
    }

    public String getTrackArtist()
    {
        return mTrackArtist;
    }

    public String getTrackTitle()
    {
        return mTrackTitle;
    }

    public String getTrackRecordId()
    {
        return mTrackRecordId;
    }

    public String getTrackSegmentEventPid()
    {
        return mTrackSegmentEventPid;
    }

    public void setMinTime(long minTime)
    {
        mMinTime = minTime;
    }

    public void setDuration(long duration)
    {
        mDuration = duration;
    }

    public void setTimePlaying(long timePlaying)
    {
        mTimePlaying = timePlaying;
    }

    public void setTrackArtist(String trackArtist)
    {
        mTrackArtist = trackArtist;
    }

    public void setTrackTitle(String trackTitle)
    {
        mTrackTitle = trackTitle;
    }

    public void setTrackRecordId(String trackRecordId)
    {
        mTrackRecordId = trackRecordId;
    }

    public void setTrackSegmentEventPid(String trackSegmentEventPid)
    {
        mTrackSegmentEventPid = trackSegmentEventPid;
    }

    public boolean hasTrackInfo()
    {
        // True only when all four track strings are non-null, duration is positive and time
        // playing is zero or more; e.g. duration 180 with time playing still at -1 gives false.
        return mTrackArtist != null && mTrackTitle != null && mTrackRecordId != null && mTrackSegmentEventPid != null && mDuration > 0L && mTimePlaying >= 0L;
    }

    public boolean isPlaying()
    {
        // Ignores the track strings and does not need time playing to be set: duration 180 with
        // time playing -1 gives true, while time playing 200 gives false.
        return mDuration > 0L && mTimePlaying <= mDuration;
    }

}
