/*
 * Runs a screen that shows one programme's full track list. It builds a track list controller, a
 * programme info presenter and a share controller, and all three share one wrapped message bus and
 * receive the same programme id. Binding the content view shows the loading state and attaches the
 * child controllers to the list view. Listeners on the track list controller then switch the view
 * to content or to the failed state. Retry returns to loading and reloads both the tracks and the
 * programme info.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.tracks;

import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.share.ShareController;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.TrackMessage;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.EventHandler;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.Refreshable;
import uk.co.quarator.android.iplayerradiov2.ui.messagebus.MessageBinder;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ProgrammePresenter;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.error.FailedToLoadController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.views.alltracks.AllTracksContentView;
import uk.co.quarator.android.iplayerradiov2.ui.views.alltracks.AllTracksListView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.util.PlayMode;

public final class AllTracksController extends BaseViewController {

	private final MessageHandler messageBus;
	private final TrackListController trackListController;
	private final ProgrammePresenter programmeInfoController;
	private final ShareController shareController;

	
	public AllTracksController(Dependencies dependencies, final MessageHandler messageBus2, PlayMode mode, StationId stationId) {
		
		// The bus is wrapped before any child is built, so each child sends through the wrapper
		// and a TrackMessage from any of them reaches the share controller. The handler reads the
		// shareController field when a message arrives, not when the handler is registered.
		this.messageBus = wrapMessageBus(messageBus2);
		final ProgrammeServices programmeServices = dependencies.getModelServices().getProgrammeServices();
		final TaskQueue analyticsMediator = dependencies.getConfigProvider();
		
		// Passing false as showNowPlaying makes every track item this list creates skip the on-air
		// timing branch of updateOnAirStatus.
		trackListController = new TrackListController(dependencies, messageBus, mode, stationId, false);
		// Casts getView() without a check, so it relies on the view still being bound when tracks
		// arrive; the load task's condition requires hasView().
		trackListController.setLoadedListener(new Refreshable() {
			public void refresh() {
				((AllTracksContentView) getView()).showContent();
			}
		});
		
		// Replaces the track list's default no-op error listener, so a failed load shows the retry
		// view instead of staying on loading.
		trackListController.setErrorListener(new EventHandler() {
			@Override
			public void onEvent() {
				((AllTracksContentView) getView()).showFailedToLoad();
			}
		});
		
		this.programmeInfoController = new ProgrammePresenter(programmeServices, analyticsMediator, messageBus);
		this.shareController = new ShareController(dependencies, this.messageBus);
	}
	
	/**
	 * The track list loads at once only if its view is already bound; otherwise it loads on
	 * bindView.
	 */
	public void setProgrammeId(ProgrammeId programmeId) {
		this.trackListController.setProgrammeId(programmeId);
		this.programmeInfoController.setProgramme(programmeId);
		this.shareController.setProgrammeId(programmeId);
	}
	
	@Override
	public void onViewInflated(Object view) {
		bindView((AllTracksContentView) view);
	}

	/**
	 * Registers one handler: a TrackMessage sets the share controller's track, requests sharing,
	 * and returns NULL_RESULT.
	 */
	private MessageHandler wrapMessageBus(MessageHandler msgBus) {
		return MessageBinder.create(msgBus)
						.register(TrackMessage.class, new MessageBinder.Handler2<TrackMessage>() {
							@Override
							public BaseMessage handle(TrackMessage msg) {
								shareController.setTrack(msg.getTrack());
								shareController.onShareTrackRequested();
								return NULL_RESULT;
							}
						});
	}

	public void bindView(final AllTracksContentView view) {
		// Must run first, because every getView() cast below depends on the view being stored by
		// the base class.
		super.onViewInflated(view);
		
		((AllTracksContentView) getView()).showLoading();
		
		AllTracksListView allTracksList = view.getAllTracksListView();
		
		// Both controllers bind to the same list view, one for the rows and one for the programme
		// info.
		trackListController.bindView(allTracksList);
		programmeInfoController.bindView(allTracksList);
		((AllTracksContentView)getView()).setOnRetryClickerListener(new FailedToLoadView.RetryListener() {
			
			@Override
			public void onRetry() {
				((AllTracksContentView)getView()).showLoading();
				trackListController.reloadTracks();
				programmeInfoController.refresh();
			}
		});

		// A new FailedToLoadController is created on each bind, and no field holds it.
		FailedToLoadController failedToLoadViewController = new FailedToLoadController(this.messageBus);
        failedToLoadViewController.bindView(view.getFailedToLoadView());
		shareController.onViewInflated(view);
	}

	@Override
	public void onViewDestroyed() {
		// Children are destroyed after the base class releases this controller's view.
		super.onViewDestroyed();
		trackListController.onViewDestroyed();
		programmeInfoController.onViewDestroyed();
		shareController.onViewDestroyed();
	}

	/**
	 * The category becomes the track list title; TrackListController drops it if no view is bound.
	 */
	public void setFilter(String category) {
		trackListController.setTitle(category);
	}
}
