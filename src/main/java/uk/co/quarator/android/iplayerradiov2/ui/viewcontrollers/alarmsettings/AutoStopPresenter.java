/*
 * Shows the alarm time and the auto-stop countdown on an AlarmTimerView. bindView attaches the
 * view and then calls showAlarmState and showAutoStopState. Both do nothing while no view is
 * bound, so callers can use them at any time to refresh.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.alarmsettings;

import uk.co.quarator.android.iplayerradiov2.alarm.AlarmStatus;
import uk.co.quarator.android.iplayerradiov2.alarm.TimeOfDay;
import uk.co.quarator.android.iplayerradiov2.playback.service.AutoStopService;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.alarm.AlarmTimerView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;

public final class AutoStopPresenter extends BaseViewController {
    private AlarmStatus alarmSettings;
    private final AutoStopService autoStopService;
    
    @Override
    public void onViewInflated(Object view) {
        bindView((AlarmTimerView) view);
    }
    
    public AutoStopPresenter(AlarmStatus alarmSettings, AutoStopService autoStopService)
    {
        this.alarmSettings = alarmSettings;
        this.autoStopService = autoStopService;
    }
    
    public void bindView(AlarmTimerView alarmTimerView) {
        super.onViewInflated(alarmTimerView);
        showAlarmState();
        showAutoStopState();
    }

    
    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
    }

    public void showAutoStopState() {
        if (hasView()) {
            // A null service is treated like no pending auto-stop, so the countdown is hidden.
            if (autoStopService != null && autoStopService.willAutoStop()) {
                ((AlarmTimerView) getView()).setRemainingMillis(autoStopService.getAutoStopTimeRemaining());
            } else {
                ((AlarmTimerView) getView()).hide();
            }
        }
    }

    /**
     * Snoozing is checked first, so a snooze time takes precedence over the regular alarm time.
     */
    public void showAlarmState() {
        if (hasView()) {
            // Both flags are read before the branch. The alarm time is only read when the alarm is
            // not snoozed and is enabled.
            boolean snoozed = alarmSettings.isSnoozed();
            boolean enabled = alarmSettings.getState().isEnabled();
            if (snoozed) {
                TimeOfDay snoozeTime = alarmSettings.getSnoozeTime();
                ((AlarmTimerView) getView()).setTime(snoozeTime.getHour(), snoozeTime.getMinute());
            } else if (enabled) {
                TimeOfDay alarmTime = alarmSettings.getState().getAlarmTime();
                ((AlarmTimerView) getView()).setTime(alarmTime.getHour(), alarmTime.getMinute());
            } else {
                ((AlarmTimerView) getView()).show();
            }
        }
    }
}
