/*
 * Dialog fragment for editing the alarm. A presenter renders the settings and a station-list
 * controller drives the alarm settings view; both are created in onCreate and bound in
 * onCreateView. User actions arrive as bus messages, and most handlers persist the change to the
 * AlarmStore obtained in onAttach, then refresh the presenter. A time event is forwarded to the
 * parent and closes the dialog, and a picker event adds the all-stations dialog as a child
 * fragment. The alarm id from the arguments is used on destroy to release analytics stats state.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.alarm;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.alarm.AlarmRequest;
import uk.co.quarator.android.iplayerradiov2.alarm.AlarmStore;
import uk.co.quarator.android.iplayerradiov2.alarm.AlarmStoreFactory;
import uk.co.quarator.android.iplayerradiov2.tracking.stats.AnalyticsTracker;
import uk.co.quarator.android.iplayerradiov2.ui.events.AlarmDeletedEvent;
import uk.co.quarator.android.iplayerradiov2.ui.events.AlarmTimeEvent;
import uk.co.quarator.android.iplayerradiov2.ui.events.StationChosenEvent;
import uk.co.quarator.android.iplayerradiov2.ui.messaging.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.base.BaseDialogFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.base.DialogSizer;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.base.ViewControllerFactory;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.helpers.BusReceiver;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.alarm.AlarmClearEvent;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.alarm.AlarmHourEvent;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.alarm.AlarmMinutesEvent;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.alarm.AlarmSetEvent;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.alarm.AlarmStationEvent;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.alarm.ShowStationPickerEvent;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.alarm.StationListController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.StationListViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.alarm.AlarmSettingsView;

public final class AlarmSettingsDialogFragment extends BaseDialogFragment {

	private AlarmSettingsPresenter presenter;
	private StationListController viewController;
	private AlarmStore alarmStore;
	private long alarmId;

	/**
	 * Its bus is the one given to the view controller scope, so the controller's events come back
	 * to the handlers here.
	 */
	private BusReceiver busReceiver = new BusReceiver(this, this);

	@MessageHandler
	private void onMsg(AlarmTimeEvent msg) {
		// Forwarding happens before dismiss, while this dialog is still attached.
		forwardMessage(msg);
		dismiss();
	}

	@MessageHandler
	private void onMsg(AlarmStationEvent msg) {
		alarmStore.save(msg.getStation());
		presenter.show(msg.getStation());
	}

	@MessageHandler
	private void onMsg(AlarmClearEvent msg) {
		alarmStore.save(msg.getSetting());
		presenter.show(msg.getSetting());
	}

	@MessageHandler
	private void onMsg(AlarmSetEvent msg) {
		// Only the hour and minute are persisted, as a new AlarmRequest; the presenter receives
		// the whole event.
		alarmStore.save(new AlarmRequest(msg.getHour(), msg.getMinute()));
		presenter.show(msg);
	}

	@MessageHandler
	private void onMsg(final AlarmDeletedEvent msg) {
		alarmStore.saveOption(msg.getAlarm());
	}

	/**
	 * The alarm id travels under the key stats_state_key, is read back in onCreate and is used in
	 * onDestroy.
	 */
	public static AlarmSettingsDialogFragment newInstance(long alarmId) {
		Bundle args = new Bundle();
		args.putLong("stats_state_key", alarmId);
		AlarmSettingsDialogFragment alarmSettingsDialogFragment = new AlarmSettingsDialogFragment();
		alarmSettingsDialogFragment.setArguments(args);
		return alarmSettingsDialogFragment;
	}

	@Override
	public void onAttach (Activity activity) {
		super.onAttach(activity);
		// Set here because onAttach runs before onCreate, where createViewController hands this
		// store to the view controller; every handler that saves also depends on it.
		this.alarmStore = AlarmStoreFactory.getInstance(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.alarm_settings_fragment, container, false);
		bindViews(view);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog);
		DialogSizer.setSize(this, getResources().getDimensionPixelSize(R.dimen.alarm_setting_dialogue_width), getResources().getDimensionPixelSize(R.dimen.alarm_setting_dialogue_height));

		// Both must exist before onCreateView, because bindViews initialises the presenter and
		// hands the view to the controller.
		presenter = new AlarmSettingsPresenter(this);
		viewController = new StationListController(createViewController(), this);

		// Bundle.getLong returns 0 when the key is absent.
		alarmId = getArguments().getLong("stats_state_key");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the analytics stats state registered under the alarm id, after the superclass
		// teardown.
		AnalyticsTracker.getInstance(getActivity()).releaseStatsState(alarmId);
	}

	private StationListViewController createViewController() {
		StationListViewController viewController = ViewControllerFactory.createScope(getActivity(), busReceiver.getBus());
		// Relies on alarmStore already being set by onAttach; otherwise the controller would
		// receive null.
		viewController.setAlarmStore(alarmStore);
		return viewController;
	}

	private void bindViews(View view) {
		setTitle(view);
		setCloseListener(view);

		AlarmSettingsView alarmSettingsView = (AlarmSettingsView) view.findViewById(R.id.alarm_settings);
		presenter.initialise();
		viewController.setView(alarmSettingsView);
	}

	private void setTitle(View view) {
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(view.getContext().getString(R.string.alarm));
	}

	private void setCloseListener(View view) {
		view.findViewById(R.id.close).setOnClickListener(new CloseClickListener(this));
	}

	public void showStationPicker() {
		// commit schedules the transaction, so the child dialog appears on a later main-thread
		// pass, not during this call.
		getChildFragmentManager().beginTransaction().add(AllStationsDialogFragment.newInstance(), "alarm_station_frag_tag")
				.commit();
	}

	@MessageHandler
	private void onMsg(ShowStationPickerEvent msg) {
		showStationPicker();
	}

	@MessageHandler
	private void onMsg(StationChosenEvent msg) {
		// The chosen station updates the list selection, the presenter and the store; the
		// presenter and the store get the id as a string.
		viewController.selectStation(msg.getStation());
		presenter.show(msg.getStationId().stringValue());
		alarmStore.save(msg.getStationId().stringValue());
	}

	@MessageHandler
	private void onMsg(AlarmMinutesEvent msg) {
		int minutes = msg.getMinutes();
		presenter.show(minutes);
		// Stored in milliseconds: for example, 15 minutes becomes 15 * 60000 = 900000, while the
		// presenter still gets minutes.
		alarmStore.save(minutes * 60000);
	}

	@MessageHandler
	private void onMsg(AlarmHourEvent msg) {
		int hours = msg.getHour();
		// The hour goes through saveOption, and the presenter is not refreshed here.
		alarmStore.saveOption(hours);
	}
}
