/*
 * Drives the home-screen station carousel: it binds a HomeStationsView, wires its click, play,
 * visible-change and focus callbacks, and turns user actions into messages handed to the injected
 * MessageHandler. Focusing an item rewrites selectedStation, then either shows the current
 * broadcast for a station, fetched once and cached per station, or, for the local radio page,
 * starts a location lookup that writes the found local station into the last carousel item.
 * Fetches run through the shared task queue or a locator task, each guarded by a check that the
 * view is still bound and the selection has not moved. bindView must run before the view callbacks
 * fire, since they read getView().
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ab;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ValidityCheck;
import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.model.StationType;
import uk.co.quarator.android.iplayerradiov2.model.StationsList;
import uk.co.quarator.android.iplayerradiov2.model.broadcasts.Broadcast;
import uk.co.quarator.android.iplayerradiov2.model.broadcasts.NowNext;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.locator.Locator;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.broadcasts.BroadcastsServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.SeeAllLocalRadioMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.commands.StationMessage;
import uk.co.quarator.android.iplayerradiov2.ui.e.home.HomeStationsView;
import uk.co.quarator.android.iplayerradiov2.ui.e.home.StationListView.StationItemClickListener;
import uk.co.quarator.android.iplayerradiov2.ui.e.home.StationListView.StationPlayClickListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.TapListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.selection.ControllerEventMessage;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.selection.ControllerMessage;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.stations.StationListUtils;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.views.stations.HomeContentViewImpl;
import uk.co.quarator.android.iplayerradiov2.util.Logger;

public final class StationsViewController extends BaseViewController<HomeStationsView> {
	/**
	 * Built over the same stationItems; its selection callback goes through selectStation, it is
	 * destroyed with the view, and onStationFocused keeps its offsets in step with the focused
	 * index.
	 */
	private final StationPresenterList carouselPresenter;
	
	private static final String LOG_TAG = "uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ab.j";
	private final StationsList stationsList;
	/**
	 * Replaced on every focus change with a fresh selection for a station or for the local radio
	 * page; getSelectedIndex treats null as index 0, and setSelectedStation lets a caller seed it
	 * before binding.
	 */
	private StationSelection selectedStation;
	/**
	 * Cleared on every bind so a new view refetches; while an entry exists it is reused without
	 * refetching, even when it holds no current broadcast.
	 */
	private final Map<StationId, NowNext> nowNextByStation = new HashMap<StationId, NowNext>();
	private final StationsServices stationsServices;
	private final BroadcastsServices broadcastsServices;
	private final Dependencies controllerContext;
	private final Availability localRadioChecker;
	/**
	 * Display order of the carousel; the last entry is the local radio slot, whose station id is
	 * overwritten by clearLocalStation and showLocalStation, so the presenter and image provider
	 * see the same mutated items.
	 */
	private final List<StationSelection> stationItems;
	private MessageHandler messageDispatcher;
	private final TaskQueue taskQueue;

    public StationsViewController(List<StationSelection> stationItems, StationsList stationList, 
    		Dependencies controllerContext, MessageHandler messageDispatcher, Availability localRadioChecker) {
    	super(controllerContext);

    	this.stationItems = stationItems;
    	this.stationsList = stationList;
    	this.messageDispatcher = messageDispatcher;
		this.taskQueue = controllerContext.getConfigProvider();
		this.stationsServices = controllerContext.getModelServices().getStationsServices();
    	this.broadcastsServices = controllerContext.getModelServices().getBroadcastsServices();
		this.controllerContext = controllerContext;
		this.carouselPresenter = new StationPresenterList(controllerContext, stationItems);
		this.localRadioChecker = localRadioChecker;
		
		// A presenter selection posts ControllerEventMessage only when selectStation's guard
		// passes, but ShowStationMessage is posted in every case.
		carouselPresenter.setListener(new StationPresenterList.OnItemSelectedListener(){

			@Override
			public void onItemSelected(int index) {
				selectStation(index);
				showMessage(new ShowStationMessage());
			}});
    }

    @Override
    public void onViewInflated(HomeStationsView carouselView) {
        bindView(carouselView);
    }

    /**
     * The parent is bound first so getView() works inside setUpView; clearing the cache forces
     * fresh now/next data for the new view.
     */
    public void bindView(HomeStationsView carouselView) {
        super.onViewInflated(carouselView);
		nowNextByStation.clear();
    	setUpView();
    }
   
    @Override
	public void onViewDestroyed() {
		super.onViewDestroyed();
		// The presenter is torn down after the parent has released the view.
		carouselPresenter.destroy();
	}

    /**
     * On a cache hit the programme view is filled at once; on a miss loadNowNext fetches, and
     * onNowNextLoaded fills the view when the data arrives.
     */
    private void showCurrentBroadcast() {
    	StationId stationId = getCurrentStationId();
    	if (hasNowNext(stationId)) {
    		NowNext nowNext = nowNextByStation.get(stationId);
    		if (nowNext.hasNow()) {
    			showBroadcast(nowNext.getNowUnchecked());
    		} else {
    			showNoProgramme();    			
    		}
    	} else {
    		loadNowNext(stationId);
    	}
    }

	private boolean hasNowNext(final StationId stationId) {
		return (nowNextByStation.containsKey(stationId));
	}

	private void showNoProgramme() {
		getView().getProgrammeView().showEmpty();
	}
    
	public final class StationUnavailableMessage extends BaseMessage {}
	public final class ShowStationMessage extends BaseMessage {}
	public final class ShowSelectedStationMessage extends BaseMessage {}
	
	/**
	 * Enqueued at the front so the focused station's programme is fetched ahead of work already
	 * queued on the shared task queue, such as station images.
	 */
	private void loadNowNext(final StationId stationId) {
		uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<NowNext> nowNextTask = broadcastsServices.createNowNextTask(stationId);
    	nowNextTask.setOnModelLoadedListener(new ModelLoadedListener<NowNext>() {
			@Override
			public void onModelLoaded(NowNext loadedModel) {
				handleNowNext(loadedModel);
			}
			// Forwards to the controller together with the station id captured when the fetch was
			// started, not the one selected when it returns.
			public void handleNowNext(NowNext nowNext) {
				onNowNextLoaded(stationId, nowNext);
			}
		});
    	nowNextTask.setValidityChecker(new ValidityCheck(){
    		@Override
    		public boolean isValid() {
    			// Reports false once the view is gone or focus has moved on, e.g. after swiping
    			// from station A to B before A's data arrives.
    			return (hasView() && (getCurrentStationId() != null) && getCurrentStationId().equals(stationId));
    		}
    	});
    	nowNextTask.enqueueAtFront(taskQueue);
	}
	
	private StationId getCurrentStationId() {
		return selectedStation.getStationId();
	}

	/**
	 * Caches first so refocusing this station later shows the data without another fetch; a result
	 * with no current broadcast shows the empty programme state.
	 */
	private void onNowNextLoaded(final StationId stationId, NowNext nowNext) {
		nowNextByStation.put(stationId, nowNext);
		if (nowNext.hasNow()) {
			showBroadcast(nowNext.getNowUnchecked());
		} else {
			showNoProgramme();
		}
	}
	
    private void showBroadcast(Broadcast broadcast) {
    	getView().getProgrammeView().setProgrammeTitle(broadcast.getDisplayTitle());
    	getView().getProgrammeView().setProgrammeSubTitle(broadcast.getDisplaySubtitle());
        // Progress is given as the broadcast's start and end times in epoch milliseconds.
        getView().getProgrammeView().setProgress(broadcast.getStartDate().getTime(), broadcast.getEndDate().getTime());
        getView().setProgrammeInfoForAccessibility(broadcast.getDisplayTitle());
    }

	private void setUpView() {
		// Images and items are installed before the listeners, and the final onStationFocused call
		// shows the programme or local radio state for the initial selection without waiting for a
		// user action.
		setUpStationImages();
		getView().setCarouselViewLifecycleListener(new StationViewBinder(carouselPresenter));
		getView().setItems(StationListUtils.toStations(stationItems));
		
		getView().setOnStationClickListener(new StationItemClickListener() {
					
			@Override
			public void onStationClicked(int stationIndex) {
				// The last item is the local radio slot: clicking it posts SeeAllLocalRadioMessage
				// instead of selecting, while ShowSelectedStationMessage is posted for every
				// click.
				if (stationIndex == getLastIndex()) {
					showMessage(new SeeAllLocalRadioMessage());
				} else {
					selectStation(stationIndex);
				}
				showMessage(new ShowSelectedStationMessage());
			}	
		});
		
		getView().setOnStationPlayClickListener(new StationPlayClickListener() {
			
			@Override
			public void onStationPlayClicked(int stationIndex) {
				playStation(stationIndex);
			}

									
		});
		
		getView().setVisibleStationChangedListener(new HomeContentViewImpl.VisibleStationListener() {
			
			@Override
			public void onVisibleStationChanged(int index) {
				StationsViewController.this.onVisibleStationChanged(index);
			}
		});
		
		getView().setStationFocusChangedListener(new HomeContentViewImpl.StationFocusListener() {
			
			@Override
			public void onStationFocused(int index) {
				// Focus posts a ControllerMessage for the item, separate from the visible-station
				// callback that drives the programme display.
				StationSelection stationSelection = stationItems.get(index);
				ControllerMessage message = new ControllerMessage(stationSelection);
				showMessage(message);
			}
		});
		
		// getSelectedIndex can itself switch selectedStation to the local radio page when the
		// selected station is a local one missing from the items.
		int currentStation = getSelectedIndex();
		getView().setSelected(currentStation);
		getView().setSeeAllLocalRadioClickedListener(new Reloadable() {
			@Override
			public void reload() {
				showMessage(new SeeAllLocalRadioMessage());
			}
		});
		onStationFocused(currentStation);
	}

	private void showMessage(BaseMessage message) {
		messageDispatcher.handle(message);
	}

	/**
	 * The guard passes for a real station or for the local radio slot once a lookup has filled its
	 * id. When that station is not already playing live, StationMessage and then
	 * StationUnavailableMessage are posted; ControllerEventMessage follows whenever the guard
	 * passes.
	 */
	private void playStation(int stationIndex) {
		StationSelection stationSelection = stationItems.get(stationIndex);
		if (stationSelection.isStation() || !stationSelection.getStationId().isEmpty()) {
			if (!isStationPlaying(stationIndex)) {
				showMessage(new StationMessage(stationSelection.getStationId()));
				showMessage(new StationUnavailableMessage());
			}
			showMessage(new ControllerEventMessage(stationSelection));
		}
	}
	
	/**
	 * Uses the same guard as playStation, so an unfilled local radio slot posts nothing.
	 */
	private void selectStation(int index) {
		StationSelection stationSelection = stationItems.get(index);
		if (stationSelection.isStation() || !stationSelection.getStationId().isEmpty()) {
			showMessage(new ControllerEventMessage(stationSelection));
		}
	}

	/**
	 * A local page maps to the first selected item, a station to its position in the list; null or
	 * any other selection falls back to index 0.
	 */
	private int getSelectedIndex() {
		if (selectedStation != null) {
			if (selectedStation.isLocalRadioPage()) {
				return selectedStationIsLocalRadioIndex();
			} else if (selectedStation.isStation()) {
				return indexOfStation(selectedStation.getStationId());
			}	
		}
		
		return 0;
	}
	
	/**
	 * A null or empty id selects the first item.
	 */
	private int indexOfStation(StationId stationId) {
		if (stationId == null || stationId.isEmpty()) {
			return 0;
		}
		
		int index = StationListUtils.indexOfStation(stationId, stationItems);
		
		if (index != -1) {
			return index;
		} else {
			// A station absent from the items but known as Local type moves the selection to the
			// local radio page; with five items this returns index 4. Unknown stations are logged
			// and fall through to 0.
			try {
				Station station = stationsList.getStation(selectedStation.getStationId());
				
				if (station.getStationType() == StationType.Local) {
					selectedStation = StationSelection.forLocalRadioPage();
					return getLastIndex();
				}
			} catch (StationsList.StationNotFoundException e) {
				Logger.warn(LOG_TAG, "couldn't find selected station: " + stationId.stringValue());
			}
		}
		
		// couldn't find a matching station - select first
		return 0;
	}

	/**
	 * Maps the not-found result -1 to the first item.
	 */
	private int selectedStationIsLocalRadioIndex() {
		int selectedIndex = StationListUtils.indexOfFirstSelected(stationItems);
		if (selectedIndex != -1) {
			return selectedIndex;
		}
		return 0;
	}
	
	/**
	 * Both accessibility strings are blanked first; the station path then sets the station title,
	 * the programme text is set when a broadcast is shown, and the local radio path sets neither.
	 */
	private void onVisibleStationChanged(int index) {
		if (!hasView()) {
			return;
		}
		
		getView().setStationInfoForAccessibility("");
		getView().setProgrammeInfoForAccessibility("");
		onStationFocused(index);
	}

	/**
	 * Stores a new selection object rather than the list entry, and updates carousel offsets on
	 * both branches.
	 */
	private void onStationFocused(int index) {
		StationSelection stationSelection = stationItems.get(index);
		if (stationSelection.isLocalRadioPage()) {
			selectedStation = StationSelection.forLocalRadioPage();
			showLocalRadioState();
		} else {
			selectedStation = StationSelection.forStation(stationSelection.getStationId());
			updateProgrammeInfo(index);
		}
		
		carouselPresenter.updateCarouselOffsets(index);
	}

	/**
	 * Resets first (to the loading state) because showCurrentBroadcast may fill the view at once
	 * from the cache or only later when the fetch returns.
	 */
	private void updateProgrammeInfo(int index) {
		// Resets first (to the loading state) because showCurrentBroadcast may fill the view at
		// once from the cache or only later when the fetch returns.
		getView().getProgrammeView().showLoading();
		showCurrentBroadcast();
		
		// A station missing from stationsList leaves the title empty instead of failing; the local
		// dial is hidden because a regular station is now in front.
		if (hasView()) {
			StationSelection stationSelection = stationItems.get(index);
			String shortTitle = "";
			try {
				shortTitle = stationsList.getStation(stationSelection.getStationId()).getShortTitle();
			} catch (StationsList.StationNotFoundException e) {
				e.printStackTrace();
			}
			getView().setStationInfoForAccessibility(shortTitle);
			HomeStationsView view = getView();
			view.getProgrammeView().setStationTitle(shortTitle);
			view.hideLocalRadioDial();
		}
	}
	
	/**
	 * True only when playback is running, the current item is live and its station id equals this
	 * item's id; a null item counts as not playing.
	 */
	private boolean isStationPlaying(final int stationIndex) {
		StationSelection stationSelection = stationItems.get(stationIndex);
		Playable playable = controllerContext.getPlaybackStateService().getCurrentPlayingItem();
		return controllerContext.getPlaybackStateService().isPlaying() && playable != null && playable.isLive() && playable.getStationId().equals(stationSelection.getStationId());
	}

	/**
	 * The dial is shown on both branches; the lookup branch first runs loadLocation, then empties
	 * the slot and shows the finding state.
	 */
	private void showLocalRadioState() {
		getView().showLocalRadioDial();
		
		if (localRadioChecker.isAvailable()) {
			getView().showError();
		} else {
			loadLocation();
			clearLocalStation();
			getView().showLocalRadioFinding();
		}
	}

	/**
	 * Resets the local radio slot to StationId.NULL so the station from an earlier lookup is not
	 * kept while a new lookup runs.
	 */
	private void clearLocalStation() {
		int lastIndex = getLastIndex();
		StationSelection stationSelection = stationItems.get(lastIndex);
		stationSelection.setStationId(StationId.NULL);
		getView().resetLocalRadio();
	}
	
	/**
	 * The doWhile condition ties the task to a bound view with the local radio page still
	 * selected; a task exception, or a located station unknown to stationsList, ends in
	 * showLocationError.
	 */
	private void loadLocation() {
		ServiceTask<Locator> task = controllerContext.getLocatorTask();	
		
		task.whenFinished(new ServiceTask.WhenFinished<Locator>() {
			@Override
			public void whenFinished(Locator locator) {
				onLocatorFound(locator);
			}

			public void onLocatorFound(Locator locator) {
				try {
					onLocatorResolved(locator);
				} catch (StationsList.StationNotFoundException e) {
					showLocationError();
				}
			}});
		task.doWhile(new ServiceTask.Condition() {
			@Override
			public boolean isTrue() {
				return (hasView() && selectedStation.isLocalRadioPage());
			}
		});
		task.onException(new ServiceTask.OnException() {
			@Override
			public void onException(Exception e) {
				showLocationError();
			}});
		task.start();
	}
	
	/**
	 * Throws when the located id is not in stationsList; a known station that is not Local type is
	 * also shown as a location error.
	 */
	private void onLocatorResolved(final Locator locator) throws StationsList.StationNotFoundException {
		if (stationsList.getStation(locator.getStationId()).getStationType() == StationType.Local) {
			showLocalStation(locator);
		} else {
			showLocationError();
		}
	}

	/**
	 * A locator without a station id shows the error state; otherwise the id is written into the
	 * last item, so later play and select guards pass for that slot, and tapping the found station
	 * plays it.
	 */
	private void showLocalStation(Locator locator) {
		if (locator.hasStationId()) {
			Station station;
			try {
				station = stationsList.getStation(locator.getStationId());
				
				StationSelection stationSelection = stationItems.get(getLastIndex());
				stationSelection.setStationId(station.getId());
				
				getView().showLocalRadioFound(station.getShortTitle());
				getView().setLocalRadioPlayClickListener(new TapListener() {
					
					@Override
					public void onTap() {
						playStation(getLastIndex());
					}
				});
			} catch (StationsList.StationNotFoundException e) {
				Logger.warn(LOG_TAG, "Station not found in stations list");
			}
		} else {
			showLocationError();			
		}
	}
	
	/**
	 * Index of the local radio slot; an empty item list gives -1.
	 */
	private int getLastIndex() {
		return stationItems.size() - 1;
	}

	private void showLocationError() {
		getView().showEmpty();
	}
	
	private void setUpStationImages() {
		final ImageListener listener = new ImageListener();
		StationImageProvider stationImageProvider = new StationImageProvider(listener, stationItems, stationsServices, taskQueue);
		getView().setStationImageProvider(stationImageProvider);
	}
	
	/**
	 * Image updates that arrive after the view is unbound are ignored.
	 */
	private class ImageListener implements StationImageProvider.ImageUpdateListener {

		@Override
		public void onImageUpdated() {
			if (hasView()) {
				getView().clearStations();
			}
		}
	}

	/**
	 * Read by getSelectedIndex on the next bind to decide which carousel item starts selected.
	 */
	public void setSelectedStation(StationSelection selectedStation) {
		this.selectedStation = selectedStation;
	}
	
	public StationSelection getSelectedStation() {
		return selectedStation;
	}
}
