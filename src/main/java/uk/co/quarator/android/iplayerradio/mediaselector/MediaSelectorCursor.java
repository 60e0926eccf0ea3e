package uk.co.quarator.android.iplayerradio.mediaselector;

/** Pick the next MediaSelector.Connection for the given Channel/MediaSelector. */
public interface MediaSelectorCursor {
    
    /**
     * @return The next Connection in the playlist
     */
    MediaSelector.Connection getNextConnection();
}
