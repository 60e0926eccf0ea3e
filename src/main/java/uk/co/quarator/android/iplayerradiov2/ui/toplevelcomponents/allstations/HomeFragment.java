/*
 * Hosts the all-stations home screen. onCreate wires a StationListController to a StationsDelegate
 * whose dependencies include a location-based locator task source, and creates the analytics
 * helper. On each resume, applySelection uses selectedItem, else the saved bundle, else the stored
 * setting, before the list reloads; selectedItem itself is fed by the settings listener and by
 * saveSelection. onSaveInstanceState writes the selection as a page-type ordinal plus station id
 * and stores the controller state through ConfigChangeStore. A deep link given to setDeepLinkInfo
 * is reported as a page view on every resume.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.allstations;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.location.LocationPermissions;
import uk.co.quarator.android.iplayerradiov2.lookup.SettingsLookup;
import uk.co.quarator.android.iplayerradiov2.model.ids.BundledIds;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.locator.LocatorServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageSubscriber;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.NoteMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.TextMessage2;
import uk.co.quarator.android.iplayerradiov2.ui.common.PageType;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.LinkFactory;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ComponentProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ComponentController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ConfigChangeStore;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.location.LocationProvider;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ab.Availability;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ab.StationSelection;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.stations.StationItemListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.stations.StationListController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.MutableDependencies;
import uk.co.quarator.android.iplayerradiov2.ui.views.stations.HomeViewImpl;

public final class HomeFragment extends BaseFragment {

	/**
	 * Built at field initialisation, so its task queue exists when onCreate builds the
	 * dependencies.
	 */
	private final ComponentController messageBus = new ComponentController(this, this);
	private StationListController controller;
	private HomeAnalytics homeAnalytics;

	/**
	 * Must exist before createController runs in onCreate, because the locator task factory
	 * captures it.
	 */
	private LocationProvider locationProvider = new LocationProvider(this);

	private ConfigChangeStore messageHandler = new ConfigChangeStore(this);

	private StationSelection selectedItem;
	private Bundle savedState;
	/**
	 * Starts as an empty link, so onResume can report a page view even when no deep link was set.
	 */
	private LinkFactory.Link deepLinkInfo = LinkFactory.createEmptyLink();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built first because the delegate and the controller share this same dependencies
		// instance.
		Dependencies componentControllerDependencies = createController();
		Availability availability = new Availability() {

			@Override
			public boolean isAvailable() {
				// The activity is null when the fragment is detached; the check then returns false
				// instead of querying location permissions.
				FragmentActivity activity = getActivity();
				if (activity != null) {
					return LocationPermissions.fromContext(activity).isPermanentlyDenied(HomeFragment.this);
				}
				return false;
			}
		};
		StationsDelegate delegate = new StationsDelegate(componentControllerDependencies, availability);
		controller = new StationListController(componentControllerDependencies, this, delegate);

		homeAnalytics = new HomeAnalytics(this);

		// The listener only records the latest selection; it is applied on the next resume, not
		// immediately.
		SettingsLookup.resolveSettings(getActivity()).setStationSelectionListener(new StationItemListener() {

			@Override
			public void onItemSelected(StationSelection selection) {
				selectedItem = selection;
			}
		});
	}

	@MessageSubscriber.Subscribe
	private void onMsg(NoteMessage msg) {
		// The note text is reported as a link click and then re-sent as a TextMessage2 through
		// handle.
		homeAnalytics.trackLink(msg.getText());
		handle(new TextMessage2(msg.getText()));
	}

	public void showItem(StationSelection selection) {
		// Unlike onResume, this ignores selectedItem and applies the given selection straight to
		// the controller after reloading.
		controller.reload();
		controller.selectStation(selection);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.all_stations_view, container, false);
		HomeViewImpl allStationsView = (HomeViewImpl) rootView.findViewById(R.id.all_stations_view);

		// Kept because the bundle's selection is applied later, in onResume, after the view has
		// been bound.
		savedState = savedInstanceState;
		controller.bindView(allStationsView);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the same deep link is reported each time the fragment returns
		// to the foreground.
		homeAnalytics.trackDeepLink(deepLinkInfo);
		// The selection is applied before the reload.
		applySavedSelection();
		controller.reload();
	}

	private void applySavedSelection() {
		Context context = getActivity();
		applySelection(context, savedState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		controller.onViewDestroyed();
	}

	/**
	 * Builds the component dependencies on the controller's task queue. It replaces the locator
	 * task source with one that first requests the device location, and returns the mutable object
	 * as plain Dependencies.
	 */
	private Dependencies createController() {
		TaskQueue taskQueue = messageBus.getTaskQueue();
		MutableDependencies dependencies = ComponentProvider.createDependencies(getActivity(), taskQueue);

		LocatorServices locatorServices = dependencies.getModelServices().getLocatorServices();
		dependencies.setLocatorTaskSource(new LocatorTaskFactory(this.locationProvider, locatorServices, taskQueue));

		return dependencies;
	}

	// uses the last known selection, else the saved bundle, else the stored selection
	private void applySelection(Context context, Bundle bundle) {
		StationSelection selection = selectedItem;
		if (selection == null) {
			if (bundle != null) {
				selection = selectionFromBundle(bundle);
			} else {
				selection = SettingsLookup.resolveSettings(getActivity()).getSelectedStation();
			}
		}
		if (selection != null) {
			if (controller != null) {
				controller.selectStation(selection);
			}
		}
	}

	private StationSelection selectionFromBundle(Bundle bundle) {
		StationSelection selection = null;
		// A bundle lacking "selected_type" returns null, and applySelection then selects nothing
		// rather than falling back to the stored setting.
		if (bundle.containsKey("selected_type")) {
			PageType selectedType = selectedTypeFromBundle(bundle);
			// Any page type other than STATION is restored as the local radio page.
			if (selectedType == PageType.STATION) {
				String station = BundledIds.getIdString(bundle, "selected_station_id");
				selection = StationSelection.forStation(new StationId(station));
			} else {
				selection = StationSelection.forLocalRadioPage();
			}
		}
		return selection;
	}

	private PageType selectedTypeFromBundle(Bundle bundle) {
		// The type is stored as an enum ordinal, so saved bundles decode by PageType's declaration
		// order; reordering the constants changes what an old bundle restores to.
		return PageType.values()[bundle.getInt("selected_type", 0)];
	}

	@Override
	public void onSaveInstanceState(Bundle outBundle) {
		super.onSaveInstanceState(outBundle);
		saveSelection(outBundle);
		// The bundle holds the parcelable returned by ConfigChangeStore.cacheKeyOf, not the
		// controller state object itself.
		Object state = controller.getState();
		outBundle.putParcelable("all_stations_view_controller_saved_state", messageHandler.cacheKeyOf(state));
	}

	private void saveSelection(Bundle outBundle) {
		StationSelection selection;
		// While visible, the controller's live selection is saved; when hidden, the stored setting
		// is used instead.
		boolean visible = isVisible();
		if (visible) {
			selection = controller.getSelectedItem();
		} else {
			selection = SettingsLookup.resolveSettings(getActivity()).getSelectedStation();
		}
		if (selection != null) {
			PageType pageType = selection.getPageType();
			outBundle.putInt("selected_type", pageType.ordinal());
			if (pageType == PageType.STATION) {
				outBundle.putString("selected_station_id", selection.getStationId().stringValue());
			}
			// Saving also updates selectedItem, so the next resume applies this selection ahead of
			// the bundle.
			selectedItem = selection;
		}
	}

	/**
	 * Takes effect at the next onResume, which reports it.
	 */
	public void setDeepLinkInfo(LinkFactory.Link link) {
		this.deepLinkInfo = link;
	}
}
