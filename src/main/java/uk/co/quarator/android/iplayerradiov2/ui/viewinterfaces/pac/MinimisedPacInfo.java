/*
 * Commands that drive the minimised player bar's two text lines and its play, buffering and
 * expired states. A controller calls them as the playback state changes.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac;

/**
 * The two text lines of the minimised player bar: station or programme title above, and below
 * it the programme details, loading, the cast device or the expiry message.
 */
public interface MinimisedPacInfo {

    void setStationTitle(String title);

    /**
     * Takes the text to show once a playable has expired.
     */
    void setExpiredMessageView(String text);

    /**
     * The title and subtitle arrive together in one call.
     */
    void setSummary(String title, String subtitle);

    /**
     * Shows the name of the device being cast to.
     */
    void setProgrammeName(String name);

    /**
     * Stops showing the cast device.
     */
    void showSharing();

    /**
     * Clears the texts for a new playable.
     */
    void hideProgress();

    /**
     * Shows the error state, for a playable that has ended.
     */
    void showExpired();

    void hideExpired();

    /**
     * Buffering has its own show and hide pair, separate from the play button calls.
     */
    void showBuffering();

    void hideBuffering();

    /**
     * Playing: the play button is hidden.
     */
    void hidePlayButton();

    void showPlayButton();

    /**
     * Live layout: the station title leads.
     */
    void setExpandedLayout();

    /**
     * On-demand layout: the programme title leads.
     */
    void setMinimisedLayout();
}
