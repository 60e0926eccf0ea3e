/*
 * Shows the programmes of one collection in a headed list and reports the collection page view
 * once the collection's stations are known. newInstance packs the collection id and referrer URL
 * into the arguments. onCreate unpacks them, builds dependencies on the presenter's task queue,
 * wires a list binder and a CollectionViewController, and restores cached controller state.
 * onCreateView binds the list and starts a two-step load: first the collection, then its stations,
 * after which CollectionAnalytics is called. Controller state survives configuration changes
 * through ConfigChangeStore, and only a cache key is stored in the Bundle.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.collection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.collections.Collection;
import uk.co.quarator.android.iplayerradiov2.model.ids.CollectionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.collections.CollectionServices;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueContext;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.common.HeaderHeightProvider;
import uk.co.quarator.android.iplayerradiov2.ui.common.LayoutDimens;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.HeaderListView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.PlayableProgressListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.DurationFormatter;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.PlaybackProgressProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.ProgrammeFlagBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.TopLevelBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.LinkFactory;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.LinkFactory.Link;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ComponentProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.AlarmSoundController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ComponentController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ConfigChangeStore;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders.CollectionProgrammesPageLoader;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders.ProgrammeThumbnailLoader;
import uk.co.quarator.android.media.PlaybackState;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging.ProgrammeClickHandler;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.collection.CollectionViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateCacheImpl;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateKey;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.MutableDependencies;

public final class CollectionFragment extends BaseFragment implements HeaderHeightProvider {

    private final ComponentController presenter = new ComponentController(this, this);
    private ConfigChangeStore configChangeStore = new ConfigChangeStore(this);
    private AlarmSoundController alarmSoundController = new AlarmSoundController(this);

	private CollectionServices collectionServices;
	private CollectionId collectionId;
	private CollectionViewController viewController;
	private TaskQueue serviceProvider;
	private Link referrer;
	private CollectionAnalytics analytics;

	/**
	 * Creates a new instance of this fragment
	 */
	public static CollectionFragment newInstance(CollectionId collectionId, Link referrer) {
        // The referrer must not be null, since its URL is read here. onCreate reads the id and the
        // URL back under the same two keys.
        CollectionFragment fragment = new CollectionFragment();
		Bundle b = new Bundle();
		b.putString("collection_id", collectionId.stringValue());
        b.putString("referrer", referrer.getUrl());
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing arguments fall back to an empty id and an empty URL rather than null.
		String collectionIdString = getArguments().getString("collection_id", "");
        String referrerString = getArguments().getString("referrer", "");
		collectionId = new CollectionId(collectionIdString);
        referrer = LinkFactory.createLink(referrerString);

		// The controller's collection task and both loads started from onCreateView all run on
		// this queue from the presenter.
		serviceProvider = presenter.getTaskQueue();

		MutableDependencies sourceOfDependencies = ComponentProvider.createDependencies(getActivity(), serviceProvider);

		collectionServices = sourceOfDependencies.getModelServices().getCollectionServices();

		TopLevelBinder<Programme> listBinder = new TopLevelBinder<Programme>(
                ProgrammeFlagBinder.withStation(new DurationFormatter(getResources())),
                new ProgrammeThumbnailLoader(sourceOfDependencies),
				new ProgrammeClickHandler(this),
				sourceOfDependencies.getUiDelegate(),
				new TopLevelBinder.ImageLookup<Programme>() {
                    @Override
                    public ControllerStateKey imageFor(Programme programme) {
                        // Inside the anonymous class, getClass() is the lookup class itself, so
                        // each thumbnail's cached state is keyed by that class plus the
                        // programme's unique id.
                        return new ControllerStateKey(getClass(), programme.getUniqueId());
                    }
                },
				new PlaybackProgressProvider(sourceOfDependencies.getPlaybackStateService()),
				StatsReporter.getInstance(getActivity()));
        // The controller gets its own collection task and page loader. loadCollection later makes
        // a separate task for the same id, which is used to reach the stations and the analytics.
        viewController = new CollectionViewController(sourceOfDependencies,
				this,
				new CollectionProgrammesPageLoader(collectionServices, collectionId),
				listBinder, collectionServices.createCollectionTask(collectionId, serviceProvider),
                PlayQueueContext.NULL);

		// State is restored before any view is bound, and on first creation the saved state passed
		// in is null.
		viewController.restoreState(getSavedState(savedInstanceState));

        String referrerArgument = getArguments().getString("referrer");
        // The referrer is rebuilt here, replacing the one made above. An absent argument now gives
        // an empty link instead of a link built from an empty string.
        referrer = referrerArgument == null?
                LinkFactory.createEmptyLink() :
                LinkFactory.createLink(referrerArgument);

        // Both progress updates and playable changes highlight the matching programme in the list
        // by its id string.
        alarmSoundController.addListener(new PlayableProgressListener() {
            @Override
            public void onProgressUpdated(PlayableId playableId, Progress progress) {
                viewController.selectProgramme(playableId.stringValue());
            }

            @Override
            public void onPlayableChanged(PlayableId playableId, PlaybackState playbackState, Playable.PlayableType type) {
                viewController.selectProgramme(playableId.stringValue());
            }
        });

        // analytics is only used once the stations have loaded, and that load starts in
        // onCreateView, so creating it last in onCreate is early enough.
        analytics = new CollectionAnalytics(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view =  inflater.inflate(R.layout.collection_headed_list_view, container, false);
        HeaderListView listView = (HeaderListView) view.findViewById(R.id.generic_list_view);
        listView.setListViewTopPadding(LayoutDimens.getOffsetFor(this));
        viewController.bindView(listView);
        // The load runs on every view creation, so the page view is reported again each time the
        // view is rebuilt.
        loadCollection();
		return view;
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewController.onViewDestroyed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Object viewControllerState = viewController.getState();
        // The controller state object stays in ConfigChangeStore and only its cache key goes into
        // the Bundle. getSavedState reverses this.
        outState.putParcelable("collection_view_controller_saved_state", configChangeStore.cacheKeyOf(viewControllerState));
    }

    private Object getSavedState(Bundle savedInstanceState) {
        return savedInstanceState == null ?
                null :
                configChangeStore.lookupValue((ControllerStateCacheImpl.CacheKey) savedInstanceState.get("collection_view_controller_saved_state"));
	}

	private void loadCollection() {
		ServiceTask<Collection> collectionTask = collectionServices.createCollectionTask(collectionId, serviceProvider);
		// The condition checks isAdded(), tying the task to the fragment being attached to its
		// activity. Exceptions are handled by the shared nullOnException handler.
		collectionTask.doWhile(new ServiceTask.Condition() {

			@Override
			public boolean isTrue() {
				return isAdded();
			}

		}).onException(ServiceTask.nullOnException)
		.whenFinished(new ServiceTask.WhenFinished() {

			@Override
			public void whenFinished(Object result) {
				onCollectionLoaded((Collection)result);
			}
			
			protected void onCollectionLoaded(final Collection collection) {
				loadStations(collection);
			}
			
		}).start();
	}

	private void loadStations(final Collection collection) {
		// This runs only after the collection itself has loaded, because it needs
		// collection.collectionId.
		final ServiceTask<List<StationId>> collectionStationsTask = 
				collectionServices.createStationsForCollectionTask(collection.collectionId, serviceProvider);

		collectionStationsTask.doWhile(new ServiceTask.Condition() {

			@Override
			public boolean isTrue() {
				return isAdded();
			}

		}).onException(ServiceTask.nullOnException)
		.whenFinished(new ServiceTask.WhenFinished() {

			@Override
			public void whenFinished(Object result) {
				onStationsLoaded((List<StationId>)result);
			}
			
			protected void onStationsLoaded(List<StationId> stationId) {
                // Only the first station in the returned list is reported, both as the master
                // brand parameter and in the page name.
                analytics.trackCollectionPage(collection, stationId.get(0), referrer);
			}
			
		}).start();
	}

	@Override
	public int getHeaderHeight() {
        // The header height is a fixed dimension resource, independent of the list's contents.
        return getResources().getDimensionPixelOffset(R.dimen.generic_list_top_bar_padding);
	}
}
