/*
 * Fragment that shows a programme's clips through a ClipsController. newInstance packs the
 * programme id, an optional referrer URL and a show-more flag into arguments. onCreate rebuilds
 * the referrer, registers handlers for navigation, panel-action and controller-loaded events,
 * creates the controller, restores any cached state and starts loading. The view is attached to
 * the controller in onCreateView and detached in onDestroyView; the controller's state is kept in
 * a ControllerStateCache, and only its key is saved in the instance bundle. Share events are
 * reported to analytics, and clip shares are also forwarded.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.ondemand;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.tracking.stats.AnalyticsTracker;
import uk.co.quarator.android.iplayerradiov2.ui.events.ClipShareEvent;
import uk.co.quarator.android.iplayerradiov2.ui.events.ControllerLoadedEvent;
import uk.co.quarator.android.iplayerradiov2.ui.events.ProgrammeSelectedEvent;
import uk.co.quarator.android.iplayerradiov2.ui.events.RecordShareEvent;
import uk.co.quarator.android.iplayerradiov2.ui.messaging.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.base.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.base.EventBusProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.base.FragmentInjector;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.base.ViewControllerFactory;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.helpers.BusReceiver;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.helpers.ControllerStateCache;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.helpers.LifecycleHelper;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.helpers.ListenerRegistry;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.Referrer;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.ReferrerFactory;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ondemand.OnDemandNavigationEvent;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ondemand.clips.ClipsController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.panels.PanelActionEvent;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerScope;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateCacheImpl;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.ondemand.clips.ClipView;
import uk.co.quarator.android.iplayerradiov2.utils.AnalyticsParams;
import uk.co.quarator.android.iplayerradiov2.utils.TextEscaper;

/**
 * A fragment that displays the clips for a programme.
 */
public final class ClipsFragment extends BaseFragment {

	/**
	 * Package-private and created in onCreate, so it exists before onCreateView and
	 * onSaveInstanceState use it.
	 */
	ClipsController controller;
	/**
	 * These helpers are built with this fragment at field initialisation, so they exist before any
	 * lifecycle callback; the bus receiver's bus backs the controller scope.
	 */
	private BusReceiver busReceiver = new BusReceiver(this, this);
	private LifecycleHelper stateHelper = new LifecycleHelper(this);
	private ControllerStateCache stateCache = new ControllerStateCache(this);
	private ListenerRegistry listenerHelper = new ListenerRegistry(this);
	private Referrer referrer;

	/**
	 * Injection runs in the constructor, before arguments are set or any lifecycle callback runs.
	 */
	public ClipsFragment() {
		FragmentInjector.inject(this);
	}

	/**
	 * get a new fragment configured to display the clips of this programme
	 * 
	 * @param programmeId
	 *            the programmes to show
	 * @return a {@link ClipsFragment}
	 */
	public static ClipsFragment newInstance(ProgrammeId programmeId, boolean shouldShowMoreClipsAndEpisodes, Referrer receivedReferrer) {
		ClipsFragment clipsFragment = new ClipsFragment();
		Bundle arguments = new Bundle();
		arguments.putString("programme_id", programmeId.stringValue());

		// The key is written only when the referrer has a URL; onCreate treats a missing key as no
		// referrer.
		if (receivedReferrer.hasUrl()) {
			arguments.putString("referrer_url", receivedReferrer.getUrl());
		}

		arguments.putBoolean("should_show_more_clips_and_episodes", shouldShowMoreClipsAndEpisodes);
		clipsFragment.setArguments(arguments);
		return clipsFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String referrerUrl = getArguments().getString("referrer_url");
		// Must run before registerControllerFactories, which passes this referrer to the
		// navigation handler.
		referrer = referrerUrl == null ? ReferrerFactory.none() : ReferrerFactory.fromUrl(referrerUrl);
		String programmeIdString = getArguments().getString("programme_id");
		registerControllerFactories();
		// The controller is created here rather than in onCreateView, so it outlives any
		// recreation of the view.
		initController(savedInstanceState, programmeIdString);
		stateHelper.addListener(new ClipsLifecycleListener(this));
		listenerHelper.register(new ClipsRegistryListener(this));
	}

	private void registerControllerFactories() {
		registerHandler(OnDemandNavigationEvent.class, new ClipsNavigationHandler(this, referrer));

		registerHandler(PanelActionEvent.class, new ClipsPanelHandler(this));

		registerHandler(ControllerLoadedEvent.class, new ClipsLoadedHandler(this));
	}

	@MessageHandler
	public void onMessage(ClipShareEvent msg) {
		final AnalyticsTracker tracker = AnalyticsTracker.getInstance(getActivity());
		final Programme programme = msg.getProgramme();
		// tleo_sid is a format resource, filled here with the escaped display title and the
		// programme's tlec value.
		final String tlec = getString(R.string.tleo_sid, TextEscaper.escape(programme.getDisplayTitle()), programme.getTlec());
		final AnalyticsParams params = new AnalyticsParams();
		params.put("clip_id", programme.getId().stringValue());
		params.put("event_master_brand", programme.getStationId().stringValue());
		params.put("tlec", tlec);
		// The first argument is null; the action is click/share, carrying the clip id, the station
		// id and the formatted tlec.
		tracker.trackEvent(null, "click", "share", params);
		// Tracked first, then forwarded; record shares below are only tracked, not forwarded.
		forwardMessage(msg);
	}

	@MessageHandler
	public void onMessage(RecordShareEvent recordShareEvent) {
		final AnalyticsTracker tracker = AnalyticsTracker.getInstance(getActivity());
		tracker.trackEvent(null, "click", "share", new AnalyticsParams("record_id", recordShareEvent.getRecord().getRecordId()));
	}

	/**
	 * create the controller, if there is previous state restore it, then load
	 * the programme.
	 */
	private void initController(Bundle savedInstanceState, String programmeIdString) {
		// Bundle.getBoolean gives false if the key is missing.
		final boolean shouldShowMoreClipsAndEpisodes = getArguments().getBoolean("should_show_more_clips_and_episodes");
		controller = new ClipsController(createControllerScope(), this, shouldShowMoreClipsAndEpisodes);
		Object prevState = loadSavedState(savedInstanceState);
		// State is restored before load is called; on a fresh start prevState is null.
		controller.restoreState(prevState);
		controller.load(programmeIdString);
	}

	private void postProgrammeSelected(ProgrammeId programmeId) {
		EventBusProvider.getBus(this).post(new ProgrammeSelectedEvent(programmeId));
	}

	/**
	 * load any previously saved instance state from a bundle
	 * 
	 * @return corresponding controller state, or null
	 */
	private Object loadSavedState(Bundle savedInstanceState) {
		// Stays null when there is no saved bundle, so a first creation restores nothing.
		Object controllerSavedState = null;
		if (savedInstanceState != null) {
			// The bundle holds only the cache key written by onSaveInstanceState; the state object
			// itself lives in stateCache.
			ControllerStateCacheImpl.CacheKey controllerStateCacheKey = (ControllerStateCacheImpl.CacheKey) savedInstanceState.get("clips_saved_state");
			controllerSavedState = stateCache.get(controllerStateCacheKey);
		}
		return controllerSavedState;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Object state = controller.getState();
		// put stores the state in the cache and returns a parcelable key, and that key is what
		// goes into the bundle under clips_saved_state.
		outState.putParcelable("clips_saved_state", stateCache.put(state));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.clips_fragment, container, false);
		ClipView clipView = (ClipView) v.findViewById(R.id.clips_view_impl);
		// controller is already set, because onCreate runs before onCreateView.
		controller.setView(clipView);
		ClipsViewCallback clipCallback = new ClipsViewCallback(this);
		// A fresh callback is set for each new view.
		controller.setCallback(clipCallback);
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Tells the controller its view is gone; the controller itself is kept and gets a new view
		// in the next onCreateView.
		controller.onViewDestroyed();
	}

	private ControllerScope createControllerScope() {
		return ViewControllerFactory.createScope(getActivity(), busReceiver.getBus());
	}
}
