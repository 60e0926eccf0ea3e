/*
 * Alarm countdown contract. The view is shown or hidden, set to a target hour and minute and a
 * remaining time in milliseconds, and reports start, stop and cancel to one TimerListener.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.alarm;

public interface AlarmTimerView {
    void hide();
    void setRemainingMillis(long remainingMillis);
    void setTime(int hour, int minute);
    void show();
    void setListener(TimerListener listener);

    public interface TimerListener {

        void onStop();

        void onCancel();

        void onStart();
    }
}
