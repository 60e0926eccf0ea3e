/*
 * Runs the navigation drawer of a NavigationBarView. It binds click, category and search
 * listeners, loads categories and the station list, hands the stations to a nested
 * StationListPresenter and turns drawer actions into messages. Categories, stations, the selected
 * category and the navigation page live on the presenter, so a newly bound view gets them without
 * reloading. getState and restoreState carry them, plus whether the drawer is open, across
 * recreation. Two MessageBinder wrappers handle station detail requests: this presenter's
 * messenger closes the drawer before passing one on, and the picker's messenger holds one back
 * until the station picker is clicked while a view is bound.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.alarm.AlarmController;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ValidityCheck;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.CategorySelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.DownloadsSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ClockInterstitialClickedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.FavouritesSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.HomeSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.FeaturedHighlightsSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.LogoutMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.MyRadioSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.OpenAboutMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.OpenSettingsMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.StationDetailMessage;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.NavigationBarView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.categories.CategorySelectedListener;
import uk.co.quarator.android.iplayerradiov2.ui.messagebus.MessageBinder;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.stationpicker.StationListPresenter;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.FeatureSwitches;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Section;
import uk.co.quarator.android.iplayerradiov2.util.Logger;
import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.model.StationType;
import uk.co.quarator.android.iplayerradiov2.model.StationsList;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.categories.Categories;
import uk.co.quarator.android.iplayerradiov2.modelServices.categories.CategoriesServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.mylocalstations.MyLocalStationService;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsServices;
import uk.co.quarator.android.iplayerradiov2.playback.service.AutoStopService;

public final class RadioHomePresenter extends BaseViewController{

	private static final String TAG = "c";

	private final CategoriesServices categoriesServices;
	private final StationsServices stationsServices;
	private final MyLocalStationService myLocalStationService;
	/**
	 * The wrapping messenger from createMessenger; every message this presenter dispatches goes
	 * through it.
	 */
	private MessageHandler messenger;
	private Categories categories;
	private String selectedCategoryId;
	private List<Station> stations;
	private final TaskQueue context;
	private final StationListPresenter stationPickerPresenter;
	private Section navigationPage;
	private final FeatureSwitches featureSwitches;
	private final AutoStopService autoStopService;
	private final AlarmController playerState;
	/**
	 * One listener instance, set on each view that gets bound.
	 */
	private final NavigationBarView.NavigationListener navigationListener = new NavigationHandler();
	/**
	 * Set by restoreState when the drawer should be open but could not be opened then; bindView
	 * consumes it.
	 */
	private boolean pendingPlay = false;

	public RadioHomePresenter(Dependencies dependencies, MessageHandler messenger){
		super(dependencies);

		// Wrapping the messenger means every StationDetailMessage sent from this presenter first
		// closes the drawer, if there is a view, before passing the message on.
		this.messenger = createMessenger(messenger);
       
		this.context = dependencies.getConfigProvider();
		this.categoriesServices = dependencies.getModelServices().getCategoriesServices();
		this.stationsServices = dependencies.getModelServices().getStationsServices();
		this.myLocalStationService = dependencies.getMyLocalStationService();
		// Wraps the raw messenger, not the drawer-closing one, and is handed only to the station
		// picker.
		MessageBinder stationPickerMessenger = MessageBinder.create(messenger);

		// With a view, station detail requests are held back until the station picker is clicked
		stationPickerMessenger.register(StationDetailMessage.class, new MessageBinder.Handler2<StationDetailMessage>(){

			@Override
			public BaseMessage handle(final StationDetailMessage message) {
				if(hasView()) {
					((NavigationBarView) getView()).setStationPickerListener(new NavigationBarView.StationPickerListener() {

						@Override
						public void onStationPickerClicked() {
							// Refers to the constructor's messenger parameter, so a held message
							// is sent on without passing through createMessenger's wrapper.
							messenger.handle(message);
						}
					});
					// Returns NULL_RESULT in place of the message, which now waits on the picker
					// listener; without a view the message is returned unchanged.
					return NULL_RESULT;
				}
				return message;
			}
		});

		this.stationPickerPresenter = new StationListPresenter(dependencies, stationPickerMessenger);
		this.featureSwitches = dependencies.getNavigationTarget();
		this.autoStopService = dependencies.getAutoStopService();
		this.playerState = dependencies.getAlarmService();
	}

	public void reloadStations(){
		loadStations();
	}

	/**
	 * Intercepts only StationDetailMessage and always returns it, after closing the drawer with
	 * animation when a view is bound.
	 */
	private MessageHandler createMessenger(MessageHandler messenger) {
		MessageBinder binder = MessageBinder.create(messenger);
		binder.register(StationDetailMessage.class, new MessageBinder.Handler2<StationDetailMessage>() {
			@Override
			public BaseMessage handle(StationDetailMessage message) {
				if(hasView()){
					((NavigationBarView) getView()).closeDrawer(true);
				}
				return message;
			}

		});
		return binder;
	}

	/**
	 * Stores the result in the categories field so later views reuse it. The validity check
	 * depends only on a bound view, and while the field stays null, bindView or
	 * loadCategoriesIfMissing loads again.
	 */
	private void loadCategories(){
		uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<Categories> categoriesTask = categoriesServices.createCategoriesTask();
		categoriesTask.setOnModelLoadedListener(new ModelLoadedListener() {
			@Override
			public void onModelLoaded(Object model) {
				loaded((Categories) model);
			}

			public void loaded(Categories categories) {
				RadioHomePresenter.this.categories = categories;
				((NavigationBarView) RadioHomePresenter.this.getView()).setCategories(categories);
			}
		});
		categoriesTask.setValidityChecker(new ValidityCheck() {
			@Override
			public boolean isValid() {
				return hasView();
			}
		});
		categoriesTask.enqueue(context);
	}

	private void loadStations(){
		ServiceTask<StationsList> stationsTask = stationsServices.createStationsTask(context);
		stationsTask.whenFinished(new ServiceTask.WhenFinished() {
			@Override
			public void whenFinished(Object model) {
				loaded((StationsList) model);
			}

			public void loaded(StationsList stationsList) {
				onStationsLoaded(stationsList);
			}
		});
		// Failures are only logged; stations stays null, so the next show or bindView starts
		// another load.
		stationsTask.onException(new ServiceTask.OnException() {
			@Override
			public void onException(Exception e) {
				Logger.warn(TAG, "Exception fetching stations list", e);
			}
		});
		stationsTask.doWhile(new ServiceTask.Condition() {
			@Override
			public boolean isTrue() {
				return hasView();
			}
		});
		stationsTask.start();
	}

	private void onStationsLoaded(StationsList stationsList){
		// Non-local stations come first, then the user's local stations in the order the local
		// station service holds them; ids missing from the feed are skipped. For example, a feed
		// of national A plus locals L1 and L2, with one saved local id L2, gives [A, L2].
		ArrayList<Station> allStations = excludeLocalStations(stationsList);
		int myLocalStationsCount = myLocalStationService.getCount();
		for(int i=0; i<myLocalStationsCount; i++){
			try{
				allStations.add(stationsList.getStation(myLocalStationService.getStationId(i)));
			}catch (StationsList.StationNotFoundException e){
				continue;
			}
		}
		this.stations = allStations;
		updateStationPicker();
	}

	private ArrayList<Station> excludeLocalStations(StationsList stationsList){
		ArrayList<Station> allStations = new ArrayList<Station>();
		for(Station station : stationsList){
			if(station.getStationType() != StationType.Local){
				allStations.add(station);
			}		
		}
		return allStations;
	}


	@Override
	public void onViewInflated(Object view) {
		bindView((NavigationBarView) view);
	}

	public void bindView(NavigationBarView navigationBar) {
		super.onViewInflated(navigationBar);
		navigationBar.setNavigationBarListener(navigationListener);
		navigationBar.setFeatureSwitches(featureSwitches);
		
		// With pendingPlay set and a collapsed view, the drawer opens without animation and the
		// flag clears. Otherwise an expanded view is closed without animation, and pendingPlay
		// stays as it was.
		if(pendingPlay && !navigationBar.isExpanded()){
			navigationBar.openDrawer(false);
			pendingPlay = false;
		} else if(navigationBar.isExpanded()){
			((NavigationBarView) getView()).closeDrawer(false);
		}

		if(navigationPage != null){
			navigationBar.setNavigationPage(navigationPage);
		}

		bindCategorySelection();
		bindSearchListener();

		// Cached categories and stations are pushed to the new view; only missing ones are loaded.
		if(categories == null){
			loadCategories();
		} else {
			navigationBar.setCategories(categories);
		}

		if(stations == null){
			loadStations();
		} else {
			updateStationPicker();
		}

		if(selectedCategoryId != null){
			navigationBar.setSelectedCategoryId(selectedCategoryId);
		}

		updatePlaybackControls();
	}

	private void updateStationPicker() {
		// Stations reach the picker even without a view; the picker view is bound and shown only
		// when one exists.
		stationPickerPresenter.setStations(stations);
		if(hasView()){
			NavigationBarView navigationBar = (NavigationBarView) getView();
			stationPickerPresenter.bindView(navigationBar.getStationPickerView());		
			navigationBar.showStationPicker();
		}
	}

	private void bindCategorySelection() {
		((NavigationBarView) getView()).setCategorySelectedListener(new CategorySelectedListener() {
			@Override
			public void onCategorySelected(String categoryId, String categoryTitle) {
				RadioHomePresenter.this.onCategorySelected(categoryId,categoryTitle);
			}
		});
	}

	private void onCategorySelected(String categoryId, String categoryTitle) {
		dispatch(new CategorySelectedMsg(categoryId, categoryTitle));
	}

	private void dispatch(BaseMessage message) {
		messenger.handle(message);
	}

	private void bindSearchListener() {
		((NavigationBarView) getView()).setSearchClickedListener(new NavigationBarView.SearchClickListener() {

			@Override
			public void onSearchClicked() {
				messenger.handle(new OpenAboutMessage());
			}
		});
	}

	/**
	 * With a bound view, this opens the drawer with animation and refreshes the picker. It then
	 * starts loads for whatever is still missing, whether or not a view is bound.
	 */
	public void show() {
		if(hasView()){
			NavigationBarView navigationBar = (NavigationBarView) getView();
			navigationBar.openDrawer(true);
			stationPickerPresenter.refresh();
		}
		loadCategoriesIfMissing();
		loadStationsIfMissing();
	}

	/**
	 * Hiding the presenter closes the drawer with its animation; bindView closes it at once.
	 */
	public void hide() {
		if(hasView()){
			NavigationBarView view = (NavigationBarView) getView();
			view.closeDrawer(true);
		}
	}

	/**
	 * True only while a view is bound and its drawer is expanded; getState saves this as
	 * isPlaying.
	 */
	public boolean isInteractive() {
		return hasView() && ((NavigationBarView) getView()).isExpanded();
	}

	/**
	 * Each drawer item dispatches one new message through the wrapping messenger, which changes
	 * none of these since it only intercepts StationDetailMessage.
	 */
	private class NavigationHandler implements NavigationBarView.NavigationListener{

		@Override
		public void onHomeClicked() {
			dispatch(new HomeSelectedMsg());
		}

		@Override
		public void onLiveClicked() {
			dispatch(new MyRadioSelectedMsg());
		}

		@Override
		public void onScheduleClicked() {
			dispatch(new FeaturedHighlightsSelectedMsg());
		}

		@Override
		public void onCategoriesClicked() {
			dispatch(new OpenSettingsMessage());
		}

		@Override
		public void onFavouritesClicked() {
			dispatch(new FavouritesSelectedMsg());			
		}

		@Override
		public void onAlarmClicked() {
			dispatch(new DownloadsSelectedMsg());
		}

		@Override
		public void onSettingsClicked() {
			dispatch(new ClockInterstitialClickedMsg());
		}

		@Override
		public void onAboutClicked() {
			dispatch(new LogoutMessage());
		}
	}

	/**
	 * Holds references to the loaded categories and stations, so a restored presenter skips
	 * reloading them.
	 */
	private static class SavedState{
		boolean isPlaying;
		String categoryId;
		Categories categories;
		List<Station> stations;
	}

	/**
	 * Reopens the drawer at once when a collapsed view is bound; otherwise pendingPlay defers that
	 * to bindView. A null state leaves everything as it was.
	 */
	@Override
	public void restoreState(Object state) {
		if(state != null){
			SavedState savedState = (SavedState) state;
			if(savedState.isPlaying){
				if(hasView() && !((NavigationBarView) getView()).isExpanded()){
					((NavigationBarView) getView()).openDrawer(false);
				} else {
					pendingPlay = true;
				}
			}
			categories = savedState.categories;
			selectedCategoryId = savedState.categoryId;
			stations = savedState.stations;
		}
	}

	@Override
	public Object getState() {
		SavedState state = new SavedState();
		state.isPlaying = isInteractive();
		state.categories = categories;
		state.categoryId = selectedCategoryId;
		state.stations = stations;

		return state;
	}

	/**
	 * Stored so that a later bindView applies the page to the new view.
	 */
	public void setNavigationPage(Section page){
		this.navigationPage = page;
		if(hasView()){
			((NavigationBarView) getView()).setNavigationPage(page);
		}
	}

	public void setSelectedCategoryId(String categoryId){
		this.selectedCategoryId = categoryId;
		if(hasView()){
			((NavigationBarView) getView()).setSelectedCategoryId(categoryId);
		}
	}

	public boolean isShowing() {
		if(hasView()){
			return ((NavigationBarView) getView()).isExpanded();
		} else {
			return false;
		}
	}

	public void loadCategoriesIfMissing() {
		if(categories == null){
			loadCategories();
		}
	}

	public void loadStationsIfMissing() {
		if(stations == null){
			loadStations();
		}		
	}

	public void selectStation(StationId stationId){
		stationPickerPresenter.scrollToStation(stationId);
	}

	public void setPickerVisible(boolean show){
		stationPickerPresenter.setSelectionMode(show);
	}

	/**
	 * Does nothing without a view; bindView calls it so each newly bound view starts with the
	 * right icon.
	 */
	public void updatePlaybackControls() {
		if(hasView()){
			// The alarm item shows its alternate icon while the alarm is ringing or an auto-stop is
			// scheduled, and its default icon otherwise.
			if(playerState.isRinging() || autoStopService.willAutoStop()){
				((NavigationBarView) getView()).showAlternateAlarmIcon();
			} else {
				((NavigationBarView) getView()).showDefaultAlarmIcon();
			}
		}
	}
}
