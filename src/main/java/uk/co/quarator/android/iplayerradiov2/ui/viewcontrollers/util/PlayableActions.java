/*
 * Declares the operations a playback-facing controller offers: playing, queueing and playing items
 * in a given state and type, reporting progress and completion, reacting to player ticks and
 * now-playing checks, and handling programme changes by whether network use is allowed.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util;

import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.media.PlaybackState;

public interface PlayableActions {

    void onNowPlayingTrackCheckRequired();

    void onPlayerTick(long position);

    void playItem(Playable playable);

    void queue(PlayableId playableId);

    void updateProgress(PlayableId playableId, int newSeconds, int progressPercent);

	void playAs(PlayableId broadcastId, PlaybackState playbackState, Playable.PlayableType playbackType);

    void onPlaybackComplete(PlayableId latestItem);

    void onProgrammeChangedNetworkAllowed();

	void onProgrammeChangedNetworkDisallowed();
}
