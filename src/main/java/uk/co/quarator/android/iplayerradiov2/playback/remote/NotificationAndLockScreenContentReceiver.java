/*
 * Callbacks through which NotificationAndLockScreenContentAccessor delivers display content: a
 * text setter per playback mode plus now-playing track text, image setters per image source with a
 * default fallback, a reset when the item changes, and previous/next button states.
 */
package uk.co.quarator.android.iplayerradiov2.playback.remote;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;

public interface NotificationAndLockScreenContentReceiver {

    void setLiveStationText(String stationTitle, String programmeTitle, String subHeading);

    void setOnDemandText(String stationTitle, String programmeTitle, String subHeading);

    void setPodcastText(String stationTitle, String seriesTitle, String episodeTitle);

    void setNowPlayingTrackText(String stationTitle, String nowPlayingTitle, String artist);

    void reset();

    /**
     * Receives the station's circular colour logo.
     */
    void setStationImage(BitmapHolder taskResult);

    /**
     * Used when an on-demand programme or podcast episode has no station to take a logo from.
     */
    void setDefaultImage();

    void setTrackImage(BitmapHolder taskResult);

    void setProgrammeImage(BitmapHolder programmeImage);

    void setPreviousAndNextButtonState(boolean previousButtonEnabled, boolean nextButtonEnabled);

    void setPodcastImage(BitmapHolder podcastImage);
}
