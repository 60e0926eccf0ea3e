package uk.co.quarator.android.iplayerradio.epg;

/**
 * Interface to allow children to track scrolling events.
 */ 
public interface ScrollChangeListener {
    /**
     * Called by a scrolling parent for children that are at least partly on screen.
     */
    void onScrollChanged();
}
