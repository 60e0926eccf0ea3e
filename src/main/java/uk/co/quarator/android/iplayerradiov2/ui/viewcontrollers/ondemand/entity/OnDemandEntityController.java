/*
 * Runs the on-demand programme page. The constructor builds a loader whose model listeners fill
 * the header, downloads, favourite and share parts. It groups that loader with the list
 * controllers and the track list, so their state is saved, restored and destroyed together. A
 * programme is chosen either directly through showProgramme, or through setEpisodesTlec, which
 * fetches the first episode of a tlec and then shows it. loadProgramme sets the id on the loader
 * and the share controller, adds a playback presenter and, while a view is bound, passes the id to
 * each list and to the track list.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ondemand.entity;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadEvent;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadQueueItem;
import uk.co.quarator.android.iplayerradiov2.id.downloadcontrol.DownloadQueue;
import uk.co.quarator.android.iplayerradiov2.listchanges.ListChange;
import uk.co.quarator.android.iplayerradiov2.listoperations.ListOperation;
import uk.co.quarator.android.iplayerradiov2.mediaselection.BitrateProvider;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.model.tracklist.Track;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.share.ShareController;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeDetailMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.RetryMsg;
import uk.co.quarator.android.iplayerradiov2.ui.messagebus.MessageBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.ondemand.OnDemandEntityFragment;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.error.FailedToLoadController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programmedetails.ModelViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.details.FavouriteButtonPresenter;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.details.ProgrammeDownloadBinder;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.details.ProgrammeImageLoader;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.details.ProgrammePlaybackPresenter;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.details.ProgrammeShareBinder;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying.ProgrammeLoader;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programmes.ProgrammeListController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programmes.SeriesEpisodesSync;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.tracks.TrackListController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerGroup;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.programme.page.ProgrammePageErrorView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.util.PlayMode;

public final class OnDemandEntityController extends BaseViewController {

	/**
	 * Snapshot returned by getState. It holds the grouped controllers' states and both ids, which
	 * restoreState puts back.
	 */
	private static class SavedState {

		Object pageState;
		ProgrammeId programmeId;
		TlecId tlecId;

		public SavedState(final OnDemandEntityController controller) {

			pageState = controller.pageState.getStates();
			programmeId = controller.programmeId;
			tlecId = controller.tlecId;
		}
	}

	private final MessageHandler messageBus;
	/**
	 * Replaced by the constructor argument. The same list is used for grouping and for passing
	 * programme ids on.
	 */
	private List<ProgrammeListController> listeners = new ArrayList<ProgrammeListController>();

	private ModelViewController<Programme, ProgrammeId> programmeLoader;
	private ControllerGroup pageState;

	private SeriesEpisodesSync episodesController;

	private ProgrammeId programmeId;
	/**
	 * Uses TlecId.NULL for "none", so bindView can tell with equals whether an episodes lookup is
	 * pending.
	 */
	private TlecId tlecId = TlecId.NULL;

	private ProgrammePlaybackPresenter playbackPresenter;

	private final ModelViewController.ModelListener<Programme> programmeListener;

	private Dependencies viewContext;

	private final ProgrammeShareBinder shareBinder;
	private final ProgrammeDownloadBinder downloadBinder;
	private final FavouriteButtonPresenter favouriteButtonPresenter;

	private TrackListController trackListController;

	private ShareController shareController;

	public OnDemandEntityController(final Dependencies dependencies, final MessageHandler messageBus, final BitrateProvider bitrateProvider, final ModelViewController.ModelListener<Programme> programmeListener,
			final List<ProgrammeListController> listeners, final DownloadQueue downloadQueue) {

		super(dependencies);

		viewContext = dependencies;

		// Wraps the bus so that ProgrammeDetailMessage is handled here. The wrapped handler is
		// what the retry path and the error controller post to, while the binders and presenters
		// get the unwrapped bus.
		this.messageBus = bindMessages(messageBus);
		this.programmeListener = programmeListener;

		shareBinder = new ProgrammeShareBinder(dependencies, messageBus);
		downloadBinder = new ProgrammeDownloadBinder(dependencies, messageBus, bitrateProvider);
		favouriteButtonPresenter = new FavouriteButtonPresenter(dependencies, messageBus);

		this.listeners = listeners;
		trackListController = new TrackListController(dependencies, messageBus, PlayMode.ONDEMAND, StationId.NULL);
		shareController = new ShareController(dependencies, messageBus);

		// setUpLoader reads the binders, the favourite presenter and programmeListener, so it must
		// come after they are assigned.
		setUpLoader(dependencies);

		episodesController = new SeriesEpisodesSync();

		final ControllerGroup.ControllerGroupBuilder builder = new ControllerGroup.ControllerGroupBuilder();

		builder.addController(programmeLoader);

		// Each list controller joins the group. EPISODES and SERIES lists are also bound into the
		// episodes sync, and lists in other modes only join the group.
		for (int i = 0; i < listeners.size(); ++i) {
			final ProgrammeListController listController = listeners.get(i);

			builder.addController(listController);

			switch (listController.getMode()) {
			case EPISODES:
				episodesController.bindEpisodesList(listController);
				break;
			case SERIES:
				episodesController.bindSeriesList(listController);
				break;
			default:
			}
		}

		// The group order is the loader, then the lists in the given order, then the track list.
		// restoreStates receives the saved states in the form getStates produced them.
		builder.addController(trackListController);

		pageState = builder.build();
	}

	@SuppressWarnings("unchecked")
	private void setUpLoader(final Dependencies dependencies) {
		// loaderListener is a field initialiser, so it is already set when the constructor reaches
		// this call.
		programmeLoader = new ModelViewController<Programme, ProgrammeId>(new ProgrammeLoader(dependencies), loaderListener);

		programmeLoader.addModelListener(programmeListener);
		programmeLoader.addModelListener(new ProgrammeImageLoader(dependencies));
		programmeLoader.addModelListener(downloadBinder);

		// the favourite button is only bound when favourites are enabled
		if (dependencies.getNavigationTarget().isMyRadioEnabled()) {
			programmeLoader.addModelListener(favouriteButtonPresenter);
		}

		programmeLoader.addModelListener(shareBinder);
	}

	private MessageHandler bindMessages(final MessageHandler messageBus) {
		// The handler shares whichever programme id applyProgrammeId last gave shareController.
		return MessageBinder.create(messageBus).register(ProgrammeDetailMessage.class, new MessageBinder.Handler2<ProgrammeDetailMessage>() {

			@Override
			public BaseMessage handle(final ProgrammeDetailMessage message) {
				shareController.onShareProgrammeRequested();
				return NULL_RESULT;
			}

		});
	}

	public void bindView(final ProgrammePageErrorView view) {
		super.onViewInflated(view);

		// The loader draws into the page's header cell, and the error view is hidden before any
		// pending load is resumed.
		programmeLoader.attachView(view.getHeroCellView());

		final FailedToLoadController loadFailureController = new FailedToLoadController(messageBus);
		loadFailureController.bindView(view.getFailedToLoadView());
		((ProgrammePageErrorView) getView()).hideProgrammeError();
		((ProgrammePageErrorView) getView()).setOnRetryClickerListener(new FailedToLoadView.RetryListener() {

			@Override
			public void onRetry() {
				retryLoad();
			}

		});
		// A programme id takes priority and is passed on to the lists again. Only when there is
		// none does a stored tlec start the episodes lookup that setEpisodesTlec could not run
		// while no view existed.
		if (programmeId != null) {
			updateLoadedProgramme();
		} else if (!TlecId.NULL.equals(tlecId)) {
			loadMoreEpisodes(tlecId);
		}

		shareController.onViewInflated(view);
		trackListController.bindView(((ProgrammePageErrorView) getView()).getTrackListView());

	}

	/**
	 * With a programme id, the loader is reset before the id is applied again. Otherwise the tlec
	 * lookup repeats. Other bus listeners are then sent a RetryMsg.
	 */
	private void retryLoad() {
		((ProgrammePageErrorView) getView()).hideProgrammeError();
		if (programmeId != null) {
			programmeLoader.reset();
			loadProgramme(programmeId);
		} else {
			loadMoreEpisodes(tlecId);
		}
		messageBus.handle(new RetryMsg());

		final FailedToLoadController loadFailureController = new FailedToLoadController(messageBus);
	}

	@Override
	public void onViewInflated(final Object view) {
		bindView((ProgrammePageErrorView) view);
	}

	private void updateLoadedProgramme() {
		for (final ProgrammeListController listController : listeners) {
			listController.setProgrammeId(programmeId);
		}

		trackListController.setProgrammeId(programmeId);
	}

	public void showProgramme(final ProgrammeId id) {
		loadProgramme(id);
	}

	public void setEpisodesTlec(final TlecId id) {
		// A null id is stored as TlecId.NULL, but the lookup receives the id exactly as passed,
		// null included.
		if (id != null) {
			tlecId = id;
		} else {
			tlecId = TlecId.NULL;
		}

		// Without a view, the id is only stored, and bindView starts the lookup later.
		if (hasView()) {
			loadMoreEpisodes(id);
		}
	}

	private void loadMoreEpisodes(final TlecId id) {
		// Asks for page 1 of more episodes. Only the first programme on that page is shown, and an
		// empty page leaves the page unchanged.
		final ServiceTask<Page<Programme>> task = viewContext.getModelServices().getProgrammeServices().createMoreEpisodesTask(id, 1, viewContext.getConfigProvider());
		task.whenFinished(new ServiceTask.WhenFinished() {

			@Override
			public void whenFinished(final Object result) {
				handlePage((Page) result);
			}

			public void handlePage(final Page<Programme> page) {
				if (page.size() > 0) {
					final Programme programme = page.get(0);
					showProgramme(programme.getId());
				}
			}

		});

		// The condition reports false once the view is gone.
		task.doWhile(new ServiceTask.Condition() {

			@Override
			public boolean isTrue() {
				return hasView();
			}

		});

		// A failure shows the programme error view, whose retry runs retryLoad.
		task.onException(new ServiceTask.OnException() {

			@Override
			public void onException(final Exception e) {
				((ProgrammePageErrorView) getView()).showProgrammeError();
			}

		});

		task.start();
	}

	private void loadProgramme(final ProgrammeId id) {
		programmeId = id;
		applyProgrammeId(id);
		// Each load creates its own playback presenter and adds it to the loader's listeners.
		playbackPresenter = new ProgrammePlaybackPresenter(viewContext, id, messageBus);
		programmeLoader.addModelListener(playbackPresenter);

		// The page is hidden and then shown in one step; both calls do nothing without a view.
		hideContent();

		showContent();

		// Without a view, bindView passes the id on later through updateLoadedProgramme.
		if (hasView()) {
			updateLoadedProgramme();
		}
	}

	private void applyProgrammeId(final ProgrammeId id) {
		programmeLoader.setModelId(id);

		shareController.setProgrammeId(id);
	}

	private void showContent() {
		if (hasView()) {
			((ProgrammePageErrorView) getView()).showProgrammePage();

		}

	}

	private void hideContent() {
		if (hasView()) {
			((ProgrammePageErrorView) getView()).hideProgrammePage();

		}

	}

	/**
	 * A field initialiser, so it exists before setUpLoader hands it to the loader. Errors that
	 * arrive while no view is bound are not shown.
	 */
	private final ModelViewController.ModelIdErrorListener<ProgrammeId> loaderListener = new ModelViewController.ModelIdErrorListener<ProgrammeId>() {

		@Override
		public void onError(final ProgrammeId id, final Exception e) {
			if (hasView()) {

				((ProgrammePageErrorView) getView()).showProgrammeError();
			}
		}

	};

	/**
	 * Before a programme is loaded or restored, playbackPresenter is null and this does nothing.
	 */
	public void stopHero() {
		// Shares refreshView with resumeHero, so stopping and resuming the header both redraw it
		// from the presenter.
		if (playbackPresenter != null) {
			playbackPresenter.refreshView();
		}
	}

	@Override
	public void restoreState(final Object state) {
		super.restoreState(state);

		// A null state restores nothing and leaves playbackPresenter null. Otherwise the restored
		// ids let the next bindView resume either the programme or the tlec lookup, and a
		// presenter is rebuilt for the restored programmeId.
		if (state != null) {
			final SavedState savedState = (SavedState) state;

			pageState.restoreStates(savedState.pageState);
			tlecId = savedState.tlecId;
			programmeId = savedState.programmeId;

			playbackPresenter = new ProgrammePlaybackPresenter(viewContext, programmeId, messageBus);
			programmeLoader.addModelListener(playbackPresenter);
		}
	}

	@Override
	public Object getState() {
		return new SavedState(this);
	}

	public void updateTrackList(final String tracksJson) {
		// The string is handed to the track list's setTitle unchanged.
		trackListController.setTitle(tracksJson);
	}

	public void resumeHero() {
		if (playbackPresenter != null) {
			playbackPresenter.refreshView();
		}
	}

	@Override
	public void onViewDestroyed() {
		// The episodes sync is torn down first, then every grouped controller and the share
		// controller.
		super.onViewDestroyed();

		episodesController.onViewDestroyed();
		pageState.destroyAll();
		shareController.onViewDestroyed();
	}

	public void onFollowChanged(final TlecId tlecId, final ListChange change) {
		favouriteButtonPresenter.onFollowChanged(tlecId, change);
	}

	public void onFavouriteChanged(final ProgrammeId programmeId, final ListOperation operation) {

		favouriteButtonPresenter.onFavouriteChanged(programmeId, operation);
	}

	public void onDownloadStarted(final String downloadId) {
		downloadBinder.onDownloadStarted(downloadId);
	}

	public void onDownloadCompleted(final String downloadId) {
		downloadBinder.onDownloadCompleted(downloadId);
	}

	public void onDownloadUpdated(final String downloadId, final DownloadEvent event) {
		downloadBinder.onDownloadStateChanged(downloadId, event);
	}

	public void onDownloadStopped(final String data) {
		downloadBinder.onDownloadStopped(data);
	}

	public void onDownloadProgressChanged(final DownloadQueueItem item, final float completionPercentage) {
		downloadBinder.updateDownloadProgress(item, completionPercentage);
	}

	public void onDownloadAdded(final String data) {
		downloadBinder.onDownloadAdded(data);
	}

	public void onDownloadDeleted(final String data) {
		downloadBinder.onDownloadDeleted(data);
	}

	public static OnDemandEntityController create(final Dependencies dependencies, final OnDemandEntityFragment onDemandEntityFragment, final BitrateProvider bitrateProvider,
			final ModelViewController.ModelListener<Programme> programmeListener, final List<ProgrammeListController> listControllers, final DownloadQueue queue) {
		// The fragment is passed as the message handler, which the constructor wraps with
		// bindMessages.
		return new OnDemandEntityController(dependencies, onDemandEntityFragment, bitrateProvider, programmeListener, listControllers, queue);
	}

	public static OnDemandEntityController createInstance(final Dependencies dependencies, final OnDemandEntityFragment onDemandEntityFragment, final BitrateProvider bitrateProvider,
			final ModelViewController.ModelListener<Programme> programmeListener, final List<ProgrammeListController> listControllers, final DownloadQueue queue) {
		// Builds exactly the same controller as create.
		return new OnDemandEntityController(dependencies, onDemandEntityFragment, bitrateProvider, programmeListener, listControllers, queue);
	}

	public void shareTrack(final Track track) {
		// The track is set before the request, so the share uses it.
		shareController.setTrack(track);
		shareController.onShareTrackRequested();
	}

	public void onPauseView() {

		// Only the favourite presenter is refreshed when the view pauses.
		favouriteButtonPresenter.refresh();
	}

}
