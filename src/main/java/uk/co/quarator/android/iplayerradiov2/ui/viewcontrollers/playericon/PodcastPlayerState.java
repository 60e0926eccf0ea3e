/*
 * Drives the player icon for one podcast named by a string id. Playback state comes from the
 * shared service only when the current item is a podcast playable with that id; otherwise it
 * counts as idle. Play and pause presses both toggle: idle posts the auto-play flag and a PLAY
 * request, playing or buffering posts an EmptyMessage and a PAUSE request, and both paths then
 * notify the listener. The state is always visible and its refresh only notifies.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.playericon;

import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackStateService;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.commands.BooleanMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.commands.EmptyMessage;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.PlayerView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.media.PlaybackState;

class PodcastPlayerState implements PlayerIconState {

    private final String podcastId;
    private final PlaybackStateService playbackStateService;
    private final StateListener listener;
    private final MessageHandler messageBus;

    public PodcastPlayerState(String podcastId,
            StateListener listener,
            Dependencies dependencies, MessageHandler messageBus) {
        this.podcastId = podcastId;
        this.messageBus = messageBus;
        this.playbackStateService = dependencies.getPlaybackStateService();
        this.listener = listener;
    }

    @Override
    public PlayerView.PlayerIcon getIconState() {
        // Buffering counts as running, so a podcast that is still loading shows pause.
        if (!isPlaying() && !isBuffering()) {
            return PlayerView.PlayerIcon.PLAY_AUDIO;
        } else {
            return PlayerView.PlayerIcon.PAUSE;
        }
    }

    @Override
    public void refresh() {
        notifyListener();
    }

    private void startPlayback(boolean autoPlay) {
        sendMessage(new BooleanMessage(autoPlay));
        sendMessage(new PodcastPlayRequest(playbackStateService.getQueueType(), podcastId, PlayerAction.PLAY));
        // Notifying after both messages lets the listener redraw from the playback state at that
        // point.
        notifyListener();
    }

    private void sendMessage(BaseMessage message) {
        messageBus.handle(message);
    }

    private void pausePlayback() {
        sendMessage(new EmptyMessage());
        sendMessage(new PodcastPlayRequest(playbackStateService.getQueueType(), podcastId, PlayerAction.PAUSE));
        notifyListener();
    }

    @Override
    public void onPlay() {
        // onPlay passes true and onPause false, but only current playback state picks start or
        // pause; the flag is sent only on the start path.
        togglePlayback(true);
    }

    @Override
    public void onPause() {
        togglePlayback(false);
    }

    private void togglePlayback(boolean autoPlay) {
        if (!isPlaying() && !isBuffering()) {
            startPlayback(autoPlay);
        } else {
            pausePlayback();
        }
    }

    private boolean isPlaying() {
        return getPlaybackState() == PlaybackState.PLAYING;
    }

    private boolean isBuffering() {
        return getPlaybackState() == PlaybackState.BUFFERING;
    }

    private PlaybackState getPlaybackState() {
        PlaybackState state = PlaybackState.IDLE;
        Playable playable = playbackStateService.getCurrentPlayingItem();

        // The item must match both the podcast type and a PlayableId built from podcastId on each
        // check; any other item, or none, leaves the state idle.
        if (playable != null && playable.equals(Playable.PlayableType.PODCAST, new PlayableId(podcastId))) {
            state = playbackStateService.getPlaybackState();
        }

        return state;
    }

    protected void notifyListener() {
        listener.onStateChanged();
    }

    @Override
    public boolean isVisible() {
        return true;
    }

}
