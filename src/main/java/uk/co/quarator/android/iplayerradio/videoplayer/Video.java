/*
 * Mutable holder for a video's vpid, duration and title; each field stays null or 0 until its
 * setter runs, and each getter returns the last value set.
 */
package uk.co.quarator.android.iplayerradio.videoplayer;

/**
 * Class used to store video attributes.
 */
public class Video {
    private String mVpid;
    private int mDuration;
    private String mTitle;

    public void setVpid(String vpid) {
        this.mVpid = vpid;
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getVpid() {
        return mVpid;
    }

    public int getDuration() {
        return mDuration;
    }

    public String getTitle() {
        return mTitle;
    }
}
