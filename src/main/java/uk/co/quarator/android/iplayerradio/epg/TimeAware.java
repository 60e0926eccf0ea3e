package uk.co.quarator.android.iplayerradio.epg;

// Allows anyone interested in setting the time (for example, live bar, time scroll views, 
// time line) to be told when something needs to be set
public interface TimeAware {
    /**
     * Minutes since midnight of the EPG day, from 0 to 1439.
     */
    public void setTime(int minuteInDay);
    /**
     * With scrollToTime false only the stored time changes; the view does not move.
     */
    public void setTime(int minuteInDay, boolean scrollToTime);
}
