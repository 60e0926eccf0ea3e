/*
 * Runs the full-screen alarm settings page. It inflates the layout, gives the AlarmSettingsView to
 * an AlarmSettingsController, and turns the controller's subscribed messages into writes on the
 * AlarmScheduler and calls on the AlarmSettingsTracker. The scheduler is fetched in onAttach, the
 * tracker and controller are built in onCreate, and the view is bound in onCreateView. Android
 * calls these in that order, which is what makes each object exist before it is used. Choosing a
 * station opens AllStationsDialogFragment as a child fragment.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.alarm;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.alarm.AlarmScheduler;
import uk.co.quarator.android.iplayerradiov2.alarm.AlarmSchedulerProvider;
import uk.co.quarator.android.iplayerradiov2.alarm.TimeOfDay;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageSubscriber;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.PageIndexMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.StationNameMessage2;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.alarm.AlarmSettingsView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ComponentProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ComponentController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.alarmsettings.AlarmMessage;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.alarmsettings.AlarmSettingsController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.alarmsettings.NightModeMessage;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.alarmsettings.ShowAllStationsMessage;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.alarmsettings.SnoozeTimeMessage;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.alarmsettings.TimeSelectedMessage;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.alarmsettings.VolumeChangedMessage;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.MutableDependencies;

public final class AlarmSettingsFragment extends BaseFragment {

    private AlarmSettingsController presenter;
    /**
     * Built when the fragment is constructed, with this fragment passed in both roles. Its task
     * queue is handed to the dependencies in createController, so it must already exist when
     * onCreate runs.
     */
    private ComponentController messageHandler = new ComponentController(this, this);
    private AlarmScheduler alarmManager;
    /**
     * Created in onCreate and then used by bindViews and by most message handlers to record each
     * changed setting.
     */
    private AlarmSettingsTracker settingsAdapter;

    public static AlarmSettingsFragment newInstance() {
        return new AlarmSettingsFragment();
    }

    /**
     * Adds the dialog through the child fragment manager under a fixed tag without a back-stack
     * entry. The dialog passes a picked station on as StationNameMessage2 and then dismisses
     * itself.
     */
    public void showStationChooser() {
        AllStationsDialogFragment allStationsDialogFrag = AllStationsDialogFragment.newInstance();
        getChildFragmentManager().beginTransaction().add(allStationsDialogFrag, "alarm_station_frag_tag").commit();
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Set here because onAttach runs before onCreate, and createController reads this field
        // when the controller is built there.
        alarmManager = AlarmSchedulerProvider.getScheduler(activity);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.alarm_settings_fragment, container, false);

        bindViews(root);

        return root;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both objects must be created here and not later, because onCreateView calls bindViews,
        // which uses them.
        settingsAdapter = new AlarmSettingsTracker(getActivity());
        presenter = new AlarmSettingsController(createController(), this);
    }

    private MutableDependencies createController() {
        MutableDependencies controller = ComponentProvider.createDependencies(getActivity(), messageHandler.getTaskQueue());
        // The alarm service is the scheduler fetched in onAttach, so the controller and this
        // fragment's handlers write to the same object.
        controller.setAlarmService(alarmManager);
        return controller;
    }

    private void bindViews(final View root) {
        AlarmSettingsView view = (AlarmSettingsView) root.findViewById(R.id.alarm_settings);
        // Records a settings-page visit each time a view is created, then binds the view so the
        // controller can send its messages.
        settingsAdapter.trackSettingsPage();
        presenter.bindView(view);
    }

    @MessageSubscriber.Subscribe
    private void onMsg(TimeSelectedMessage msg) {
        // Hours and minutes are stored as a TimeOfDay, and the tracker is given the whole message.
        alarmManager.setAlarmTime(new TimeOfDay(msg.getHours(), msg.getMinutes()));
        settingsAdapter.trackAlarmTime(msg);
    }

    @MessageSubscriber.Subscribe
    private void onMsg(NightModeMessage msg) {
        // The enabled flag from the night-mode switch drives the scheduler's enabled state and is
        // also recorded as a switch change.
        alarmManager.setEnabled(msg.isEnabled());
        settingsAdapter.trackSwitch(msg.isEnabled());
    }

    @MessageSubscriber.Subscribe
    private void onMsg(PageIndexMessage msg) {
        // The page index is used directly as the volume level, through the same setter that
        // VolumeChangedMessage uses, and it is not tracked.
        alarmManager.setVolumeLevel(msg.getIndex());
    }

    @MessageSubscriber.Subscribe
    private void onMsg(AlarmMessage message) {
        alarmManager.setDays(message.getAlarmItem());
        settingsAdapter.trackRepeat(message.getAlarmItem());
    }

    @MessageSubscriber.Subscribe
    private void onMsg(ShowAllStationsMessage message) {
        showStationChooser();
    }

    @MessageSubscriber.Subscribe
    private void onMsg(StationNameMessage2 msg) {
        // The name only updates the title the controller shows. The station id, as its string
        // value, is what gets tracked and stored in the scheduler.
        presenter.setStationTitle(msg.getName());
        settingsAdapter.trackStation(msg.getStationId().stringValue());
        alarmManager.setStationId(msg.getStationId().stringValue());
    }

    @MessageSubscriber.Subscribe
    private void onMsg(SnoozeTimeMessage snoozeTimeMessage) {
        final int snoozeMinutes = snoozeTimeMessage.getSnoozeMinutes();
        settingsAdapter.trackSnooze(snoozeMinutes);
        // The tracker receives minutes as sent, but the scheduler receives milliseconds. For
        // example, 5 minutes becomes 5 * 60 * 1000 = 300000.
        alarmManager.setSnoozeMinutes(snoozeMinutes * 60 * 1000);
    }

    @MessageSubscriber.Subscribe
    private void onMsg(VolumeChangedMessage message) {
        final int volume = message.getVolume();
        // Volume changes go straight to the scheduler and are not recorded by the tracker.
        alarmManager.setVolumeLevel(volume);
    }

}
