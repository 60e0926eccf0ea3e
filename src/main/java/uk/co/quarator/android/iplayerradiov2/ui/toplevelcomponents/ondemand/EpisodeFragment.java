/*
 * Fragment for an episode page, driven by an EpisodeController. The constructor binds the
 * playback, audio and download helpers and injects dependencies. onAttach creates the controller,
 * wires its state saving to a ControllerStateCache, and gets the download manager and history
 * store. onCreate rebuilds and tracks the referrer, then loads either a programme or a tleo by id
 * from the arguments. Download start and delete messages update the history store and the download
 * manager, a delete also refreshes the controller, and tleo or series selections are passed on to
 * the controller.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.ondemand;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.episodes.callbacks.EpisodeCallback;
import uk.co.quarator.android.iplayerradiov2.application.episodes.fragments.EpisodeFragmentCallbacks;
import uk.co.quarator.android.iplayerradiov2.downloads.listeners.DownloadListener;
import uk.co.quarator.android.iplayerradiov2.downloads.manager.DownloadManager;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.navigation.ProgrammeCallback;
import uk.co.quarator.android.iplayerradiov2.navigation.ReturnTarget;
import uk.co.quarator.android.iplayerradiov2.providers.DownloadManagerFactory;
import uk.co.quarator.android.iplayerradiov2.tracking.history.HistoryStore;
import uk.co.quarator.android.iplayerradiov2.ui.messaging.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.base.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.base.FragmentInjector;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.base.StateSaver;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.base.ViewControllerFactory;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.helpers.AudioListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.helpers.BusReceiver;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.helpers.ControllerStateCache;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.helpers.DownloadRegistry;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.helpers.LifecycleHelper;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.helpers.ListenerRegistry;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.helpers.PlaybackBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.Referrer;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.ReferrerFactory;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.downloads.DownloadDeleteEvent;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.downloads.DownloadStartEvent;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ondemand.episode.EpisodeController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerScope;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.ondemand.episode.EpisodeView;

/**
 * A fragment that controls an episode page
 */
public final class EpisodeFragment extends BaseFragment implements EpisodeFragmentCallbacks {

	static final String TAG = EpisodeFragment.class.getSimpleName();

	EpisodeController controller;

	private final BusReceiver busReceiver = new BusReceiver(this, this);

	private final ControllerStateCache stateCache = new ControllerStateCache(this);
	private final LifecycleHelper bindings = new LifecycleHelper(this);
	/**
	 * Handed to PlaybackBinder in the constructor; field initialisers run before the constructor
	 * body, so it is non-null there.
	 */
	private final EpisodeCallback callback = new EpisodePlaybackCallback(this);
	private ListenerRegistry listenerHelper = new ListenerRegistry(this);

	private HistoryStore historyStore;

	private DownloadManager downloadManager;
	private Referrer referrer;
	/**
	 * Like callback, created at field initialisation so that DownloadRegistry.register receives a
	 * non-null listener.
	 */
	private DownloadListener downloadListener = new EpisodeDownloadListener(this);

	public EpisodeFragment() {
		// Helper registration happens at construction, before any arguments are set or lifecycle
		// callbacks run.
		PlaybackBinder.bind(this, callback);
		AudioListener.attach(this, this);
		DownloadRegistry.register(this, downloadListener);
		FragmentInjector.inject(this);
	}

	/**
	 * get a new instance of a fragment configured to show details of the
	 * provided episode
	 * 
	 * @param programmeId
	 *            the episode to show
	 * @param shouldShowMoreClipsAndEpisodes
	 *            show more episodes
	 * @return a {@link EpisodeFragment}
	 */
	static EpisodeFragment newInstance(ProgrammeId programmeId, boolean shouldShowMoreClipsAndEpisodes, Referrer receivedReferrer) {

		EpisodeFragment episodeFragment = new EpisodeFragment();
		Bundle args = new Bundle();
		args.putString("programme_id", programmeId.stringValue());

		if (receivedReferrer.hasUrl()) {
			// Stored under referrer, the key onCreate reads; the key is absent when the referrer
			// has no URL.
			args.putString("referrer", receivedReferrer.getUrl());
		}

		args.putBoolean("should_show_more_clips_and_episodes", shouldShowMoreClipsAndEpisodes);
		episodeFragment.setArguments(args);
		return episodeFragment;
	}

	/**
	 * Sets no programme id and no referrer, so onCreate loads the tleo and uses the empty
	 * referrer.
	 */
	static EpisodeFragment newInstanceForTleo(String activityId, boolean shouldShowMoreClipsAndEpisodes) {
		EpisodeFragment episodeFragment = new EpisodeFragment();
		Bundle args = new Bundle();
		args.putString("tleo_id", activityId);
		args.putBoolean("should_show_more_clips_and_episodes", shouldShowMoreClipsAndEpisodes);
		episodeFragment.setArguments(args);
		return episodeFragment;
	}

	/**
	 * Order: remove the programme from history, delete its download by programme id string, then
	 * refresh so the page reflects the deletion.
	 */
	@MessageHandler
	private void onMsg(DownloadDeleteEvent msg) {
		final Programme programme = msg.getProgramme();
		historyStore.remove(programme);
		final String programmeId = programme.getId().stringValue();
		downloadManager.delete(programmeId);
		controller.refresh();
	}

	@MessageHandler
	private void onMsg(DownloadStartEvent msg) {
		final Programme programme = msg.getProgramme();
		// The programme is added to history before the download starts, the reverse of the delete
		// handler's removal.
		historyStore.add(programme);
		downloadManager.download(programme);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The controller is built here, before onCreate loads into it; getArguments is already
		// set, because newInstance sets arguments before the fragment is attached.
		controller = createController();
		downloadManager = DownloadManagerFactory.getInstance(activity);
		// A new HistoryStore is created on every attach.
		historyStore = new HistoryStore(activity);

	}

	private EpisodeController createController() {
		final boolean shouldShowMoreClipsAndEpisodes = getArguments().getBoolean("should_show_more_clips_and_episodes");
		EpisodeController ret = new EpisodeController(createViewScope(), this, shouldShowMoreClipsAndEpisodes);
		EpisodeViewProvider viewProvider = new EpisodeViewProvider(this);
		// Wires the controller's state into stateCache under episode_view_controller_saved_state,
		// with the view provider giving access to the episode view.
		new StateSaver<>(this, ret, viewProvider).attach(stateCache, "episode_view_controller_saved_state");
		return ret;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String referrerUrl = getArguments().getString("referrer");
		referrer = referrerUrl == null ? ReferrerFactory.none() : ReferrerFactory.fromUrl(referrerUrl);
		// Tracking runs on every onCreate, using the empty referrer when no URL was passed.
		EpisodeReferrerTracker.track(this, referrer);
		String programmeId = getArguments().getString("programme_id");
		String tleoId = getArguments().getString("tleo_id");
		// A programme id wins if both ids are present; with neither, nothing is loaded.
		if (programmeId != null) {
			controller.loadProgramme(programmeId);
		} else if (tleoId != null) {
			controller.loadTleo(tleoId);
		}
		// Lifecycle and registry listeners are added after the load request.
		bindings.addListener(new EpisodeLifecycleListener(this));
		listenerHelper.register(new EpisodeRegistryListener(this));
	}

	/**
	 * getView is non-null only between onCreateView and onDestroyView, so call this only then; the
	 * cast assumes episode_view_impl is an EpisodeView.
	 */
	final EpisodeView getEpisodeView() {
		return (EpisodeView) getView().findViewById(R.id.episode_view_impl);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only inflates; the view is reached later through getEpisodeView rather than handed to
		// the controller here.
		return inflater.inflate(R.layout.episode_view, container, false);
	}

	private ControllerScope createViewScope() {
		return ViewControllerFactory.createScope(getActivity(), busReceiver.getBus());
	}

	@Override
	public void onTleoSelected(String tleoId) {
		controller.showTleo(tleoId);
	}

	@Override
	public void onSeriesSelected(String seriesId, ReturnTarget returningTo, ProgrammeCallback programmeCallback) {
		controller.showSeries(seriesId, returningTo, programmeCallback);
	}
}
