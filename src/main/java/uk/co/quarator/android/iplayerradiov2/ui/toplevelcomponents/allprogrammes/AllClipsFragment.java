/*
 * Shows the paged list of clips for one programme, identified by the TlecId passed in the
 * "tlec_id" argument. onCreate builds the shared Dependencies and a TopLevelBinder, then picks one
 * of two paged controllers depending on whether My Radio is enabled. It also restores any cached
 * controller state and hooks playback updates so that the controller's query follows the current
 * playable id. onCreateView inflates the matching layout and binds the list to the controller, and
 * onDestroyView and onSaveInstanceState hand the view and the state back. In the follows case, a
 * separate programme fetch later fills in the play-all queue context.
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
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ViewAllClipsMsg;
import uk.co.quarator.android.iplayerradiov2.ui.common.HeaderHeightProvider;
import uk.co.quarator.android.iplayerradiov2.ui.common.LayoutDimens;
import uk.co.quarator.android.iplayerradiov2.ui.views.cell.HeadedGenericListViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.PlayableProgressListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.TopLevelBaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.DurationFormatter;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.PlaybackProgressProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.ProgrammeSubtitleBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.TopLevelBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.LinkFactory;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ComponentProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.AlarmSoundController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ComponentController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ConfigChangeStore;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.PlaybackStatusBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders.ProgrammeClipsLoader;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders.ProgrammeThumbnailLoader;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.pagedlist.PagedController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.pagedlist.PagedViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.pagedlist.TitledPagedViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging.ProgrammeClickHandler;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateCacheImpl;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateKey;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

public final class AllClipsFragment extends BaseFragment implements HeaderHeightProvider {

	/**
	 * This controller's task queue is passed into ComponentProvider.createDependencies, so the
	 * service tasks created through dependencies use that queue.
	 */
	private final ComponentController componentController = new ComponentController(this, this);
	/**
	 * Keeps controller state across recreation. Only the CacheKey returned by cacheKeyOf goes into
	 * the saved Bundle, and lookupValue turns that key back into the state object.
	 */
	private final ConfigChangeStore configChangeStore = new ConfigChangeStore(this);
	/**
	 * The listeners registered on this in onCreate drive pagedController.setQuery.
	 */
	private final AlarmSoundController alarmSoundController = new AlarmSoundController(this);
	
	/**
	 * Set once in onCreate to either a PagedViewController or a TitledPagedViewController. Every
	 * later lifecycle method uses it without a null check.
	 */
	private PagedController<Programme> pagedController;
	private TlecId tlecId;

	private Dependencies dependencies;

	/**
	 * Cached from the navigation target in onCreate. It decides both the controller type and the
	 * layout id.
	 */
	private boolean isFollowsEnabled;

	public AllClipsFragment() {
		// The follows handler is handed to bindPlayback at construction time, before onCreate
		// runs.
		PlaybackStatusBinder.bindPlayback(this, new FollowsChangeHandler());
	}

	/**
	 * Only ADD changes are forwarded to the controller; every other kind of change is ignored.
	 */
	private class FollowsChangeHandler implements FollowsObservable.FollowsListener  {

		@Override
		public void onFollowChanged(TlecId tlecId, ListChange listChange, ListChangeResult listChangeResult) {
			if (listChange == ListChange.ADD) {
				reportEvent(tlecId, listChangeResult);
			}
		}
	}

	/**
	 * The id is stored as a string so the framework can rebuild the fragment from its arguments;
	 * onCreate parses it back into a TlecId.
	 */
	public static AllClipsFragment newInstance(TlecId tlecId) {
		AllClipsFragment fragment = new AllClipsFragment();
		Bundle arguments = new Bundle();
		arguments.putString("tlec_id", tlecId.stringValue());
		fragment.setArguments(arguments);
		return fragment;
	}

	private void reportEvent(TlecId tlecId, ListChangeResult listChangeResult) {
		pagedController.reportEvent(tlecId, listChangeResult);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		String tlecString = arguments.getString("tlec_id");
		tlecId = new TlecId(tlecString);
		dependencies = ComponentProvider.createDependencies(getActivity(), componentController.getTaskQueue());
		ProgrammeServices programmeServices = dependencies
				.getModelServices().getProgrammeServices();
		// The binder combines, for each Programme row, a subtitle with a formatted duration,
		// thumbnail loading, click handling, image-state keys and playback progress.
		TopLevelBinder<Programme> binder = new TopLevelBinder<Programme>(
				new ProgrammeSubtitleBinder(new DurationFormatter(getResources())),
				new ProgrammeThumbnailLoader(dependencies),
				new ProgrammeClickHandler(this),
				dependencies.getUiDelegate(),
				new TopLevelBinder.ImageLookup<Programme>() {
					@Override
					public ControllerStateKey imageFor(Programme model) {
						// Inside this anonymous class, getClass() returns the ImageLookup
						// subclass, so each key pairs that class with the programme's unique id.
						return new ControllerStateKey(getClass(), model.getUniqueId());
					}
				},
				new PlaybackProgressProvider(dependencies.getPlaybackStateService()),
				StatsReporter.getInstance(getActivity()));
		
		this.isFollowsEnabled = dependencies.getNavigationTarget().isMyRadioEnabled();
		
		// With follows on, the list has no title task, and playAll fills in its play-all context
		// later. Otherwise a titled controller gets its heading from a programme task.
		if(isFollowsEnabled) {
			pagedController = new PagedViewController<Programme>(dependencies,
					this,
					new ProgrammeClipsLoader(programmeServices, tlecId),
					binder,
					new PagedViewController.Owner() {},
					tlecId,
					PlayQueueContext.NULL);
			// Starts only after the controller exists, because both of its callbacks write to
			// pagedController.
			playAll(programmeServices);
		} else {
			ServiceTask<Programme> titleTask = programmeServices.createProgrammeTask(tlecId, dependencies.getConfigProvider());
			
			pagedController = new TitledPagedViewController<Programme>(dependencies,
					this,
					new ProgrammeClipsLoader(programmeServices, tlecId),
					binder,
					new TitledPagedViewController.TitleProvider() {
						@Override
						public String titleFor(int size) {
							// Picks the plural form by count. For example, under English rules
							// size 1 selects the "one" form and size 12 the "other" form.
							return getResources().getQuantityString(R.plurals.clips_available, size);
						}
					},
					new ProgrammeTitleTask(titleTask),
					PlayQueueContext.NULL);
		}
		
		// This is null on first creation or when the store holds no value for the key; in that
		// case the controller starts fresh.
		Object savedState = getSavedState(savedInstanceState);
		if (savedState != null) {
			pagedController.restoreState(savedState);
		}
		
		// Both listeners set the controller's query to the id of the playable reported by
		// playback. Progress ticks and playable changes therefore feed the same id to the list.
		alarmSoundController.addListener( new PlayableProgressListener() {

			@Override
			public void onProgressUpdated(PlayableId playableId, Progress progress) {
				pagedController.setQuery(playableId.stringValue());
			}
		});
		alarmSoundController.addListener(new TopLevelBaseFragment() {
			@Override
			public void onPlayableChanged(PlayableId playableId, PlaybackState playbackState, Playable.PlayableType playableType) {
				pagedController.setQuery(playableId.stringValue());
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Constructed only for the work its constructor does on this fragment.
		new AllEpisodesLauncher(this, AllEpisodesLauncher.PageType.CLIP,  LinkFactory.createEmptyLink(), tlecId, dependencies);
		
		// attachToRoot is false because the framework itself adds the returned view to the
		// container.
		View view = inflater.inflate(getLayoutId(), container, false);
		HeadedGenericListViewImpl listView = (HeadedGenericListViewImpl) view.findViewById(R.id.generic_list_view);
		// The top padding comes from LayoutDimens for this fragment, which is a
		// HeaderHeightProvider.
		listView.setListViewTopPadding(LayoutDimens.getOffsetFor(this));
		pagedController.bindView(listView);
		return view;
	}

	@Override
	public void onDestroyView() {
		// The controller outlives its view and is bound again in the next onCreateView, so it must
		// release the current view before the framework tears it down.
		pagedController.onViewDestroyed();
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);
		// The state object itself stays in configChangeStore; only its key is parcelled.
		Object controllerState = pagedController.getState();
		ControllerStateCacheImpl.CacheKey key = configChangeStore.cacheKeyOf(controllerState);
		out.putParcelable("all_clips_view_controller_saved_state", key);
	}

	private Object getSavedState(Bundle bundle) {
		Object savedState = null;
		if (bundle != null) {
			// Reads the key that onSaveInstanceState wrote under the same name.
			ControllerStateCacheImpl.CacheKey key = (ControllerStateCacheImpl.CacheKey) bundle.get("all_clips_view_controller_saved_state");
			savedState = configChangeStore.lookupValue(key);
		}
		return savedState;
	}
	
	@Override
	public int getHeaderHeight() {
		Resources res = getResources();
		// Returns the list's top-bar padding resource in whole pixels; getDimensionPixelOffset
		// truncates any fraction.
		return res.getDimensionPixelOffset(R.dimen.generic_list_top_bar_padding);
	}
	
	private int getLayoutId() {
		return isFollowsEnabled ?   R.layout.all_programmes_follows_headed_generic_list_view : R.layout.all_programmes_generic_list_view;
	}
	

	/**
	 * Fetches the programme only to build the play-all queue context, since the controller was
	 * created earlier with PlayQueueContext.NULL.
	 */
	private void playAll(ProgrammeServices programmeServices) {
		programmeServices.createProgrammeTask(tlecId, dependencies.getConfigProvider())
				.doWhile(new ServiceTask.Condition() {
					@Override
					public boolean isTrue() {
						// The condition given to doWhile is whether the fragment is still added to
						// its activity.
						return isAdded();
					}
				})
				.onException(new ServiceTask.OnException() {
					@Override
					public void onException(Exception e) {
						// On failure, play-all still gets a context, but with an empty title and a
						// shared message instance rather than one that leads back to this clips
						// list.
						pagedController.setPlayQueueContext(new PlayQueueContextImpl("", uk.co.quarator.android.iplayerradiov2.ui.Message.SerializableMessage.INSTANCE, PlayQueueType.PLAYALL, true));
					}
				})
				.whenFinished(
						new ServiceTask.WhenFinished<Programme>() {
							@Override
							public void whenFinished(Programme programme) {
								// On success, the context carries the programme's display title
								// and a ViewAllClipsMsg for this tlec id.
								pagedController.setPlayQueueContext(new PlayQueueContextImpl(programme.getDisplayTitle(),new ViewAllClipsMsg(tlecId), PlayQueueType.PLAYALL, true));
							}
						}).start();
	}
}
