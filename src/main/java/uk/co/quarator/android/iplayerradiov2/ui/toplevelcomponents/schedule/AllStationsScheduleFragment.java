/*
 * Builds the all-stations schedule screen around a StationScheduleController. onCreate builds that
 * controller from dependencies tied to stationPickerController's task queue, restores its saved
 * state, attaches analytics, and wires listeners and bus handlers: playable events go to the
 * controller, and index or day messages go to the station picker presenter. onCreateView inflates
 * the layout, sets the schedule's top offset, and hands the picker and day picker views to the
 * presenter before binding the controller to its view. State is saved and restored as a parcelable
 * cache key from dayPickerController, stored under "controller_save_state".
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.schedule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageBus;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageSubscriber.Subscribe;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.DayChangedMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.IndexSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.common.LayoutDimens;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.PlayableProgressListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.TopLevelBaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ComponentProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ViewEventRouter;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.AlarmSoundController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ComponentController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ConfigChangeStore;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.stationactivity.ScheduleLabelFormatter;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateCacheImpl;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.v.StationScheduleController;
import uk.co.quarator.android.iplayerradiov2.ui.views.schedule.AllStationsScheduleViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.schedule.ScheduleStationPickerViewImpl;
import uk.co.quarator.android.media.PlaybackState;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;

public final class AllStationsScheduleFragment extends BaseFragment {

    private static final String TAG = "AllStationsScheduleFragment";

    /**
     * Both field initialisers run at construction, before onCreate. onCreate needs this task
     * queue, and restoreState needs dayPickerController.
     */
    private final ComponentController stationPickerController = new ComponentController(this, this);
    private final ConfigChangeStore dayPickerController = new ConfigChangeStore(this);
    /**
     * Assigned in the constructor. It gets scrollBy from IndexSelectedMsg and show from
     * DayChangedMessage, and bindStationPicker gives it its anchor and its added view.
     */
    private final ViewEventRouter stationPickerPresenter;
    private AlarmSoundController callbackRegistry = new AlarmSoundController(this);

    /**
     * Null until onCreate runs. onCreateView, onSaveInstanceState and both playable listeners
     * dereference it, so they rely on onCreate having run first.
     */
    private StationScheduleController scheduleController;

    public AllStationsScheduleFragment() {
        stationPickerPresenter = new ViewEventRouter();
    }

    public static AllStationsScheduleFragment newInstance() {
        return new AllStationsScheduleFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dependencies must exist before the controller is built, since they are its first
        // constructor argument.
        Dependencies stationScheduleControllerDependencies = createController();
        scheduleController = new StationScheduleController(
                stationScheduleControllerDependencies,
                this,
                getString(R.string.on_air_badge_text),
                new ScheduleLabelFormatter(getResources()),
                StatsReporter.getInstance(getActivity()));
        // Runs only after the controller exists, because restoring calls
        // scheduleController.restoreState.
        restoreState(savedInstanceState);
        setupAnalytics();

        // Every progress update calls playPlayable again with the reported id; the progress value
        // itself is ignored.
        callbackRegistry.addListener(new PlayableProgressListener() {
            @Override
            public void onProgressUpdated(PlayableId aPlayableId, Progress aPlayableProgress) {
                scheduleController.playPlayable(aPlayableId);
            }
        });

        // A playable change takes the same path as a progress update: only the id is used, and the
        // playback state and type are dropped.
        callbackRegistry.addListener(new TopLevelBaseFragment() {

            @Override
            public void onPlayableChanged(PlayableId aPlayableId, PlaybackState aPlaybackState, Playable.PlayableType aType) {
                scheduleController.playPlayable(aPlayableId);
            }

        });

        // The message's index is passed unchanged to scrollBy.
        registerHandler(IndexSelectedMsg.class, new MessageBus.Handler2<IndexSelectedMsg>() {
            @Override
            public void handle(IndexSelectedMsg message) {
                stationPickerPresenter.scrollBy(message.index);
            }
        });
    }

    private void restoreState(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            // The key is missing when saveControllerState found a null state; the controller then
            // keeps its freshly constructed state.
            ControllerStateCacheImpl.CacheKey schedule = (ControllerStateCacheImpl.CacheKey) savedInstanceState.getParcelable("controller_save_state");
            if(schedule != null) {
                Object value = dayPickerController.lookupValue(schedule);
                scheduleController.restoreState(value);
            }
        }
    }

    private Dependencies createController() {
        return ComponentProvider.createDependencies(getActivity(), stationPickerController.getTaskQueue());
    }

    private void setupAnalytics() {
        // The instance is not stored. Its effect comes entirely from the handlers its constructor
        // registers on this fragment.
        new ScheduleAnalytics(this);
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
        View root = aInflater.inflate(R.layout.all_station_schedule_fragment, aContainer, false);
        AllStationsScheduleViewImpl view = ((AllStationsScheduleViewImpl) root.findViewById(R.id.all_stations_schedule_view));
        // The offset is applied before bindStationPicker and before the controller is bound to the
        // view.
        applyTopOffset(view);
        bindStationPicker(root);

        scheduleController.bindView(view);

        return root;
    }

    @Subscribe
    private void onMsg(DayChangedMessage message) {
        // A DayChangedMessage only refreshes the station picker presenter.
        stationPickerPresenter.show();
    }

    private void bindStationPicker(View aRoot) {
        ScheduleStationPickerViewImpl pickerView = ((ScheduleStationPickerViewImpl) aRoot.findViewById(R.id.circular_stations_list_view));
        View dayPickerView = aRoot.findViewById(R.id.day_picker);
        // The station picker becomes the presenter's anchor, and the day picker is added as a
        // further view.
        stationPickerPresenter.setAnchorView(pickerView);
        stationPickerPresenter.addView(dayPickerView);
    }

    private void applyTopOffset(AllStationsScheduleViewImpl aAllStationsView) {
        // the schedule list starts below the station picker, and below the top bar when it is shown
        int stationScheduleTopOffset = 0;
        LayoutDimens layoutDimens = new LayoutDimens(getActivity());
        // For example, a picker height of 48 and a top bar height of 56 give 104 in portrait and
        // 48 in landscape.
        stationScheduleTopOffset += layoutDimens.getDimension(R.dimen.schedule_station_picker_height);
        if (layoutDimens.isPortrait()) {
            stationScheduleTopOffset += layoutDimens.getDimension(R.dimen.top_bar_height);
        }
        aAllStationsView.setStationScheduleTopOffset(stationScheduleTopOffset);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The cache key is put into outState before the superclass saves its own state.
        saveControllerState(outState);
        super.onSaveInstanceState(outState);
    }

    private void saveControllerState(Bundle outState) {
        Object state = scheduleController.getState();
        // A null controller state writes no key, so restoreState later skips restoring.
        if(state != null) {
            ControllerStateCacheImpl.CacheKey restoreKey = dayPickerController.cacheKeyOf(state);
            outState.putParcelable("controller_save_state", restoreKey);
        }
    }
}
