/*
 * Drives the play/pause control of a podcast episode's synopsis view from the app's playback
 * state. bind stores the view and episode, installs a command listener and sets the icon. A play
 * press checks whether this episode is the current podcast and is playing or buffering, then posts
 * either a pause pair or a play pair of messages to the MessageHandler. The icon state is read
 * from PlaybackStateService each time, and refreshView reapplies it while a view is bound.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.details;

import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisodeId;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackStateService;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.commands.EmptyMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.commands.StringMessage;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.PlayerView.NoOpCommandListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.PlayerView.PlayerIcon;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.herocell.SynopsisView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programmedetails.ModelViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.playericon.PlayerAction;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.playericon.PodcastPlayRequest;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.media.PlaybackState;

public class PodcastPlaybackPresenter implements ModelViewController.ModelListener<PodcastEpisode> {

    /**
     * Non-null only between bind and unbind; refreshView checks it before use.
     */
    private SynopsisView view;
	private PodcastEpisode episode;
	/**
	 * Fixed at construction and used for outgoing play and pause messages, while the state check
	 * compares against the bound episode's own id.
	 */
	private final PodcastEpisodeId episodeId;
	private final MessageHandler messageHandler;
	private final PlaybackStateService playbackStateService;

    public PodcastPlaybackPresenter(Dependencies dependencies, PodcastEpisodeId episodeId, MessageHandler messageHandler) {
        super();
        this.episodeId = episodeId;
        this.messageHandler = messageHandler;
        this.playbackStateService = dependencies.getPlaybackStateService();
    }
	
	@Override
	public void bind(SynopsisView view, PodcastEpisode model) {
		this.view = view;
		episode = model;
		view.setOnCommandListener(new NoOpCommandListener() {
			
			@Override
			public void onPlay() {
					// Playing and buffering both count as active, so a press while the episode is
					// still buffering pauses it rather than starting it again.
					if(isPlaying() || isBuffering()) {
						pausePlayback();
					} else {
						startPlayback();
					}
				}
		});
		updateView(view);
	}

	private void pausePlayback() {
		// An EmptyMessage always precedes the PAUSE request, and both go to the same handler in
		// this order.
		postMessage(new EmptyMessage());
		postMessage(new PodcastPlayRequest(playbackStateService.getQueueType(), episodeId.stringValue(), PlayerAction.PAUSE));
	}

	private void startPlayback() {
		// The episode id goes out first as a StringMessage, then the PLAY request with the current
		// queue type.
		postMessage(new StringMessage(episodeId.stringValue()));
		postMessage(new PodcastPlayRequest(playbackStateService.getQueueType(), episodeId.stringValue(), PlayerAction.PLAY));
	}

	private void postMessage(BaseMessage message) {
		messageHandler.handle(message);
	}

	/**
	 * Example: a current state of PLAYING shows PAUSE and IDLE shows PLAY_AUDIO; any other state
	 * hits the default branch and leaves the icon as it was.
	 */
	private void updateView(final SynopsisView view) {
		switch(currentPlaybackState()) {
		case IDLE:
			view.setPlayerIconState(PlayerIcon.PLAY_AUDIO);
			break;
		case BUFFERING:
		case PLAYING:
			view.setPlayerIconState(PlayerIcon.PAUSE);
			break;
        default:
            break;
		}
	}

	private PlaybackState currentPlaybackState() {
		// Starts as IDLE, so no current item, a non-podcast item, a null podcast id or another
		// episode's id all read as IDLE.
		PlaybackState state = PlaybackState.IDLE;
		Playable currentPlayingItem = playbackStateService.getCurrentPlayingItem();
		if(currentPlayingItem != null && currentPlayingItem.isPodcast()) {
			String podcastId = currentPlayingItem.getPodcastId();
			// Example: if the current podcast item's id is "a" and the bound episode's id is "b",
			// the service's state is ignored and IDLE is returned.
			if(podcastId != null && podcastId.equals((episode.getId()))) {
				state = playbackStateService.getPlaybackState();
			}
		}
		return state;
	}

	private boolean isPlaying() {
		return currentPlaybackState() == PlaybackState.PLAYING;
	}

	private boolean isBuffering() {
		return currentPlaybackState() == PlaybackState.BUFFERING;
	}

	@Override
	public void unbind() {
		// Only the view is dropped; the episode stays, and refreshView does nothing until the next
		// bind.
		view = null;
	}

	public void refreshView() {
		if(view != null) {
			updateView(view);
		}
	}

}
