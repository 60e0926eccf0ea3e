/*
 * Drives the now-playing detail screen by tracking one current Playable, which is a live station,
 * a podcast or an on-demand programme. It passes that item to the player-icon, now/next and
 * progress presenters, and fills the bound ProgrammeDetailView with titles and station names. A
 * new item arrives through setPlayable, or through onPlaybackStateChanged when the reported type
 * and id differ from the current one. Both paths branch by kind into loadLive, loadPodcast or an
 * on-demand loader, and each loader overwrites the shared playable, programmeId and podcastId
 * fields. Details arrive from asynchronous service tasks whose conditions compare an id captured
 * at start with the current field, so a reply for an item that has since been replaced fails its
 * check. Methods that cast getView without a hasView check, such as updateViewState, need
 * attachView to have run.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying2;

import java.util.Date;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ReasonDataException;
import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.Playable.PlayableType;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeVersionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask.Condition;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask.OnException;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask.WhenFinished;
import uk.co.quarator.android.iplayerradiov2.modelServices.podcasts.PodcastServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsServices;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackStateService;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.OnDemandPlayQueueEntry;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueue;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueEntry;
import uk.co.quarator.android.iplayerradiov2.playback2.PlaybackCheck;
import uk.co.quarator.android.iplayerradiov2.playback2.PlaybackGuard;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.ProgrammeDetailView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.ProgrammeInfoView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.NowNextPresenter;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.playericon.PlayerIconController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.util.Logger;
import uk.co.quarator.android.media.PlaybackState;

public final class NowPlayingController extends BaseViewController {

	private static final String LOG_TAG = NowPlayingController.class.getCanonicalName();
	private final PlayQueue playQueue;
	private final PlaybackCheck playbackSettings;
	private final PlaybackStateService playbackStateService;
	private final PodcastServices podcastServices;
	private final NowNextPresenter autoplayController;
	private PlayerIconController playQueueController;

	private ProgrammeId programmeId;
	/**
	 * The item on screen. loadLive and loadPodcast replace it with a Playable rebuilt from the id.
	 * loadProgrammeById clears it until showProgramme builds one from the loaded programme.
	 */
	private Playable playable;
	private StationsServices stationsServices;
	private ProgrammeServices programmeServices;
	private TaskQueue taskQueue;
	/**
	 * Podcast id last loaded; loadPodcastEpisode compares its captured id against this field, and
	 * loadLive sets it to null.
	 */
	private String podcastId;
	private final PacPresenter progressController;

	@Override
	public void onViewInflated(Object view) {
		// Casts to ProgrammeDetailView, so any other view type fails here with a
		// ClassCastException.
		this.attachView((ProgrammeDetailView)view);

	}

	/**
	 * Reads every service from dependencies once; the three child presenters get the same
	 * dependencies, and only the icon controller also receives the message bus.
	 */
	public NowPlayingController(Dependencies dependencies, MessageHandler messageBus) {
		super(dependencies);
		taskQueue = dependencies.getConfigProvider();
		playbackStateService = dependencies.getPlaybackStateService();
		stationsServices = dependencies.getModelServices().getStationsServices();
		programmeServices = dependencies.getModelServices().getProgrammeServices();
		podcastServices = dependencies.getModelServices().getPodcastServices();
		playbackSettings = dependencies.getDownloadService();
		playQueueController = new PlayerIconController(dependencies, messageBus);
		autoplayController = new NowNextPresenter(dependencies);
		progressController = new PacPresenter(dependencies);
		playQueue = dependencies.getPlaybackStateService().getQueue();
	}

	public void attachView(ProgrammeDetailView oView)
	{
		// The base registration comes first so that getView and hasView work in updateViewState at
		// the end of this method.
		super.onViewInflated(oView);
		playQueueController.bindView(oView);
		// NowNextPresenter writes through an adapter that forwards details and broadcast times and
		// ignores loading and clear.
		autoplayController.bindView(new ProgrammeInfoCallback(oView));
		progressController.bindView(oView.getProgressView());
		updateViewState();
	}
	

	/**
	 * Casts getView without a hasView check, so refresh and onPlayQueueChanged need a bound view.
	 * A StreamException from the guard is handled the same as a disallowed stream: sharing is
	 * shown.
	 */
	private void updateViewState() {
		try {
			if (PlaybackGuard.isStreamAllowed(playbackSettings, playbackStateService)) {
				String title = playbackSettings.getStreamUrl();
				((ProgrammeDetailView) getView()).setProgrammeName(title);
			} else {
				((ProgrammeDetailView) getView()).showSharing();
			}
		} catch (PlaybackCheck.StreamException e) {
			((ProgrammeDetailView) getView()).showSharing();
		}
	}

	@Override
	public void onViewDestroyed() {
		// The base controller releases the view first, then each child presenter releases its own.
		super.onViewDestroyed();
		playQueueController.onViewDestroyed();
		autoplayController.onViewDestroyed();
		progressController.onViewDestroyed();
	}

	/**
	 * Ignores null and any item equal to the current one, so repeated calls with the same playable
	 * do not restart loads. Otherwise it stores the item, hides progress and picks a loader by
	 * kind; live shows the play button, while podcast and on-demand hide the controls.
	 */
	public void setPlayable(Playable playable) {
		if (playable == null) {
			return;
		}
		
		if (isCurrentPlayable(playable)) {
			return;
		}
		
		this.playable = playable;
		if (hasView()) {
			((ProgrammeDetailView) getView()).hideProgress();
		}
		if(playable.isLive()) {
			if (hasView()) {
				((ProgrammeDetailView) getView()).showPlayButton();
			}
			loadLive(playable.getStationId());
		} else if (playable.isPodcast()) {
			if (hasView()) {
				((ProgrammeDetailView) getView()).hideControls();
			}
			loadPodcast(playable.getPodcastId());
		} else {
			if (hasView()) {
				((ProgrammeDetailView) getView()).hideControls();
			}
			loadOnDemandPlayable(playable);
		}
	}


	private boolean isCurrentPlayable(Playable p) {
		return playable != null && playable.equals(p);
	}

	private void loadPodcast(String podcastId) {
		this.podcastId  = podcastId;
		// The stored playable is rebuilt from the podcast id alone, so later equality checks
		// compare against this form.
		playable = Playable.createPodcastPlayable(podcastId);
		playQueueController.playPodcast(podcastId);
		progressController.showPosition(playable.getPlayableId());
		// The presenters are told even without a view; only the episode lookup, which writes to
		// the view, needs one.
		if (hasView()) {
			loadPodcastEpisode(podcastId);
		}
	}



	private void loadOnDemandPlayable(Playable playable) {
		this.playable = playable;
		programmeId = playable.getProgrammeId();
		// The icon controller gets the exact version here; showProgramme may later replace it with
		// the loaded programme's play version.
		playQueueController.playProgrammeVersion(programmeId, playable.getProgrammeVersionId());
		progressController.showPosition(playable.getPlayableId());
		if (hasView()) {
			loadProgrammeInfo();
		}
	}

	private void loadProgrammeById(ProgrammeId programmeId, PlayableId id) {
		// A bare programme id has no Playable yet. Until showProgramme builds one, matchesCurrent
		// returns false, so another state change for the same id reloads it.
		playable = null;
		this.programmeId = programmeId;
		playQueueController.playProgramme(this.programmeId);
		progressController.showPosition(id);
		if (hasView()) {
			loadProgrammeInfo();
		}
	}

	private void loadLive(StationId stationId) {
		// Setting both ids to null makes the conditions of programme or podcast tasks still
		// running evaluate to false.
		playable = Playable.createLivePlayable(stationId);
		programmeId = null;
		podcastId = null;

		autoplayController.setStation(stationId);
		playQueueController.playStation(stationId);

		progressController.showDetails(playable.getPlayableId());
		if (hasView()) {
			showStation(stationId);
		}
	}

	private void showStation(StationId stationId) {
		// A null or empty id blanks the station line without any lookup.
		if (stationId == null || stationId.isEmpty()) {
			showEmptyState();
		} else {
			try {
				// Synchronous lookup first. A null result blanks the title, and only a
				// ReasonDataException falls back to the asynchronous loadStationInfo.
				Station station = fetchStation(stationId);
				if (station != null) {
					showStationTitle(station);
				} else {
					showEmptyState();
				}
			} catch (ReasonDataException fetchStationException) {
				loadStationInfo(stationId);
			}
		}
	}

	private void loadPodcastEpisode(final String s) {
		// Each reply sets the progress duration, the series and episode titles, and then the
		// station line from the episode's station id.
		podcastServices.createPodcastEpisodeTask(s, taskQueue)
		.whenFinished(new WhenFinished<PodcastEpisode>() {

			@Override
			public void whenFinished(PodcastEpisode episode) {
				onEpisodeLoaded(episode);
			}

			public void onEpisodeLoaded(PodcastEpisode episode) {
				((ProgrammeDetailView) getView()).getProgressView().setDuration(episode.getDurationInMillis());
				((ProgrammeDetailView) getView()).setSummary(episode.getSeriesTitle(), episode.getEpisodeTitle());
				showStation(episode.getStationId());

			}
		}).doWhile(new ServiceTask.Condition() {

			@Override
			public boolean isTrue() {
				// Compares the captured id with the current field; e.g. a task for podcast a
				// started before a switch to b gives a.equals(b) false, and the null set by
				// loadLive also gives false.
				return hasView() && s.equals(podcastId);
			}
		}).onException(new OnException() {

			@Override
			public void onException(Exception exception) {
				Logger.debug(LOG_TAG, "error in getting podcast info");
			}
		}).start();
	}

	private void showEmptyState() {
		// No station to name: the station line is blanked rather than left stale.
		((ProgrammeDetailView) getView()).setStationTitle("");
	}

	private void loadProgrammeInfo() {
		// Captured so the condition can compare the programme the task was started for with the
		// field at reply time; a switch from A to B makes A.equals(B) false.
		final ProgrammeId programmeId = this.programmeId;
		programmeServices.createProgrammeTask(programmeId, taskQueue)
		.whenFinished(new WhenFinished<Programme>() {

			@Override
			public void whenFinished(Programme object) {
				onProgrammeLoaded(object);
			}

			public void onProgrammeLoaded(Programme programme) {
				showProgramme(programme);
			}
		})
		.doWhile(new Condition() {
			@Override
			public boolean isTrue() {
				return hasView() && programmeId.equals(NowPlayingController.this.programmeId);
			}
		})
		.onException(new OnException() {

			@Override
			public void onException(Exception exception) {
				Logger.debug(LOG_TAG, "error in getting programme info");
				// On failure it falls back to the queue's current entry, but only if that entry is
				// on-demand and its programme id equals the field's value at that moment.
				showQueueProgramme();
			}

			private void showQueueProgramme() {
				if (playQueue.hasCurrentItem()) {
					PlayQueueEntry queueItem = playQueue.getCurrentItem();
					if (queueItem instanceof OnDemandPlayQueueEntry && queueItem.getProgrammeId().equals(NowPlayingController.this.programmeId)) {
						OnDemandPlayQueueEntry onDemand = (OnDemandPlayQueueEntry)queueItem;
						Programme programme = onDemand.getProgramme();
						showProgramme(programme);
					}
				}
			}
		})
		.start();
	}	

	private void showProgramme(Programme programme) {
		// Rebuilds playable from the field programmeId and the programme's play version, so an
		// item loaded by id gets its Playable here and the icon controller gets the version.
		ProgrammeVersionId versionId = programme.getPlayVersionId();
		playable = Playable.createOnDemandPlayable(programmeId, versionId);
		playQueueController.playProgrammeVersion(programmeId, versionId);
		showProgrammeDetails(programme);
		showStation(programme.getStationId());
	}

	private boolean isPlayableCurrent(Playable lastRequested) {
		return hasView() && lastRequested.equals(playable);
	}

	private void showProgrammeDetails(Programme programme) {
		((ProgrammeDetailView) getView()).setSummary(programme.getDisplayTitle(), programme.getSecondaryShortDisplayInfo());
		((ProgrammeDetailView) getView()).setProgrammeType(programme.getType());
	}

	private void loadStationInfo(final StationId stationId) {
		// Captures the playable at start; the condition fails once the view is gone or the current
		// playable no longer equals this one.
		final Playable current = playable;

		stationsServices.createStationTask(stationId, taskQueue).whenFinished(new WhenFinished<Station>() {

			@Override
			public void whenFinished(Station station) {
				onStationLoaded(station);

			}

			public void onStationLoaded(Station station) {
				showStationTitle(station);
			}
		})
		.doWhile(new ServiceTask.Condition() {
			@Override
			public boolean isTrue() {
				return isPlayableCurrent(current);
			}
		})
		.onException(new OnException() {

			@Override
			public void onException(Exception exception) {
				// A failed station task blanks the station line rather than leaving the previous
				// one.
				showEmptyState();
			}
		})
		.start();
	}

	private Station fetchStation(StationId stationId) throws ReasonDataException {
		// A ReasonDataException thrown here is caught by showStation, which then switches to the
		// task-based load.
		return stationsServices.getStationOnUiThread(stationId);
	}

	private void showStationTitle(Station station) {
		((ProgrammeDetailView) getView()).setStationTitle(station.getShortTitle());
	}

	public void onPlaybackStateChanged(PlayableId id, PlaybackState state, PlayableType type) {
		// When the event's type and id differ from the current item, it reloads by type as
		// setPlayable does, using ids derived from the PlayableId. When they match, any state
		// other than IDLE hides the expired marker.
		if (!matchesCurrent(type, id)) {
			if (hasView()) {
				((ProgrammeDetailView) getView()).hideProgress();
			}
			if (type == PlayableType.LIVE) {
				if (hasView()) {
					((ProgrammeDetailView) getView()).showPlayButton();
				}
				loadLive(Playable.createStationId(id, type));
			} else if (type == PlayableType.PODCAST) {
				if (hasView()) {
					((ProgrammeDetailView) getView()).hideControls();
				}
				loadPodcast(Playable.createPodcastId(id, type));
			} else {
				if (hasView()) {
					((ProgrammeDetailView) getView()).hideControls();
				}
				loadProgrammeById(Playable.createProgrammeId(id, type), id);
			} 
		}
		else if(state != PlaybackState.IDLE && hasView()) {
			((ProgrammeDetailView) getView()).hideExpired();
		}
		// The playable state, the icon refresh and the stream check run for every event, whether
		// it matched or not.
		if (hasView()) {
			((ProgrammeDetailView) getView()).setPlayableState(state);
		}
		playQueueController.refreshIcon();
		if (hasView()) {
			updateViewState();
		}
	}


	private boolean matchesCurrent(PlayableType type, PlayableId id) {
		// A null playable never matches, so the first state event always triggers a load.
		return playable != null && playable.equals(type, id);
	}


	public void onProgrammeChangedNetworkAllowed() {
		// With network allowed, both the now/next presenter and the progress presenter refresh.
		autoplayController.refresh();
		progressController.onProgrammeChangedNetworkAllowed();
	}

	public void onProgrammeChangedNetworkDisallowed() {
		// Without network, now/next only shows the next item.
		autoplayController.showNext();
		progressController.onProgrammeChangedNetworkDisallowed();
	}


	/**
	 * The expired state is shown only when the item that ended is the current on-demand playable.
	 */
	public void onPlayableEnded(PlayableId id) {
		if(isOnDemandCurrent(id) && hasView()) {
			((ProgrammeDetailView) getView()).showExpired();
		}
	}

	private boolean isOnDemandCurrent(PlayableId id) {
		// Only on-demand items count; a live or podcast playable with the same id returns false.
		return playable != null && playable.equals(PlayableType.ON_DEMAND, id);
	}

	public void onProgressChanged(PlayableId playableId, int progressInMillis, int totalDurationInMillis) {
		// The playableId is not compared; every progress report goes straight to the progress
		// presenter.
		progressController.updateRange(progressInMillis, totalDurationInMillis);
	}

	public void onPlaybackComplete(PlayableId playableId) {
		progressController.onPlaybackComplete(playableId);
	}

	public void onPlayerTick(long currentPosition) {
		progressController.onPlayerTick(currentPosition);
	}

	public void refresh() {
		updateViewState();
	}

	public void onPlayQueueChanged() {
		updateViewState();
	}

	/**
	 * Adapts ProgrammeDetailView to ProgrammeInfoView for NowNextPresenter; summary and broadcast
	 * times are forwarded, and loading and clear do nothing.
	 */
	private static class ProgrammeInfoCallback implements ProgrammeInfoView {

		private final ProgrammeDetailView view;

		public ProgrammeInfoCallback(ProgrammeDetailView view) {
			this.view = view;
		}

		@Override
		public void setDetails(String summary, String details) {
			view.setSummary(summary, details);
		}

		@Override
		public void setTimeRange(Date startTime, Date endTime) {
			view.setBroadcastTimes(startTime, endTime);
		}

		@Override
		public void showLoading() {
			// not used
		}

		@Override
		public void clear() {
			// not used
		}
	}
}
