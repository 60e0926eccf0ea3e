/*
 * Turns media session commands from Android Auto into calls on the PlaybackService, then asks
 * AutoBrowser to refresh. Play, play-from-search and play-from-media-id are ignored until the
 * browser reports ready. Stop and pause both stop playback and clear the notification. For
 * play-from-media-id, the type read from the extras chooses the path: on-demand items load the
 * browser's queue and start at the chosen id, while live items play the station directly.
 */
package uk.co.quarator.android.iplayerradiov2.auto;

import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;

import uk.co.quarator.android.iplayerradiov2.auto.browse.MediaId;
import uk.co.quarator.android.iplayerradiov2.incar.VoiceSearchHandler;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackService;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueue;

public class PlaybackCallback  extends MediaSessionCompat.Callback {
    private AutoBrowser autoState;
    private PlaybackService playback;
    private final VoiceSearchHandler searchHandler;

    public PlaybackCallback(AutoBrowser autoState, PlaybackService playbackService,
                            VoiceSearchHandler searchHandler) {
        this.autoState = autoState;
        this.playback = playbackService;
        this.searchHandler = searchHandler;
    }

    @Override
    public void onPlay() {
        if (autoState.isReady()){
            playback.playCurrentQueue();
        }
    }

    @Override
    public void onStop() {
        playback.stopAndClearNotification();
    }

    @Override
    public void onPause() {
        playback.stopAndClearNotification();
    }

    @Override
    public void onSkipToNext() {
        // Moves and refreshes only when a queue exists and has a following item; otherwise the
        // command does nothing.
        if(playback.getQueue() != null && playback.getQueue().hasNextItem()) {
            playback.moveToNextItemInQueue();
            autoState.refresh();
        }
    }

    @Override
    public void onSkipToPrevious() {
        playback.moveToPreviousItemInQueue();
        autoState.refresh();
    }

    @Override
    public void onCustomAction( String action, Bundle extras) {
        // seeks jump by 20 seconds
        if ("BACK_FIXED_DURATION".equals(action)) {
            playback.seekBackFromCurrentPosition(20000);
        } else if ("FORWARDS_FIXED_DURATION".equals(action)) {
            playback.seekForwardFromCurrentPosition(20000);
        }
        // Runs for any action string, including unrecognised ones that seek nothing.
        autoState.refresh();
    }

    @Override
    public void onPlayFromSearch(String query, Bundle extras) {
        if (autoState.isReady()){
            searchHandler.handleSearch(query);
        }
    }

    @Override
    public void onPlayFromMediaId(String mediaId, Bundle extras) {
        if (autoState.isReady()) {
            // The extras must hold the keys PlayableBundle writes, since its type picks the branch
            // below.
            PlayableBundle playableBundle = new PlayableBundle(extras);

            MediaId id = MediaId.parse(mediaId);
            // This value is used as a playable id for on-demand items and as a station id for live
            // ones.
            String itemId = id.getValue();
            switch (playableBundle.playableType) {
                case ON_DEMAND:
                    PlayQueue queue = playback.getQueue();
                    // The queue is filled before the current item is set, so the id is looked up
                    // in the new list.
                    queue.setItems(autoState.getQueue(), autoState.getQueueContext());
                    queue.setCurrentItem(new PlayableId(itemId));
                    playback.playCurrentQueue();
                    break;
                case LIVE:
                    StationId station = new StationId(itemId);
                    playback.playLiveStation(station);
                    break;
                default:
                    break;
            }
            autoState.refresh();
        }
    }

}
