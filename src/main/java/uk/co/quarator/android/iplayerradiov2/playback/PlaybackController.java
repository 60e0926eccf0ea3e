/*
 * Commands that start or stop playback: live stations, including an alarm variant, on-demand
 * queues, podcasts, the current queue and remote video. It also sets the music stream volume,
 * which takes an int, and the media player volume, which takes a float.
 */
package uk.co.quarator.android.iplayerradiov2.playback;

import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeVersionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;

public interface PlaybackController {
    void playLiveStationAlarm(StationId stationId);
    void playLiveStation(StationId stationId);
    void playOnDemand(final TlecId queueId, final ProgrammeId startHere, final ProgrammeVersionId channelId, boolean keepThumb);
	void playPodcast(String podcastUrl);
	void playCurrentQueue();
	void stopAndClearNotification();
	void setMusicStreamVolume(int volume);
	void setMediaPlayerVolume(float volume);
	void playVideoRemotely(ProgrammeId programmeId, ProgrammeVersionId progvId);
}
