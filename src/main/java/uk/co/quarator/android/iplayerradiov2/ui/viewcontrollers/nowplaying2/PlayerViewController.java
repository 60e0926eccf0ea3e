/*
 * Coordinates the expanded now-playing panel by fanning one view out to several child controllers
 * and keeping them in step with the item being played. Callers supply state through setPlayable or
 * setPlayableWithState. These remember the current playable id, reset the progress bar and, by
 * playable type, load podcast, programme or live-station details through service tasks. Each
 * task's doWhile condition drops results once the view is gone or the current id has changed. User
 * actions on the view become messages on a shared handler. The view must be bound through bindView
 * before the type-specific loading and the queue display can run, since each of those either
 * checks hasView or casts getView.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying2;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.util.Logger;
import uk.co.quarator.android.iplayerradiov2.util.TextUtils2;
import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.Playable.PlayableType;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.podcasts.PodcastServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsServices;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackStateService;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueue;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.PreviousQueueItemMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.EmptyMsgAr;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.StationNameMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.BaseActionMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.CancelMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.StopMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.NextMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.StationMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ClipMessage;
import uk.co.quarator.android.iplayerradiov2.ui.playqueue.PlayQueueMessageRouter;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.PlaylistView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac.PacActions;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac.PacExpandedActions;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac.PacProgressView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac.PacSeekListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac.PacSkipListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.TapListener;
import uk.co.quarator.android.iplayerradiov2.ui.views.pac.PositionListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.NowPlayingPresenter;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.media.PlaybackState;

public final class PlayerViewController extends BaseViewController {

	private static final String TAG = "l";
	
	/**
	 * The info, add-track and bottom-bar controllers receive the wrapped handler built in the
	 * constructor. The presenters and the controls controller receive only the dependencies.
	 */
	private final NowPlayingController infoController;
	private final PacPresenter controlBarController;
	private final NowPlayingPresenter trackInfoController;
	private final uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.trackfollows.NowPlayingController addTrackController;
	private final ControlsController controlsController;
	private final TaskQueue serviceContext;
	private final ProgrammeServices programmeServices;
	private final StationsServices stationsServices;
	private final StationImageController mediaInfoController;
	private final MessageHandler messageBus;
	private final PlaybackStateService playbackStateService;
	private final PlayerControlsController bottomBarController;

	/**
	 * Built first in the constructor, so that its dispatcher wraps the incoming handler before any
	 * child controller or messageBus receives it.
	 */
	private PacMessageRouter expandedController;
	private PodcastServices podcastServices;
	// set once the progress view has received a real duration
	private boolean durationSet;
	/**
	 * The id of the playable now shown. The async tasks compare against it to tell whether their
	 * result is still wanted. It is null until setPlayable or setPlayableWithState supplies one.
	 */
	private PlayableId playableId;
	/**
	 * Assigned only in setPlayableWithState, and read by bindView when it refreshes a live
	 * station.
	 */
	private PlayableType playableType;
	
	public PlayerViewController(Dependencies dependencies, MessageHandler messageHandler) {
		super(dependencies);
		expandedController = new PacMessageRouter(dependencies, messageHandler);
		// The parameter is replaced by the dispatcher here, so every later use of messageHandler
		// in this constructor, including messageBus, goes through expandedController.
		messageHandler = expandedController.createDispatcher(messageHandler);
		playbackStateService = dependencies.getPlaybackStateService();
		infoController = new NowPlayingController(dependencies, messageHandler);
		trackInfoController = new NowPlayingPresenter(dependencies);
		addTrackController = new uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.trackfollows.NowPlayingController(dependencies, messageHandler);
		controlsController = new ControlsController(dependencies);
		controlBarController = new PacPresenter(dependencies);
		serviceContext = dependencies.getConfigProvider();
		programmeServices = dependencies.getModelServices().getProgrammeServices();
		podcastServices = dependencies.getModelServices().getPodcastServices();
		stationsServices = dependencies.getModelServices().getStationsServices();
		mediaInfoController = new StationImageController(dependencies.getModelServices(), serviceContext);
		bottomBarController = new PlayerControlsController(dependencies, messageHandler);
		this.messageBus = messageHandler;
	}
	
	@Override
	public void onViewInflated(Object v) {
		bindView((PacExpandedActions)v);
	}
	
	private void setCurrentPlayableId(PlayableId playableId) {
		this.playableId = playableId;
		mediaInfoController.setPlayableId(playableId);
	}

	/**
	 * Binds the view in a fixed order. The base class records it first, so the later getView and
	 * hasView calls see it. Child controllers attach next. The current item is then restored and
	 * the listeners installed. A live station is refreshed only if an id and a LIVE type were
	 * already stored.
	 */
	public void bindView(final PacExpandedActions v) {
		super.onViewInflated(v);
		infoController.attachView(v);
		PacProgressView progressBinder = createProgressBinder(v);
		controlBarController.bindView(progressBinder);
		mediaInfoController.onViewInflated(v);
		trackInfoController.bindView(new TrackInfoBinder(v));
		addTrackController.bindView(v.getAddTrackButton());
		controlsController.bindView(v);
		bottomBarController.bindView(v.getPacExpandedBottomBarView());
		
		restoreCurrentItem();
		bindScrubListener();
		bindPacListener();
		refreshLiveStation(playableId, playableType);
		bindSeekListener();
		bindSkipButtons();
		bindQueueButtons();
	}
	
	public void updateVolumeLevel() {
		bottomBarController.updateVolumeLevel();
	}
	
	/**
	 * Skip forward posts a NextMessage, and skip back posts a StopMessage.
	 */
	private void bindSkipButtons() {
		((PacExpandedActions) getView()).setSkipButtonListener(new PacSkipListener() {
			
			@Override
			public void onSkipForward() {
				postMessage(new NextMessage());
			}
			
			@Override
			public void onSkipBack() {
				postMessage(new StopMessage());
			}
		});
	}
	
	/**
	 * Each queue button posts two messages back to back, in the order written, on the same
	 * handler.
	 */
	private void bindQueueButtons() {
		((PacExpandedActions) getView()).setChangeQueueItemButtonListener(new PacActions() {
			
			@Override
			public void onPacPrevious() {
				postMessage(new PreviousQueueItemMessage());
				postMessage(new EmptyMsgAr());
			}
			
			@Override
			public void onPacNext() {
				postMessage(new BaseActionMessage());
				postMessage(new CancelMessage());
			}
		});
	}
	
	/**
	 * Both seeking and scrubbing (bindScrubListener) report a position by posting a
	 * PositionMessage with the value unchanged.
	 */
	private void bindSeekListener() {
		((PacExpandedActions) getView()).setSeekListener(new PacSeekListener() {
			
			@Override
			public void onSeek(long progress) {
				postMessage(new PositionMessage(progress));
			}
		});
	}
	
	/**
	 * Acts only for a non-null id whose type is LIVE. It derives the station id from the playable
	 * id and hands it to the station image controller.
	 */
	private void refreshLiveStation(final PlayableId playableId, final PlayableType playableType) {
		if (playableId != null && playableType == PlayableType.LIVE) {
			StationId id = Playable.createStationId(playableId, playableType);
			mediaInfoController.onStationChanged(id);
		}
	}
	
	/**
	 * Unlike the other bind methods, this one checks hasView instead of casting getView straight
	 * away.
	 */
	private void bindPacListener() {
		if (hasView()) {
			((PacExpandedActions) getView()).setPacExpandedListener(new PacExpandedActions.PacExpandedListener() {
				
				@Override
				public void onPacExpanded() {
					// Expanding notifies the router and also hides the volume control.
					expandedController.onPlayClicked();
					hideVolume();
				}
				
				@Override
				public void onPacCollapsed() {
					expandedController.requestPacOpen();
				}
			});
		}
	}
	
	private void bindScrubListener() {
		((PacExpandedActions) getView()).setScrubListener(new PositionListener() {
			
			@Override
			public void onPosition(long position) {
				postMessage(new PositionMessage(position));
			}
		});
	}
	
	private void postMessage(BaseMessage message) {
		messageBus.handle(message);
	}
	
	/**
	 * This method, bindLiveProgramme and bindProgramme all set the same programme-selected
	 * listener, so whichever ran last decides what a tap does.
	 */
	private void bindPodcastEpisode(final PodcastEpisode episode) {
		((PacExpandedActions) getView()).setOnProgrammeSelectedListener(new PacExpandedActions.PacProgrammeListener() {
			
			@Override
			public void onProgrammeSelected() {
				StationNameMessage msg = new StationNameMessage(episode.getId(), episode.getStationId());
				messageBus.handle(msg);
			}
		});
	}

	/**
	 * The current item is read when the tap happens, not at bind time. Nothing happens if nothing
	 * is playing or the item is no longer live.
	 */
	private void bindLiveProgramme() {
		((PacExpandedActions) getView()).setOnProgrammeSelectedListener(new PacExpandedActions.PacProgrammeListener() {
			
			@Override
			public void onProgrammeSelected() {
				Playable liveItem = playbackStateService.getCurrentPlayingItem();
				if (liveItem != null && liveItem.isLive()) {
					loadStation(liveItem);
				}
			}
		});
	}
	
	private void bindProgramme(final Programme programme) {
		((PacExpandedActions) getView()).setOnProgrammeSelectedListener(new PacExpandedActions.PacProgrammeListener() {
			
			@Override
			public void onProgrammeSelected() {
				// A clip is routed as a ClipMessage, and any other programme as a
				// ProgrammeMessage. Both carry the programme id.
				BaseMessage msg = programme.isClip()
						? new ClipMessage(programme.getId()) 
						: new ProgrammeMessage(programme.getId());
				messageBus.handle(msg);
			}
		});
	}
	
	/**
	 * The playable id is captured at request time. If another item becomes current before the
	 * station arrives, the doWhile condition fails and no StationMessage is posted.
	 */
	private void loadStation(final Playable playable) {
		final PlayableId id = playable.getPlayableId();
		stationsServices.createStationTask(playable.getStationId(), serviceContext)
			.doWhile(new ServiceTask.Condition() {
				
				@Override
				public boolean isTrue() {
					return hasView()
							&& id.equals(playableId); 
				}

			})
			.onException(new ServiceTask.OnException() {
				@Override
				public void onException(Exception e) {
					// A failure is only logged at debug level, and the view keeps whatever it
					// showed before.
					Logger.debug(TAG, "error in getting station info for currently playing item");
				}
			})
			.whenFinished(new ServiceTask.WhenFinished<Station>() {
	
				@Override
				public void whenFinished(Station station) {
					StationMessage msg = new StationMessage(station);
					messageBus.handle(msg);
				}
			})
			.start();
	}
	
	/**
	 * Brings a freshly bound view up to date with whatever the playback service is already
	 * playing. With no current item, the view is left as inflated.
	 */
	private void restoreCurrentItem() {
		Playable playable = playbackStateService.getCurrentPlayingItem();
		if (playable != null) {
			updateLiveState(playable);
			updatePlaybackState(playbackStateService.getPlaybackState());
		} 
	}
	
	private void updateLiveState(Playable playable) {
		if (playable.isLive()) {
			controlBarController.showDetails(playable.getPlayableId());
		} else {
			controlBarController.showPosition(playable.getPlayableId());
		}
	}

	/**
	 * Adapts the progress presenter's calls onto the expanded view, and records whether a real
	 * duration has arrived.
	 */
	private class ProgressBinder implements PacProgressView {

		private final PacExpandedActions view;
		
		ProgressBinder(PacExpandedActions bottomBar) {
			this.view = bottomBar;
		}

		@Override
		public void setLive(boolean live) {
			// Live content shows the play button, and anything else hides the controls.
			if (live) {
				view.showPlayButton();
			} else {
				view.hideControls();
			}
		}
		
		@Override
		public void setActive(boolean active) {
			view.setActive(active);
		}
		
		@Override
		public void setProgress(long progressMs) {
			view.getProgressView().setProgress(progressMs);
		}
		
		@Override
		public void setDuration(long durationMs) {
			// Durations of zero or less are ignored and leave durationSet false. A positive value,
			// such as 1800000 ms, sets it, and that blocks onProgrammeLoaded from overwriting the
			// duration.
			if (durationMs > 0) {
				view.getProgressView().setDuration(durationMs);
				PlayerViewController.this.durationSet = true;
			}
		}

		@Override
		public void showProgress() {
			view.getProgressView().showProgress();
		}
	}
	
	private PacProgressView createProgressBinder(final PacExpandedActions bottomBar) {
		return new ProgressBinder(bottomBar);
	}
	
	/**
	 * Forwards destruction to every child controller, so that none keeps updating a view that no
	 * longer exists.
	 */
	@Override
	public void onViewDestroyed() {
		super.onViewDestroyed();
		infoController.onViewDestroyed();
		controlBarController.onViewDestroyed();
		trackInfoController.onViewDestroyed();
		addTrackController.onViewDestroyed();
		mediaInfoController.onViewDestroyed();
		controlsController.onViewDestroyed();
		bottomBarController.onViewDestroyed();
	}
	
	/**
	 * A null playable, or one whose id matches the current one, changes nothing. Repeated updates
	 * for the same item therefore do not reload details or reset progress.
	 */
	public void setPlayable(Playable playable) {
		if (playable == null) {
			return;
		}
		
		if (this.playableId == null || !this.playableId.equals(playable.getPlayableId())) {
			setCurrentPlayableId(playable.getPlayableId());
			mediaInfoController.setPlayableId(playableId);
			infoController.setPlayable(playable);
			
			if (playable.isLive()) {				
				// For live playables the playable id's string value doubles as the station id, for
				// the track-follow and track-info controllers.
				StationId id = new StationId(playableId.stringValue());
				addTrackController.setStationId(id);
				trackInfoController.setStation(id);
			}
			
			resetProgress();
			updateForType(playable.getType(), playable.getPlayableId());
		}
	}

	/**
	 * Does nothing until a view is bound. Podcasts and on-demand programmes load their details and
	 * may show the queue context. Live items rebind the programme tap to the current station and
	 * always hide the queue.
	 */
	private void updateForType(PlayableType playableType, final PlayableId playableId) {
		if (hasView()) {
			switch (playableType) {
				case PODCAST:
					loadPodcast(Playable.createPodcastId(playableId, playableType));
					showPlayQueue();
					break;
				case ON_DEMAND:
					loadProgramme(playableType);
					showPlayQueue();
					break;
				case LIVE:
					bindLiveProgramme();
					refreshLiveStation(playableId, playableType);
					showNoQueue();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Clears the flag before zeroing the view's duration directly. The zero bypasses
	 * ProgressBinder, so durationSet stays false until a positive duration arrives.
	 */
	private void resetProgress() {
		durationSet = false;
		if (hasView()) {
			((PacExpandedActions) getView()).getProgressView().setDuration(0);
		}
	}

	private void showPlayQueue() {
		final PlayQueue queue = playbackStateService.getQueue();
		// A queue context is shown only when the queue holds more than one item. A single-item
		// queue looks the same as no queue.
		if (queue.hasMultipleItems()) {
			showQueueContext(queue);
		} else {
			showNoQueue();
		}
	}
	
	/**
	 * With an empty context label the plain programme info is shown instead; otherwise tapping the
	 * label replays the message that built the queue, shown in place of the track info.
	 */
	private void showQueueContext(final PlayQueue playQueue) {
		if (TextUtils2.isEmpty(playQueue.getContextLabel())) {
			((PacExpandedActions) getView()).showProgrammeInfo();
		} else {
			((PacExpandedActions) getView()).setPlayQueueContextLabel(playQueue.getContextLabel());
			((PacExpandedActions) getView()).setPlayQueueContextLabelClickListener(new TapListener() {
	
				@Override
				public void onTap() {
					new PlayQueueMessageRouter(messageBus).route(playQueue.getPlayQueueOriginMsg());
				}
			});
			((PacExpandedActions) getView()).showPlayQueueContext();
		}
		// The bottom bar's queue control is shown in both branches, including when only the
		// programme info is displayed.
		bottomBarController.setPlayQueueVisible(true);
	}
	
	private void showNoQueue() {
		((PacExpandedActions) getView()).showProgrammeInfo();
		bottomBarController.setPlayQueueVisible(false);
	}
	
	/**
	 * Results are kept only while a view exists and the current playable still matches this
	 * podcast id, as with the programme and station tasks.
	 */
	private void loadPodcast(final String id) {
		podcastServices.createPodcastEpisodeTask(id, serviceContext)
			.whenFinished(new ServiceTask.WhenFinished<PodcastEpisode>() {
				@Override
				public void whenFinished(PodcastEpisode episode) {
					// The episode goes to the image controller first. A programme tap then posts a
					// StationNameMessage with the episode and station ids.
					mediaInfoController.onPodcastEpisodeLoaded(episode);
					bindPodcastEpisode(episode);
				}
			})
			.doWhile(new ServiceTask.Condition() {
				@Override
				public boolean isTrue() {
					return hasView()
							&& Playable.matchPodcast(playableId, id);
				}
			})
			.onException(new ServiceTask.OnException() {
				@Override
				public void onException(Exception e) {
					Logger.debug(TAG, "error getting podcast info");
				}
			})
			.start();
	} 
	
	private void loadProgramme(final PlayableType type) {
		// The id is captured now, so the doWhile condition can tell whether this programme is
		// still current when the result arrives.
		final PlayableId currentId = playableId;
		ProgrammeId id = Playable.createProgrammeId(currentId, type);
		programmeServices.createProgrammeTask(id, serviceContext)
		.whenFinished(new ServiceTask.WhenFinished<Programme>() {
			@Override
			public void whenFinished(Programme programme) {
				onProgrammeLoaded(programme);
			}
		})
		.doWhile(new ServiceTask.Condition() {
			@Override
			public boolean isTrue() {
				return hasView()
						&& playableId != null
						&& currentId.equals(playableId);
			}
		})
		.onException(new ServiceTask.OnException() {
	
			@Override
			public void onException(Exception e) {
				Logger.debug(TAG, "error in getting programme info");
			}
		})
		.start();
	}

	/**
	 * The programme's play-version duration is used only as a fallback. If the player has already
	 * reported a positive duration through ProgressBinder, that value is kept.
	 */
	private void onProgrammeLoaded(Programme programme) {
		if (hasView()) {
			if (!durationSet) {
				((PacExpandedActions) getView()).setDuration(programme.getPlayVersionDuration());
			}
			mediaInfoController.onProgrammeLoaded(programme);
			bindProgramme(programme);
		}
	}
	
	/**
	 * Unlike setPlayable, this method runs updateForType, the live station update and the state
	 * updates on every call, even when the id is unchanged. Only the stored id, the type and the
	 * progress reset depend on the id changing.
	 */
	public void setPlayableWithState(PlayableId playableId, PlaybackState playbackState, PlayableType type) {
		if (playableId != null && !playableId.equals(this.playableId)) {
			this.playableType = type;
			setCurrentPlayableId(playableId);
			mediaInfoController.setPlayableId(this.playableId);
			resetProgress();
		}
		
		updateForType(type, playableId);

		// This repeats the live-station setup that setPlayable performs, keyed here on the type
		// argument rather than on the playable.
		if (type == PlayableType.LIVE && playableId != null) {
			StationId id = new StationId(playableId.stringValue());
			addTrackController.setStationId(id);
			trackInfoController.setStation(id);
		}
		
		infoController.onPlaybackStateChanged(playableId, playbackState, type);
		updatePlaybackState(playbackState);
		updatePlaybackMode(playableId, type);
	}

	/**
	 * Live playback shows details, and any other type shows the position. This is the same split
	 * that updateLiveState makes from the playable itself.
	 */
	private void updatePlaybackMode(PlayableId playableId, PlayableType type) {
		if (type == PlayableType.LIVE) {
			controlBarController.showDetails(playableId);
		} else {
			controlBarController.showPosition(playableId);
		}
	}
	
	private void updatePlaybackState(PlaybackState playbackState) {
		// Any state other than IDLE, including paused or buffering if present, counts as active.
		controlBarController.setActive2(playbackState != PlaybackState.IDLE);
	}
	
	public void onProgrammeChangedNetworkAllowed() {
		infoController.onProgrammeChangedNetworkAllowed();
		controlBarController.onProgrammeChangedNetworkAllowed();
	}
	
	public void onProgrammeChangedNetworkDisallowed() {
		infoController.onProgrammeChangedNetworkDisallowed();
		controlBarController.onProgrammeChangedNetworkDisallowed();
	}
	
	/**
	 * The id argument is not used. Progress and duration are passed through as given.
	 */
	public void updateProgress(PlayableId id, int progress, int duration) {
		controlBarController.updateRange(progress, duration);
	}
	
	public void onPlaybackComplete(PlayableId id) {
		controlBarController.onPlaybackComplete(id);
	}
	
	public void onPlayerTick(long position) {
		controlBarController.onPlayerTick(position);
	}

	public void refreshNowPlaying() {
		trackInfoController.refresh();
		addTrackController.refresh();
	}
	
	public void setPlayableIdUi(PlayableId playableId) {
		infoController.onPlayableEnded(playableId);
	}

	public void setStationName(String name) {
		addTrackController.onProgrammeChanged(name);
	}

	/**
	 * While casting, the volume control is disabled. Disconnecting re-enables it and tells the
	 * info controller that the play queue changed.
	 */
	public void onCastConnected() {
		infoController.refresh();
		bottomBarController.disableVolume();
	}
	
	public void onCastDisconnected() {
		infoController.onPlayQueueChanged();
		bottomBarController.enableVolume();
	}

	public void updatePacControls() {
		bottomBarController.updatePacControls();
	}

	public void hideVolume() {
		bottomBarController.hideVolume();
	}
	
	/**
	 * Buffers the title, which arrives through showError, and the subtitle. Both are pushed to the
	 * view together once both are non-null. For example, a subtitle alone shows nothing until a
	 * title follows.
	 */
	private static class TrackInfoBinder implements PlaylistView {
		
		private final PacExpandedActions view;
		private String title = null;
		private String subtitle = null;
		
		TrackInfoBinder(PacExpandedActions view) {
			this.view = view;
		}
		
		@Override
		public void showError(String title) {
			this.title = title;
			notifyIfReady();
		}
		
		@Override
		public void setSubtitle(String subtitle) {
			this.subtitle = subtitle;
			notifyIfReady();
		}
		
		@Override
		public void addProgramme(BitmapHolder image) {
			view.setTrackImage(image);
		}
		
		@Override
		public void showEmpty() {
			// Both fields are cleared, so after showEmpty nothing is pushed until a new title and
			// subtitle have each arrived again.
			subtitle = null;
			title = null;
			view.clear();
		}
		
		private void notifyIfReady() {
			if (subtitle != null && title != null) {
				view.setPlayQueueText(subtitle, title);
			}
		}
	};
}
