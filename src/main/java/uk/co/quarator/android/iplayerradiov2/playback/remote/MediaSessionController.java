/*
 * Contract for publishing playback state and now-playing text to a media session, with register
 * and unregister bracketing the session's lifetime.
 */
package uk.co.quarator.android.iplayerradiov2.playback.remote;

public interface MediaSessionController {

    void register();

    void unregister();

    void onIdle();

    void onBuffering();

    void onPlaying();

    void setNowPlayingTrackText(String artist, String title);

    void setLiveStationText(String title, String album, String artist);

    void setOnDemandText(String title, String artist);

    void setPodcastText(String podcastTitle, String episodeTitle);
}
