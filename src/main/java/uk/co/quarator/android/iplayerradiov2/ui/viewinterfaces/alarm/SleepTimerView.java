/*
 * Night-mode clock contract built on NextAlarmView. It refreshes the current time, shows or hides
 * the sleep time remaining, toggles snooze controls and offsets brightness. Night-mode changes and
 * snooze or cancel presses go to callbacks, and both callback types have do-nothing
 * implementations.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.alarm;

import uk.co.quarator.android.iplayerradiov2.ui.views.alarm.NextAlarmView;

public interface SleepTimerView extends NextAlarmView {
    void refreshCurrentTime();

    void hideSleepTimeRemaining();

    void showSnoozeControls();

    void hideSnoozeControls();

    boolean isConnected();

    void setBrightnessOffset(int brightnessOffset);

    void setNightModeChromeClickListener(NightModeListener nightModeListener);

    /**
     * Takes already formatted text, so the caller formats the remaining time.
     */
    void setSleepTimeRemaining(String timeRemaining);

    void setSnoozeControlCallback(SnoozeCallback callback);

    public interface NightModeListener {
        void onNightModeChanged(boolean enabled);
    }

    /**
     * Do-nothing implementations let a caller detach handling without passing null.
     */
    public static class NoOpNightModeListener implements NightModeListener {
        @Override
        public void onNightModeChanged(boolean enabled) {}
    }

    public static class NoOpSnoozeCallback implements SnoozeCallback {
        @Override
        public void onSnooze() {}
        @Override
        public void onCancel() {}
    }

    public interface SnoozeCallback {
        void onSnooze();
        void onCancel();
    }
}
