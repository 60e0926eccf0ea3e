/*
 * Shows a station's broadcast schedule through a ScheduleController and a
 * StationSchedulePresenter, and highlights the playing item. onCreate reads the station id, builds
 * the controller with a BroadcastCellPresenter whose stats action sends a BroadcastMessage,
 * restores state, creates the presenter and looks up a ViewVisibilityListener. Unlike the other
 * fragments here, controller state is written into the fragment's own arguments bundle as a
 * ConfigChangeStore key and read back from there, not from savedInstanceState. onCreateView binds
 * the schedule view, reports the day picker view as shown and offsets the schedule below the tabs;
 * onDestroyView reports it hidden.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.stationactivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.broadcasts.Broadcast;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.BroadcastMessage;
import uk.co.quarator.android.iplayerradiov2.ui.common.LayoutDimens;
import uk.co.quarator.android.iplayerradiov2.ui.common.ListenerFinder;
import uk.co.quarator.android.iplayerradiov2.ui.common.ViewVisibilityListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.PlayableProgressListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.TopLevelBaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ComponentProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.BroadcastCellPresenter;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.ImageSource;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.TopLevelBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders.BroadcastThumbnailLoader;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.AlarmSoundController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ComponentController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ConfigChangeStore;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.daypicker.ScheduleController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.daypicker.ScheduleObserver;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateCacheImpl;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateKey;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.views.station.schedule.StationScheduleViewImpl;
import uk.co.quarator.android.media.PlaybackState;

public final class StationScheduleFragment extends BaseFragment {
    private static final String TAG = "i";

    /**
     * Uses the key "stationId", which readStationId must match; the other fragments use
     * "station_id".
     */
    public static StationScheduleFragment newInstance(String stationId) {
        StationScheduleFragment fragment = new StationScheduleFragment();
        Bundle args = new Bundle();
        args.putString("stationId", stationId);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Its task queue backs the dependencies built in createContext.
     */
    private final ComponentController lifecycleBinder = new ComponentController(this, this);

    private final ConfigChangeStore stateCacheHelper = new ConfigChangeStore(this);
    private ScheduleController scheduleController;
    private StationSchedulePresenter dayPicker;
    private ViewVisibilityListener tabNavigator;
    private View dayPickerView;

    private StationId stationId = StationId.NULL;
    private AlarmSoundController playbackEvents = new AlarmSoundController(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // Read first because setUpScheduleController and createDayPicker both use stationId.
        stationId = readStationId(arguments);

        // The controller must exist before restoreScheduleState hands it state, and before the
        // listeners below call it.
        setUpScheduleController();
        restoreScheduleState();
        createDayPicker();

        // Listen to progress updates from playback events
        playbackEvents.addListener(new PlayableProgressListener() {
            @Override
            public void onProgressUpdated(PlayableId id, Progress progress) {
                // Both the progress listener and the playable-change listener pass the id to
                // onPlayableUpdated.
                scheduleController.onPlayableUpdated(id);
            }
        });

        // Looked up here because onCreateView and onDestroyView both call it with the day picker
        // view.
        tabNavigator = ListenerFinder.findListener(this);
    }

    private void setUpScheduleController() {
        final Dependencies context = createContext();
        // Cells get thumbnails, a stats action that opens the broadcast, image keys, the on-air
        // badge text and schedule labels built from resources.
        BroadcastCellPresenter cellPresenter = new BroadcastCellPresenter(context,
                new BroadcastThumbnailLoader(context),
                new TopLevelBinder.StatsActionListener<Broadcast>() {
                    @Override
                    public void onStatsClicked(Broadcast data) {
                        openBroadcast(data);
                    }
                },
                new ImageSource<Broadcast>() {
                    @Override
                    public ControllerStateKey imageFor(Broadcast data) {
                        // getClass() here is the anonymous ImageSource's class, paired with the
                        // broadcast pid to form the key.
                        return new ControllerStateKey(getClass(), data.getPid());
                    }
                },
                getString(R.string.on_air_badge_text),
                new ScheduleLabelFormatter(getResources()),
                StatsReporter.getInstance(getActivity()));
        scheduleController = new ScheduleController(context, this, cellPresenter);
        scheduleController.setStationId(stationId.stringValue());
        scheduleController.setListener(new ScheduleObserver() {
        });

        // Listen to currently playing item so we can highlight it in the list
        playbackEvents.addListener(new TopLevelBaseFragment() {
            @Override
            public void onPlayableChanged(PlayableId id, PlaybackState state, Playable.PlayableType playableType) {
                scheduleController.onPlayableUpdated(id);
            }
        });
    }

    private void restoreScheduleState() {
        Bundle arguments = this.getArguments();
        // Absent on first creation, so restoring is skipped and the controller keeps its fresh
        // state.
        ControllerStateCacheImpl.CacheKey cacheKey = arguments.getParcelable("controller_save_state");

        if (cacheKey != null) {
            Object state = stateCacheHelper.lookupValue(cacheKey);
            scheduleController.restoreState(state);
        }
    }

    private Dependencies createContext() {
        return ComponentProvider.createDependencies(getActivity(), lifecycleBinder.getTaskQueue());
    }

    private void createDayPicker() {
        dayPicker = new StationSchedulePresenter(this, stationId.stringValue());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.station_schedule_fragment, container, false);

        StationScheduleViewImpl stationScheduleView = (StationScheduleViewImpl) inflate.findViewById(R.id.station_schedule);

        scheduleController.bindView(stationScheduleView);

        dayPickerView = inflate.findViewById(R.id.day_picker);
        // Paired with onViewHidden in onDestroyView for the same dayPickerView.
        tabNavigator.onViewShown(dayPickerView);
        applyTopOffset(stationScheduleView);
        return inflate;
    }

    private void applyTopOffset(StationScheduleViewImpl scheduleView) {
        LayoutDimens dimens = new LayoutDimens(getActivity());
        // The offset is the station tab height; in portrait the top bar height is added, so with
        // both set it is their sum, and in landscape only the tab height.
        int topOffset = dimens.getDimension(R.dimen.station_tab_height);

        if (dimens.isPortrait()) {
            topOffset += dimens.getDimension(R.dimen.top_bar_height);
        }

        scheduleView.setTopOffset(topOffset);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        tabNavigator.onViewHidden(dayPickerView);
    }

    private StationId readStationId(Bundle arguments) {
        StationId id = StationId.NULL;
        // A missing, null or empty id all leave StationId.NULL.
        if (arguments != null && arguments.containsKey("stationId")) {
            String stringId = arguments.getString("stationId");

            if (stringId != null && !stringId.isEmpty()) {
                id = new StationId(stringId);
            }
        }

        return id;
    }

    private void openBroadcast(Broadcast broadcast) {
        // Sends the broadcast together with this fragment's station id through handle.
        handle(new BroadcastMessage(stationId, broadcast));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // State goes into the arguments bundle rather than outState, and is read back by
        // restoreScheduleState.
        saveScheduleState();
        super.onSaveInstanceState(outState);
    }

    private void saveScheduleState() {
        Object state = scheduleController.getState();
        ControllerStateCacheImpl.CacheKey cacheKey = stateCacheHelper.cacheKeyOf(state);
        Bundle arguments = this.getArguments();
        // Needs non-null arguments, which newInstance always sets.
        arguments.putParcelable("controller_save_state", cacheKey);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Both checks are needed because this can be called before onCreate, while the controller
        // and presenter are still null.
        if (scheduleController != null) {
            scheduleController.refreshView(isVisibleToUser);
        }

        if (dayPicker != null) {
            dayPicker.setRefreshing(isVisibleToUser);
        }
    }
}
