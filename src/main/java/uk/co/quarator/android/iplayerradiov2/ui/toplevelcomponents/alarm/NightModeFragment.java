/*
 * Runs a night clock screen around a SleepTimerPresenter. Its dependencies combine shared
 * components with the alarm scheduler and auto-stop service that onAttach creates, so attach must
 * come before onCreate. While the view exists, three sources push updates into the presenter:
 * scheduler alarm events, the system's per-minute time tick broadcast, and a one-second
 * DelayedTask that shows the remaining sleep time. User actions arrive as messages on a private
 * MessageBus that onCreate registers this fragment with. The subscribed methods snooze, stop and
 * finish, or record chrome visibility, and snooze, stop and back press all stop the backup alarm
 * service.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.alarm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.alarm.AlarmScheduler;
import uk.co.quarator.android.iplayerradiov2.alarm.AlarmSchedulerProvider;
import uk.co.quarator.android.iplayerradiov2.alarm.backup.BackUpAlarmService;
import uk.co.quarator.android.iplayerradiov2.lookup.AppStateLookup;
import uk.co.quarator.android.iplayerradiov2.playback.service.AutoStopServiceImpl;
import uk.co.quarator.android.iplayerradiov2.playback.service.PlayerService;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageBus;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageSubscriber;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.EmptyMessageV;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ShuffleMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ToggleMsg;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.alarm.SleepTimerView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ComponentProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ComponentController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.DelayedTask;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.alarmsettings.SleepTimerPresenter;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.MutableDependencies;

public final class NightModeFragment extends BaseFragment {

	private AlarmScheduler alarmScheduler;
    private AutoStopServiceImpl autoStopService;
	private AlarmScheduler.AlarmListener alarmListener;
	private AlarmTracker tracker;
	/**
	 * Owned by this fragment; onCreate registers the fragment on it so that the methods marked
	 * Subscribe below receive the ShuffleMessage, EmptyMessageV and ToggleMsg messages.
	 */
	private MessageBus messageBus = new MessageBus();
	private BroadcastReceiver timeTickReceiver;
	private SleepTimerPresenter sleepTimerPresenter;

	/**
	 * Refreshes the remaining time display after a one second delay.
	 */
	private DelayedTask.DelayedTaskCallback timeoutCallback = new DelayedTask.DelayedTaskCallback() {
		@Override
		public void onTimeout() {
			showSleepTimeRemaining();
		}
	};
	/**
	 * Built from the callback above with a 1000 ms delay; onCreateView resumes it and
	 * onDestroyView pauses it, so it only runs while a view exists.
	 */
	private DelayedTask timeoutTask = new DelayedTask(this, 1000L, timeoutCallback);
	/**
	 * Its task queue is handed to ComponentProvider when createDependencies builds the presenter's
	 * dependencies in onCreate.
	 */
	private ComponentController componentController = new ComponentController(this, this);

	private void showSleepTimeRemaining() {
		sleepTimerPresenter.showSleepTimeRemaining();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		alarmScheduler = AlarmSchedulerProvider.getScheduler(activity);
        autoStopService = new AutoStopServiceImpl(AppStateLookup.resolveAppState(activity));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker = new AlarmTracker(this);
		MessageSubscriber.register(this, messageBus);
		// createDependencies reads the scheduler and auto-stop service set in onAttach, so this
		// must stay after attach; the presenter lives across views and is rebound in each
		// onCreateView.
		sleepTimerPresenter = new SleepTimerPresenter(createDependencies(), this);

		// Alarm start and stop redraw the alarm state, while a snooze redraws the sleep state;
		// onCreateView adds this listener and onDestroyView removes it.
		alarmListener = new AlarmScheduler.AlarmListener() {
			@Override
			public void onAlarmStarted() {
				sleepTimerPresenter.onAlarmStateChanged();
			}

			@Override
			public void onSnoozed() {
				sleepTimerPresenter.onSleepStateChanged();
			}

			@Override
			public void onAlarmStopped() {
				sleepTimerPresenter.onAlarmStateChanged();
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_night_mode, container, false);
        SleepTimerView sleepTimerView = (SleepTimerView)view.findViewById(R.id.snooze_view);

        // The offset is measured against the activity window each time a view is created, so it
        // reflects the window as it is at that moment.
        sleepTimerView.setBrightnessOffset(computeBrightnessOffset());

		sleepTimerPresenter.bindView(sleepTimerView);
		tracker.trackNightClockPage();
		// Each listener, receiver and task started here has a matching stop in onDestroyView;
		// moving one without the other would leave callbacks running against a destroyed view.
		alarmScheduler.addAlarmListener(alarmListener);

		timeTickReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// compareTo returning 0 means the action equals ACTION_TIME_TICK, which the system
				// sends once a minute; the null check keeps a tick from reaching an unset
				// presenter.
				if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0 && sleepTimerPresenter != null) {
					sleepTimerPresenter.refreshSleepState();
				}
			}
		};
		getActivity().registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
		timeoutTask.resume();
		// Shows the remaining time at once rather than waiting a second for the first timeout.
		sleepTimerPresenter.showSleepTimeRemaining();

		return view;
	}

    /**
     * Returns the height of the screen area below the visible display frame.
     */
    private int computeBrightnessOffset() {
        // Works in pixels: the full display height minus the bottom edge of the visible window
        // frame, where getMetrics alone may leave out system bars.
        Display display = ((WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Rect rectgle= new Rect();
        Window window= getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
        int contentViewTop= rectgle.bottom;
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int realScreenHeight = metrics.heightPixels;

        // API 14 to 16 has no public real-size call, so the hidden getRawHeight is reached by
        // reflection, and if that throws, the getMetrics height stays; API 17 and later use
        // getRealMetrics, and older versions keep getMetrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                realScreenHeight = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (Exception ignored) {
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(metrics);
            realScreenHeight = metrics.heightPixels;
        }

        // contentViewTop holds the frame's bottom edge, so a real height of 1920 with a frame
        // bottom of 1776 gives 144, and equal values give 0.
        return realScreenHeight - contentViewTop;
    }

    @Override
	public void onDestroyView() {
		super.onDestroyView();
		alarmScheduler.removeAlarmListener(alarmListener);
		sleepTimerPresenter.onViewDestroyed();
		timeoutTask.pause();
		// Clearing the field makes a second call skip unregistering, which would otherwise throw
		// for a receiver that is no longer registered.
		if (timeTickReceiver != null) {
			getActivity().unregisterReceiver(timeTickReceiver);
			timeTickReceiver = null;
		}
	}

	@MessageSubscriber.Subscribe
	private void onMsg(ShuffleMessage msg) {
		// Snoozes the scheduler first, then asks PlayerService to stop and clear its notification,
		// records the snooze and stops the backup alarm.
		alarmScheduler.snooze();
        Intent intent = PlayerService.createStopAndClearNotificationIntent(getActivity());
        getActivity().startService(intent);
		tracker.trackSnooze();

		BackUpAlarmService.stop(getActivity());
	}

	@MessageSubscriber.Subscribe
	private void onMsg(final EmptyMessageV msg) {
        // Follows the snooze path without snoozing, then finishes the hosting activity, which ends
        // this screen.
        Intent intent = PlayerService.createStopAndClearNotificationIntent(getActivity());
        getActivity().startService(intent);
        tracker.trackStop();

		BackUpAlarmService.stop(getActivity());

		//finish activity
		getActivity().finish();
	}

	@MessageSubscriber.Subscribe
	private void onMsg(ToggleMsg message) {
		// Only records the new visibility; nothing on screen changes here.
		tracker.trackChromeVisibility(message.isEnabled());
	}

	private MutableDependencies createDependencies() {
		// Needs getActivity to be non-null, which holds because onCreate runs after attach.
		MutableDependencies dependencies = ComponentProvider.createDependencies(getActivity(), componentController.getTaskQueue());
		dependencies.setAlarmService(alarmScheduler);
        dependencies.setAutoStopService(autoStopService);
		return dependencies;
	}

	/**
	 * Always stops the backup alarm service and returns false.
	 */
	public boolean onBackPressed() {
		BackUpAlarmService.stop(getActivity());

		return false;
	}


}
