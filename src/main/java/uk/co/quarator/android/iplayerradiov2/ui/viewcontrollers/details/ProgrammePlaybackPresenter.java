/*
 * Drives play/pause of an on-demand programme from its synopsis view. bind stores the view and
 * programme, installs a command listener, sets the icon and posts an EpisodeMessage. When an
 * available programme's version is current and playing or buffering, a press pauses it. Otherwise
 * the press posts a version message chosen by the guidance and video flags, followed by a PLAY
 * request. refreshView and resetView act only while a view is bound.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.details;

import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeVersionId;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackStateService;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeVersionMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.commands.EmptyMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.commands.ProgrammeMessage;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.PlayerView.NoOpCommandListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.PlayerView.PlayerIcon;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.herocell.SynopsisView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programmedetails.ModelViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.episode.EpisodeMessage;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.playericon.OnDemandPlayRequest;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.playericon.PlayerAction;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.media.PlaybackState;

public class ProgrammePlaybackPresenter implements ModelViewController.ModelListener<Programme> {

    /**
     * Set by bind and cleared by unbind; refreshView and resetView check it before use.
     */
    private SynopsisView view;
	private Programme programme;
	/**
	 * Given at construction and used in the version messages, while the play request and the state
	 * check use the bound programme's own ids.
	 */
	private final ProgrammeId programmeId;
	private final MessageHandler messageHandler;
	private final PlaybackStateService playbackStateService;

    public ProgrammePlaybackPresenter(final Dependencies dependencies,
                                      final ProgrammeId programmeId,
                                      final MessageHandler messageHandler) {
        super();
        this.programmeId = programmeId;
        this.messageHandler = messageHandler;
        this.playbackStateService = dependencies.getPlaybackStateService();
    }
	
	@Override
	public void bind(final SynopsisView view, final Programme model) {
		this.view = view;
		programme = model;
		view.setOnCommandListener(new NoOpCommandListener() {
			
			@Override
			public void onPlay() {
				// A press on an unavailable programme posts nothing.
				if(isProgrammeAvailable()) {
					if(isPlaying() || isBuffering()) {
						pausePlayback();
					} else {
						startPlayback();
					}
				}
			}
		});
		updateView(view);
		// Posted after the icon is set, on every bind, including a repeat bind with the same
		// programme.
		postMessage(new EpisodeMessage(model));
	}

	private void pausePlayback() {
		// An EmptyMessage precedes the PAUSE request; the request also carries the queue type and
		// the guidance flag.
		postMessage(new EmptyMessage());
		postMessage(new OnDemandPlayRequest(playbackStateService.getQueueType(), programme.getId(), PlayerAction.PAUSE, programme.hasGuidance()));
	}

	private void startPlayback() {
			// There are four cases by guidance and video: guidance with video sends a flagged
			// ProgrammeVersionMessage, and guidance with audio sends a shuffled ProgrammeMessage
			// built with the tlec. Without guidance the unflagged and plain forms are used; for
			// example, hasGuidance false with isVideo true posts
			// ProgrammeVersionMessage.unflagged.
			if(programme.hasGuidance()){
				if(programme.isVideo()){
					postMessage(ProgrammeVersionMessage.flagged(programmeId, programme.getPlayVersionId()));
				} else {
					postMessage(ProgrammeMessage.createShuffled(programme.getTlec(), programmeId, programme.getPlayVersionId()));
				}
			} else  {
				if(programme.isVideo()){
					postMessage(ProgrammeVersionMessage.unflagged(programmeId, programme.getPlayVersionId()));
				} else {
					postMessage(ProgrammeMessage.create(programme.getTlec(), programmeId, programme.getPlayVersionId()));
				}
			}
		// Posted in all four cases, always after the version message.
		postMessage(new OnDemandPlayRequest(playbackStateService.getQueueType(), programme.getId(), PlayerAction.PLAY, programme.hasGuidance()));
	}

	private void postMessage(BaseMessage message) {
		messageHandler.handle(message);
	}

	private void updateView(final SynopsisView view) {
		// IDLE picks the video or audio play icon by programme type, PLAYING and BUFFERING show
		// PAUSE, and other states keep the current icon.
		switch(currentPlaybackState()) {
		case IDLE:
			view.setPlayerIconState(programme.isVideo() ? PlayerIcon.PLAY_VIDEO : PlayerIcon.PLAY_AUDIO);
			break;
		case BUFFERING:
		case PLAYING:
			view.setPlayerIconState(PlayerIcon.PAUSE);
			break;
        default:
            break;
		}
		// Runs whatever the playback state is, so each refresh of an unavailable programme shows
		// the synopsis again.
		if(!programme.isAvailable()){
			view.showSynopsis();
		}
		if(programme.hasGuidance()){
			// Whenever guidance applies, the view title is replaced with the guidance text, on
			// bind and on each refresh.
			view.setTitle(programme.getParentalGuidanceText());
		}
	}

	private PlaybackState currentPlaybackState() {
		// Defaults to IDLE, so no item, an item that is not on demand, a null version id or a
		// different version all read as IDLE.
		PlaybackState state = PlaybackState.IDLE;
		Playable currentPlayingItem = playbackStateService.getCurrentPlayingItem();
		if(currentPlayingItem != null && currentPlayingItem.isOnDemand()) {
			ProgrammeVersionId itemVersion = currentPlayingItem.getProgrammeVersionId();
			// Matched by play version rather than by programme id: if the current item's version
			// differs from getPlayVersionId(), the state stays IDLE.
			if(itemVersion != null && itemVersion.equals((programme.getPlayVersionId()))) {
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

	private boolean isProgrammeAvailable() {
		// The null check covers a call made before any bind.
		return programme != null && programme.isAvailable();
	}

	@Override
	public void unbind() {
		// Only the view reference is cleared; the programme stays until the next bind replaces it.
		view = null;
	}

	public void refreshView() {
		if(view != null) {
			updateView(view);
		}
	}

	/**
	 * Unlike refreshView, this only asks the view to show its synopsis and leaves the icon and
	 * title alone.
	 */
	public void resetView() {
		if(view != null) {
			view.showSynopsis();
		}
	}
}
