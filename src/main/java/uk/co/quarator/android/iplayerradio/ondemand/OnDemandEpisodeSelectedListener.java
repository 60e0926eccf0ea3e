/*
 * Callback reporting which episode was picked, by station, episode id and title.
 */
package uk.co.quarator.android.iplayerradio.ondemand;

public interface OnDemandEpisodeSelectedListener {
	public void onEpisodeSelected(String stationId, String episodeId, String title);
}
