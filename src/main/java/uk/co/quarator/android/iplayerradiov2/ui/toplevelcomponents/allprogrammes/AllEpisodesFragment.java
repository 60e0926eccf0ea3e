/*
 * Shows the paged list of episodes for one programme. Unlike the clips list, it must load the
 * Programme before it can choose a controller. onCreate parses the tlec id and an optional
 * referrer link, builds Dependencies and starts a programme task. When that task finishes,
 * setUpController builds the binder and the controller, restores cached state, registers playback
 * listeners and sets the play-all context. onCreateView only inflates a placeholder container, and
 * addListView fills it once both the container and the controller exist, whichever arrives second.
 * Until the programme arrives pagedController is null, which is why the lifecycle methods check
 * it.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.allprogrammes;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.media.PlaybackState;
import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.application.lists.follows.FollowsObservable;
import uk.co.quarator.android.iplayerradiov2.listchanges.ListChange;
import uk.co.quarator.android.iplayerradiov2.listchanges.ListChangeResult;
import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeServices;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueContext;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueContextImpl;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueType;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ViewAllEpisodesMsg;
import uk.co.quarator.android.iplayerradiov2.ui.common.HeaderHeightProvider;
import uk.co.quarator.android.iplayerradiov2.ui.common.LayoutDimens;
import uk.co.quarator.android.iplayerradiov2.ui.views.cell.HeadedGenericListViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.PlayableProgressListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.TopLevelBaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.DurationFormatter;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.PlaybackProgressProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.ProgrammeSynopsisBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.TopLevelBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.LinkFactory;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ComponentProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.AlarmSoundController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ComponentController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ConfigChangeStore;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.PlaybackStatusBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders.MoreEpisodesPageLoader;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders.ProgrammeThumbnailLoader;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.pagedlist.PagedController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.pagedlist.PagedViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.pagedlist.TitledPagedViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging.ProgrammeClickHandler;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateCacheImpl;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateKey;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

public final class AllEpisodesFragment extends BaseFragment implements HeaderHeightProvider {
	
	private final ComponentController componentController = new ComponentController(this, this);
	private ConfigChangeStore configChangeStore = new ConfigChangeStore(this);
	private AlarmSoundController alarmSoundController = new AlarmSoundController(this);
	/**
	 * Null until the programme task finishes, and it stays null if that task fails.
	 */
	private PagedController<Programme> pagedController;
	/**
	 * Parsed from the "referrer" argument, falling back to an empty link, and passed on to
	 * AllEpisodesLauncher.
	 */
	private LinkFactory.Link referrer;
	private Dependencies dependencies;
	private TlecId tlecId;
	private boolean isFollowsEnabled;
	/**
	 * Set in setUpController before any call to getLayoutId, which reads it.
	 */
	private boolean isInBrandOrSeries;
	/**
	 * The placeholder returned by onCreateView. It is null before that call and again after
	 * onDestroyView, and addListView adds the list into it.
	 */
	private ViewGroup container;
	
	public AllEpisodesFragment() {
		PlaybackStatusBinder.bindPlayback(this,new FollowsChangeHandler());
	}

	private class FollowsChangeHandler implements FollowsObservable.FollowsListener {

		@Override
		public void onFollowChanged(TlecId tlecId, ListChange listChange, ListChangeResult listChangeResult) {
			if (listChange == ListChange.ADD) {
				reportEvent(tlecId, listChangeResult);
			}
		}
	}

	/**
	 * onCreate treats a missing referrer url as an empty link.
	 */
	public static AllEpisodesFragment newInstance(TlecId tlecId, LinkFactory.Link referrer) {
		AllEpisodesFragment fragment = new AllEpisodesFragment();
		Bundle arguments = new Bundle();
		arguments.putString("tlec_id", tlecId.stringValue());
		arguments.putString("referrer", referrer.getUrl());
		fragment.setArguments(arguments);
		return fragment;
	}
	
	private void reportEvent(TlecId tlecId, ListChangeResult listChangeResult) {
		// Follow changes can arrive before the programme task has built the controller; those
		// events are dropped.
		if (pagedController != null) {
			pagedController.reportEvent(tlecId, listChangeResult);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		String refererUrl = arguments.getString("referrer");
		referrer = (refererUrl == null) ? LinkFactory.createEmptyLink() : LinkFactory.createLink(refererUrl);
		// Dependencies must exist before loadProgramme, which reads the config provider and the
		// programme services from it.
		dependencies = ComponentProvider.createDependencies(getActivity(), componentController.getTaskQueue());
		
		String tlecString = arguments.getString("tlec_id");
		tlecId = new TlecId(tlecString);
		isFollowsEnabled = dependencies.getNavigationTarget().isMyRadioEnabled();
		loadProgramme(dependencies.getModelServices().getProgrammeServices(),savedInstanceState);
	}
	
	/**
	 * savedInstanceState is final so the finish callback can pass it to setUpController, which may
	 * run after onCreate has returned.
	 */
	private void loadProgramme(ProgrammeServices programmeServices, final Bundle savedInstanceState) {
		programmeServices.createProgrammeTask(tlecId, dependencies.getConfigProvider()).
				doWhile(new ServiceTask.Condition() {
					@Override
					public boolean isTrue() {
						// The condition given to doWhile is whether the fragment is still added to
						// its activity.
						return isAdded();
					}
				})
				.onException(new ServiceTask.OnException() {
					@Override
					public void onException(Exception e) {}
				})
				.whenFinished(
						new ServiceTask.WhenFinished<Programme>() {
							@Override
							public void whenFinished(Programme programme) {
								setUpController(programme, savedInstanceState);
							}
						}).start();		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the placeholder is inflated here. The list is added now if the controller already
		// exists; otherwise setUpController adds it later.
		this.container = (ViewGroup) inflater.inflate(R.layout.all_episodes_placeholder_view, container, false);
		if(pagedController != null) {
			addListView();
		}
		return this.container;
	}
	
	/**
	 * Runs in the programme task's finish callback. With follows on and a programme outside any
	 * brand or series, it builds an untitled PagedViewController. Any other case gets a titled
	 * controller. For example, follows on but inside a series gives a titled controller fed by a
	 * SeriesTitleTask.
	 */
	private void setUpController(Programme programme, Bundle savedInstanceState) {
		TopLevelBinder<Programme> binder = new TopLevelBinder<Programme>(
				new ProgrammeSynopsisBinder(dependencies.getScreenInfo(), new DurationFormatter(getResources())),
				new ProgrammeThumbnailLoader(dependencies),
				new ProgrammeClickHandler(this),
				dependencies.getUiDelegate(),
				new TopLevelBinder.ImageLookup<Programme>() {
					@Override
					public ControllerStateKey imageFor(Programme model) {
						return new ControllerStateKey(getClass(), model.getUniqueId());
					}
				},
				new PlaybackProgressProvider(dependencies.getPlaybackStateService()),
				StatsReporter.getInstance(getActivity()));
		
		ProgrammeServices programmeServices = dependencies.getModelServices().getProgrammeServices();
   
		// Must be set before addListView, because getLayoutId reads it.
		this.isInBrandOrSeries = programme.isInOrIsSeriesWithinABrand();
		if (isFollowsEnabled && !isInBrandOrSeries) {
			pagedController = new PagedViewController<Programme>(dependencies,
					this,
					new MoreEpisodesPageLoader(programmeServices, tlecId),
					binder,
					new PagedViewController.Owner() {},
					tlecId,
					PlayQueueContext.NULL);
		} else {
			// A second programme task for the same id feeds the title task.
			ServiceTask<Programme> pTask = programmeServices.createProgrammeTask(tlecId, dependencies.getConfigProvider());
			ServiceTask titleTask = isInBrandOrSeries ? new SeriesTitleTask(pTask) : new ProgrammeTitleTask(pTask);
			pagedController = new TitledPagedViewController<Programme>(dependencies,
					this,
					new MoreEpisodesPageLoader(programmeServices, tlecId),
					binder,
					new TitledPagedViewController.TitleProvider() {

						@Override
						public String titleFor(int size) {
							// Picks the plural form by count; under English rules size 1 gives the
							// "one" form and any other size the "other" form.
							return getResources().getQuantityString(R.plurals.episodes_available, size);
						}
					},
					titleTask,
					PlayQueueContext.NULL);
		}
		
		// Can run while no view exists; container is null then, and onCreateView attaches the
		// list later.
		if (container != null) {
			addListView();
		}
		// getSavedState returns null on first creation, and that null is passed straight to
		// restoreState.
		pagedController.restoreState(getSavedState(savedInstanceState));
		
		// Registered only once the controller exists, so both callbacks can call pagedController
		// directly.
		alarmSoundController.addListener(new PlayableProgressListener() {
			@Override
			public void onProgressUpdated(PlayableId playableId, Progress progress) {
				pagedController.setQuery(playableId.stringValue());
			}
		});
		
		alarmSoundController.addListener( new TopLevelBaseFragment() {
			@Override
			public void onPlayableChanged(PlayableId playableId, PlaybackState playbackState, Playable.PlayableType playableType) {
				pagedController.setQuery(playableId.stringValue());
			}
		});
		
		// Set last, using the programme already loaded, so the play-all context needs no extra
		// fetch.
		pagedController.setPlayQueueContext(new PlayQueueContextImpl(programme.getDisplayTitle(), new ViewAllEpisodesMsg(tlecId), PlayQueueType.PLAYALL, true));
	}
	
	/**
	 * Called by whichever of onCreateView and setUpController runs second. It inflates with no
	 * parent, then adds the view to the placeholder. A new launcher is created each time the list
	 * is attached.
	 */
	private void addListView() {
		// Constructed only for the work its constructor does on this fragment.
		new AllEpisodesLauncher(this, AllEpisodesLauncher.PageType.EPISODE, referrer, tlecId, dependencies);
		View view = LayoutInflater.from(getContext()).inflate(getLayoutId(), null, false);
		container.addView(view);
		HeadedGenericListViewImpl listView = (HeadedGenericListViewImpl) view.findViewById(R.id.generic_list_view);
		listView.setListViewTopPadding(LayoutDimens.getOffsetFor(this));
		pagedController.bindView(listView);
	}
	
	private int getLayoutId() {
		return  (isFollowsEnabled && !isInBrandOrSeries) ? R.layout.all_programmes_follows_headed_generic_list_view : R.layout.all_programmes_generic_list_view;
	}
	
	@Override
	public void onDestroyView() {
		// Skips the controller when the programme never loaded.
		if(pagedController != null) {
			pagedController.onViewDestroyed();
		}
		// Clearing the container stops a late setUpController from adding the list to a view that
		// has already been torn down.
		container = null;
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);
		// Nothing is saved if the controller was never built, so a recreated fragment starts with
		// no cached state.
		if(pagedController != null) {
			Object controllerState = pagedController.getState();
			ControllerStateCacheImpl.CacheKey key = configChangeStore.cacheKeyOf(controllerState);
			out.putParcelable("all_episodes_view_controller_saved_state", key);
		}
	}

	/**
	 * Reads the key written by onSaveInstanceState; a null bundle gives null.
	 */
	private Object getSavedState(Bundle instanceState) {
		Object savedState = null;
		if (instanceState != null) {
			ControllerStateCacheImpl.CacheKey key = (ControllerStateCacheImpl.CacheKey) instanceState.get("all_episodes_view_controller_saved_state");
			savedState = configChangeStore.lookupValue(key);
		}
		return savedState;
	}
	
	@Override
	public int getHeaderHeight() {
		Resources res = getResources();
		// Uses the same top-bar padding dimension as the list offset, in whole pixels.
		return res.getDimensionPixelOffset(R.dimen.generic_list_top_bar_padding);
	}
}
