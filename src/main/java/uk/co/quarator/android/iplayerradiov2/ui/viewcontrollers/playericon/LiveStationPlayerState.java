/*
 * Drives the player icon for one live station. Playback state comes from the shared playback
 * service only when the item now playing is live and belongs to this station; anything else counts
 * as idle. Play and pause presses both toggle: idle sends a pair of start messages, playing or
 * buffering sends a pair of stop messages, and each path then tells the listener so the controller
 * redraws the icon.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.playericon;

import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackStateService;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.commands.BooleanMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.commands.EmptyMessage;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.PlayerView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.media.PlaybackState;

class LiveStationPlayerState implements PlayerIconState {

    private final StationId stationId;
    private final PlaybackStateService playbackStateService;
    private final StateListener listener;
    private final MessageHandler messageBus;

    public LiveStationPlayerState(StationId stationId, StateListener listener, Dependencies dependencies, MessageHandler messageBus) {
        this.stationId = stationId;
        this.playbackStateService = dependencies.getPlaybackStateService();
        this.listener = listener;
        this.messageBus = messageBus;
    }

    @Override
    public PlayerView.PlayerIcon getIconState() {
        // Buffering counts as running, so the icon offers stop while a stream is still starting.
        if (!isPlaying() && !isBuffering()) {
            return PlayerView.PlayerIcon.PLAY_AUDIO;
        } else {
            return PlayerView.PlayerIcon.STOP;
        }
    }

    @Override
    public void refresh() {
        notifyListener();
    }

    private void sendMessage(BaseMessage message) {
        messageBus.handle(message);
    }

    /**
     * Both commands go through toggle, so the action depends on current playback state, not on
     * which button was pressed.
     */
    @Override
    public void onPlay() {
        toggle();
    }

    @Override
    public void onPause() {
        toggle();
    }

    private void toggle() {
        if (!isPlaying() && !isBuffering()) {
            sendPlay();
        } else {
            sendPause();
        }
    }

    private void sendPause() {
        // An EmptyMessage goes out on the bus ahead of the stop request.
        sendMessage(new EmptyMessage());
        sendMessage(new LiveStopRequest());
        notifyListener();
    }

    private void sendPlay() {
        // BooleanMessage(false) goes out ahead of the play request.
        sendMessage(new BooleanMessage(false));
        sendMessage(new LivePlayRequest());
        notifyListener();
    }

    private PlaybackState getPlaybackState() {
        // Defaults to idle: when another station is live, or an on-demand item plays, this
        // station's icon shows play.
        PlaybackState state = PlaybackState.IDLE;
        Playable playable = playbackStateService.getCurrentPlayingItem();

        // Both the live flag and a matching, non-null station id are required before the service's
        // state is used.
        if (playable != null && playable.isLive()) {
            StationId playingStation = playable.getStationId();
            if (playingStation != null && playingStation.equals(stationId)) {
                state = playbackStateService.getPlaybackState();
            }
        }

        return state;
    }

    private boolean isPlaying() {
        return getPlaybackState() == PlaybackState.PLAYING;
    }

    private boolean isBuffering() {
        return getPlaybackState() == PlaybackState.BUFFERING;
    }

    protected void notifyListener() {
        listener.onStateChanged();
    }

    @Override
    public boolean isVisible() {
        return true;
    }
}
