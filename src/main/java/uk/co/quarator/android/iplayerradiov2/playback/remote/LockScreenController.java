package uk.co.quarator.android.iplayerradiov2.playback.remote;

/**
 * Controller interface for setting lock screen appearance.
 */

public interface LockScreenController
{
	/**
	 * Register this controller for remote control events.
	 */
	void register();


	/**
	 * Unregister this controller from remote control events.
	 */
	void unregister();


	/**
	 * Sets the lock screen playback state to stopped.
	 */
	void onIdle();


	/**
	 * Call when On Demand information is changed to refresh the lock screen display.
	 * @param title The text shown as title.
	 * @param artist The text shown as artist.
	 */
	void setOnDemandText(String title, String artist);


	/**
	 * Call when Now/Next information is changed to refresh the lock screen display.
	 * @param artist The current track artist.
	 * @param title The current track title.
	 */
	void setNowPlayingTrackText(String artist, String title);


	/**
	 * Call when showing live station information on the lock screen display.
	 * @param title The text shown as title.
	 * @param album The text shown as album.
	 * @param artist The text shown as artist.
	 */
	void setLiveStationText(String title, String album, String artist);


	/**
	 * Call when Playing a Podcast to refresh the lock screen display.
	 * @param title The text shown as title.
	 * @param artist The text shown as artist.
	 */
	void setPodcastText(String title, String artist);


	/**
	 * Sets the lock screen playback state to playing.
	 */
	void onPlaying();


	/**
	 * Sets the lock screen playback state to buffering.
	 */
	void onBuffering();
}
