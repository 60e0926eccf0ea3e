/*
 * Shows an alarm timer screen whose state comes from an AutoStopPresenter built over the app's
 * alarm scheduler and auto-stop service. onAttach creates the stats reporter, the scheduler and
 * the presenter, so it must run before onCreate, which tracks the page and listens to an
 * AlarmSoundController. It must also run before onCreateView, which binds the presenter to the
 * inflated timer view. Auto-stop events from the sound controller and change events from the
 * scheduler both end in the presenter redrawing. Presses on the timer view become messages passed
 * to the inherited handle method, and onDestroyView undoes the binding and the scheduler listener
 * that view creation added.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.alarm;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.alarm.AlarmController;
import uk.co.quarator.android.iplayerradiov2.alarm.AlarmScheduler;
import uk.co.quarator.android.iplayerradiov2.alarm.AlarmSchedulerProvider;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.lookup.AppStateLookup;
import uk.co.quarator.android.iplayerradiov2.playback.service.AutoStopServiceImpl;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.EmptyMessageE;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.EmptyMsgAt;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.PreviousMessage;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.alarm.AlarmTimerView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.AlarmSoundController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.alarmsettings.AutoStopPresenter;

public final class AlarmInterstitialFragment extends BaseFragment {
    /**
     * Built with the fragment itself as its field initialiser, so it exists before any lifecycle
     * callback; onCreate adds the listener that forwards auto-stop events to the presenter.
     */
    private final AlarmSoundController alarmSoundController = new AlarmSoundController(this);
    private AlarmScheduler alarmScheduler;
    private StatsReporter statsReporter;
    private AutoStopPresenter autoStopPresenter;
    /**
     * Redraws the alarm state on each scheduler change; it is registered only while a view exists,
     * between setUpInterstitial and onDestroyView.
     */
    private final AlarmController.ChangeListener changeListener = new AlarmController.ChangeListener() {
        @Override
        public void onChanged() {
            // The presenter is assigned in onAttach, so this check keeps a callback that arrives
            // before attach from failing on null.
            if (null != autoStopPresenter) {
                autoStopPresenter.showAlarmState();
            }
        }
    };

    public static AlarmInterstitialFragment newInstance() {
        return new AlarmInterstitialFragment();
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
        alarmSoundController.addListener(new AlarmSoundController.NullPlayerSourceListener() {
            @Override
            public void onAutoStopChanged() {
                // Same guard as the scheduler listener; a tick and a change both only redraw the
                // auto-stop state, so the view cannot tell them apart.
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
        final View contentView = inflater.inflate(R.layout.alarm_interstitial_fragment, container, false);
        setUpInterstitial(contentView);
        return contentView;
    }

    private void setUpInterstitial(final View contentView) {
        final AlarmTimerView alarmTimerView = (AlarmTimerView) contentView.findViewById(R.id.alarm_interstitial);
        // The presenter is bound before the scheduler listener is added, so any change event after
        // this point finds a bound view.
        autoStopPresenter.bindView(alarmTimerView);
        alarmScheduler.addChangeListener(changeListener);
        alarmTimerView.setListener(new AlarmTimerView.TimerListener() {
            @Override
            public void onStart() {
                handle(new EmptyMessageE());
            }

            @Override
            public void onStop() {
                handle(new EmptyMsgAt());
            }

            @Override
            public void onCancel() {
                handle(new PreviousMessage());
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the same listener instance that setUpInterstitial added, so rebuilding the view
        // keeps one registration rather than stacking a second.
        autoStopPresenter.onViewDestroyed();
        alarmScheduler.removeChangeListener(changeListener);
    }

}
