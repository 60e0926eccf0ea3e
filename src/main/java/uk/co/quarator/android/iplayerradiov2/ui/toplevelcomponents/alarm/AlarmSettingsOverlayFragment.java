/*
 * Presents the alarm settings controls in a dialog-style layout. Its lifecycle order is the same
 * as the full-screen page: the AlarmScheduler is fetched in onAttach, and the AlarmSettingsTracker
 * and AlarmSettingsController are built in onCreate. onCreateView then binds the
 * AlarmSettingsView, fills in the title and wires the close button. Subscribed handlers write each
 * changed setting to the scheduler and record most of them with the tracker. A station is chosen
 * through a child AllStationsDialogFragment.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.alarm;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.alarm.AlarmScheduler;
import uk.co.quarator.android.iplayerradiov2.alarm.AlarmSchedulerProvider;
import uk.co.quarator.android.iplayerradiov2.alarm.TimeOfDay;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageSubscriber;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.EmptyMessageO;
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

/**
 * Overlay version of the alarm settings page. It adds a title and a close button that sends
 * EmptyMessageO. Message handling matches the full-screen fragment.
 */
public final class AlarmSettingsOverlayFragment extends BaseFragment {

    private AlarmSettingsController presenter;
    /**
     * Built during construction. createController takes its task queue in onCreate, so it must
     * exist before then.
     */
    private ComponentController messageHandler = new ComponentController(this, this);
    private AlarmScheduler alarmManager;
    private AlarmSettingsTracker settingsAdapter;

    public static AlarmSettingsOverlayFragment newInstance() {
        // No arguments are put on the fragment, so there is nothing to restore between instances.
        AlarmSettingsOverlayFragment alarmSettingsFragment = new AlarmSettingsOverlayFragment();

        return alarmSettingsFragment;
    }

    /**
     * The dialog is added as a child fragment under a fixed tag, with no back-stack entry. It
     * passes the chosen station back as StationNameMessage2 before dismissing.
     */
    public void showStationChooser() {
        AllStationsDialogFragment allStationsDialogFrag = AllStationsDialogFragment.newInstance();
        getChildFragmentManager().beginTransaction().add(allStationsDialogFrag, "alarm_station_frag_tag").commit();
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreate, so the scheduler is ready when createController passes it
        // to the dependencies.
        alarmManager = AlarmSchedulerProvider.getScheduler(activity);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.alarm_settings_dialog_fragment, container, false);

        bindViews(root);

        return root;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView, whose bindViews call needs both of them.
        settingsAdapter = new AlarmSettingsTracker(getActivity());
        presenter = new AlarmSettingsController(createController(), this);
    }

    private MutableDependencies createController() {
        MutableDependencies controller = ComponentProvider.createDependencies(getActivity(), messageHandler.getTaskQueue());
        // The controller and this fragment's handlers share one scheduler, so values the
        // controller reads match what the handlers write.
        controller.setAlarmService(alarmManager);
        return controller;
    }

    private void bindViews(final View root) {
        AlarmSettingsView view = (AlarmSettingsView) root.findViewById(R.id.alarm_settings);
        // Records a page visit on every view creation. Binding comes next, and only after that are
        // the title and close button set up on the same root view.
        settingsAdapter.trackSettingsPage();
        presenter.bindView(view);
        setTitle(root);
        bindCloseButton(root);
    }

    @MessageSubscriber.Subscribe
    private void onMsg(TimeSelectedMessage msg) {
        alarmManager.setAlarmTime(new TimeOfDay(msg.getHours(), msg.getMinutes()));
        settingsAdapter.trackAlarmTime(msg);
    }

    @MessageSubscriber.Subscribe
    private void onMsg(NightModeMessage msg) {
        alarmManager.setEnabled(msg.isEnabled());
        settingsAdapter.trackSwitch(msg.isEnabled());
    }

    @MessageSubscriber.Subscribe
    private void onMsg(PageIndexMessage msg) {
        // The page index is passed on as the volume level, using the same setter as the
        // VolumeChangedMessage handler, and it is not tracked.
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
        // The station name only changes the displayed title. The id's string value is what is
        // tracked and stored as the alarm station.
        presenter.setStationTitle(msg.getName());
        settingsAdapter.trackStation(msg.getStationId().stringValue());
        alarmManager.setStationId(msg.getStationId().stringValue());
    }

    @MessageSubscriber.Subscribe
    private void onMsg(SnoozeTimeMessage snoozeTimeMessage) {
        final int snoozeMinutes = snoozeTimeMessage.getSnoozeMinutes();
        settingsAdapter.trackSnooze(snoozeMinutes);
        // The tracker is given minutes, but the scheduler is given milliseconds. For example, 10
        // minutes becomes 10 * 60 * 1000 = 600000.
        alarmManager.setSnoozeMinutes(snoozeMinutes * 60 * 1000);
    }

    @MessageSubscriber.Subscribe
    private void onMsg(VolumeChangedMessage message) {
        final int volume = message.getVolume();
        alarmManager.setVolumeLevel(volume);
    }

    /**
     * The title view is looked up in the inflated layout and given the alarm string from this
     * app's resources.
     */
    private void setTitle(View root) {
        ((TextView) root.findViewById(com.cytavex.hss.R.id.title)).setText(root.getContext().getString(R.string.alarm));
    }

    private void bindCloseButton(View root) {
        // Clicking close does not remove the fragment directly; it only sends a message.
        root.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is requested by message, leaving removal of the overlay to whoever
                // handles EmptyMessageO.
                handle(new EmptyMessageO());
            }
        });
    }

}
