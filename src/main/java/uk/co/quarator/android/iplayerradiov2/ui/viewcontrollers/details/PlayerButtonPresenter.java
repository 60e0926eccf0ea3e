/*
 * Drives the play/stop control and date line of a station's synopsis view from the shared playback
 * state. The playback state counts for this station only when the item now playing is live and
 * belongs to the same station; anything else reads as idle. A tap posts a pair of messages on the
 * bus to start or stop live playback. The icon itself changes only when bind or refresh runs
 * again.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.details;

import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackStateService;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.commands.EmptyMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.commands.StationMessage;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.PlayerView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.herocell.SynopsisView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.playericon.LivePlayRequest;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.playericon.LiveStopRequest;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programmedetails.ModelViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying.NowPlayingItem;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.media.PlaybackState;

public class PlayerButtonPresenter implements ModelViewController.ModelListener<NowPlayingItem> {

    private final StationId stationId;
    private final MessageHandler messageBus;
    private final PlaybackStateService playbackStateService;
    /**
     * Set by bind and cleared by unbind; refresh uses it to tell whether a view is bound.
     */
    private SynopsisView view;

    public PlayerButtonPresenter(Dependencies controllerEnvironment, StationId stationId, MessageHandler messageBus) {
        this.stationId = stationId;
        this.messageBus = messageBus;
        this.playbackStateService = controllerEnvironment.getPlaybackStateService();
    }

    @Override
    public void bind(SynopsisView view, NowPlayingItem nowPlayingItem) {
        this.view = view;
        view.setOnCommandListener(new PlayerView.NoOpCommandListener(){
            @Override public void onPlay() {
                // Starts playback from idle or any state other than playing or buffering. While
                // playing or buffering, a tap stops playback instead.
                if(!isPlaying() && !isBuffering()) {
                    startPlayback();
                }else{
                    stopPlayback();
                }
            }
        });
        updateIcon(view);
    }

    private void sendMessage(BaseMessage message) {
        messageBus.handle(message);
    }

    private void startPlayback() {
        // The station message is posted before the play request. The stop path likewise posts the
        // empty message before the stop request.
        sendMessage(new StationMessage(stationId));
        sendMessage(new LivePlayRequest());
    }

    private void stopPlayback() {
        sendMessage(new EmptyMessage());
        sendMessage(new LiveStopRequest());
    }

    private void updateIcon(SynopsisView view) {
        PlaybackState playbackState = getPlaybackState();
        // If another station is playing live, this returns IDLE, so this view shows the published
        // date and a play icon. States other than IDLE, BUFFERING and PLAYING leave the view
        // unchanged.
        switch(playbackState) {
            case IDLE:
                view.showPublished();
                view.setPlayerIconState(PlayerView.PlayerIcon.PLAY_AUDIO);
                break;
            case BUFFERING:
            case PLAYING:
                view.showExpiry();
                view.setPlayerIconState(PlayerView.PlayerIcon.STOP);
                break;
            default:
                break;
        }
    }

    /**
     * Returns IDLE when nothing is playing, when the item is not live, when it has no station id,
     * or when its station differs from this one. Only in the remaining case is the service's own
     * state returned.
     */
    private PlaybackState getPlaybackState() {
        PlaybackState result = PlaybackState.IDLE;
        Playable currentPlayingItem = playbackStateService.getCurrentPlayingItem();
        if(currentPlayingItem != null && currentPlayingItem.isLive()) {
            StationId item = currentPlayingItem.getStationId();
            if(item != null && item.equals(stationId)) {
                result = playbackStateService.getPlaybackState();
            }
        }
        return result;
    }

    private boolean isPlaying() {
        return getPlaybackState() == PlaybackState.PLAYING;
    }

    private boolean isBuffering() {
        return getPlaybackState() == PlaybackState.BUFFERING;
    }

    @Override public void unbind() {
        view = null;
    }

    public void refresh() {
        if(view != null) {
            updateIcon(view);
        }
    }

}
