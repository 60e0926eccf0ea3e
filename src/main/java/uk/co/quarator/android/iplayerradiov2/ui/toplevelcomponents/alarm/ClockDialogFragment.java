/*
 * Shows the alarm timer in a dialog with a title and a close button, driving it through an
 * AutoStopPresenter built over the alarm scheduler and auto-stop service. onAttach must run first:
 * it creates the stats reporter, scheduler and presenter that onCreate uses to track the page and
 * onCreateView uses to bind the timer view. Scheduler changes and auto-stop events from an
 * AlarmSoundController both end in the presenter redrawing. Timer buttons send messages through
 * the inherited handle method and the close button through handleUnhandled. onDestroyView unbinds
 * the presenter and drops the scheduler listener that view creation added.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.alarm;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.alarm.AlarmController;
import uk.co.quarator.android.iplayerradiov2.alarm.AlarmScheduler;
import uk.co.quarator.android.iplayerradiov2.alarm.AlarmSchedulerProvider;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.lookup.AppStateLookup;
import uk.co.quarator.android.iplayerradiov2.playback.service.AutoStopServiceImpl;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.EmptyMessageF;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.EmptyMessageO;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.EmptyMsgAt;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.SkipMessage;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.alarm.AlarmTimerView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseDialogFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.AlarmSoundController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.alarmsettings.AutoStopPresenter;

public final class ClockDialogFragment extends BaseDialogFragment {
    private final AlarmSoundController alarmSoundController = new AlarmSoundController(this);
    private AlarmScheduler alarmScheduler;
    private StatsReporter statsReporter;
    private AutoStopPresenter autoStopPresenter;
    /**
     * Redraws the alarm state on each scheduler change; the null check covers a callback that
     * arrives before onAttach has created the presenter.
     */
    private final AlarmController.ChangeListener changeListener = new AlarmController.ChangeListener() {
        @Override
        public void onChanged() {
            if (null != autoStopPresenter) {
                autoStopPresenter.showAlarmState();
            }
        }
    };

    public static ClockDialogFragment newInstance() {
        return new ClockDialogFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        statsReporter = StatsReporter.getInstance(activity);
        alarmScheduler = AlarmSchedulerProvider.getScheduler(activity);
        final AutoStopServiceImpl autoStopService = new AutoStopServiceImpl(AppStateLookup.resolveAppState(activity));
        autoStopPresenter = new AutoStopPresenter(alarmScheduler, autoStopService);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statsReporter.trackPage("radio.clock.page");
        // Both auto-stop callbacks only redraw the auto-stop state, so a tick and a change look
        // the same to the view; the null check guards the time before onAttach.
        alarmSoundController.addListener(new AlarmSoundController.NullPlayerSourceListener() {
            @Override
            public void onAutoStopChanged() {
                if (null != autoStopPresenter) {
                    autoStopPresenter.showAutoStopState();
                }
            }

            @Override
            public void onAutoStopTick() {
                if (null != autoStopPresenter) {
                    autoStopPresenter.showAutoStopState();
                }
            }
        });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // setUpInterstitial expects this layout to hold the timer view, the title view and the
        // close view; if any id is missing, the later call on that view throws a
        // NullPointerException.
        final View contentView = inflater.inflate(R.layout.clock_dialog_fragment, container, false);
        setUpInterstitial(contentView);
        return contentView;
    }

    private void setUpInterstitial(final View contentView) {
        final AlarmTimerView alarmTimerView = (AlarmTimerView) contentView.findViewById(R.id.alarm_interstitial);
        autoStopPresenter.bindView(alarmTimerView);
        alarmScheduler.addChangeListener(changeListener);
        alarmTimerView.setListener(new AlarmTimerView.TimerListener() {
            @Override
            public void onStart() {
                handle(new EmptyMessageF());
            }

            @Override
            public void onStop() {
                handle(new EmptyMsgAt());
            }

            @Override
            public void onCancel() {
                handle(new SkipMessage());
            }
        });
        bindTitle(contentView);
        bindCloseButton(contentView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the same listener instance that setUpInterstitial added, keeping one
        // registration per created view.
        autoStopPresenter.onViewDestroyed();
        alarmScheduler.removeChangeListener(changeListener);
    }

    private void bindTitle(final View contentView) {
        // The title view id is taken from the com.cytavex.hss R class, not the app's own R, so
        // the layout must contain that id.
        final TextView titleTextView = (TextView) contentView.findViewById(com.cytavex.hss.R.id.title);
        // The title text is the app's clock string, read through the view's context so it follows
        // the current resources and locale.
        titleTextView.setText(contentView.getContext().getString(R.string.clock));
    }

    private void bindCloseButton(final View contentView) {
        final View closeButton = contentView.findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing goes through handleUnhandled, while the timer buttons go through handle.
                handleUnhandled(new EmptyMessageO());
            }
        });
    }
}
