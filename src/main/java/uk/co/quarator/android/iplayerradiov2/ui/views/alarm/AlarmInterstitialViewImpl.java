/*
 * Builds a three-tile menu (alarm, night mode, sleep timer) from an inflated layout and turns each
 * tile's tap into one callback on a single TimerListener. The presenter drives the two tiles that
 * have state. show() and setTime() switch the alarm tile between its idle and active look, and
 * hide() and setRemainingMillis() do the same for the timer tile. Each state change updates the
 * icon, subtitle and accessibility description together, so spoken text matches what is drawn. The
 * night-mode tile has no state and only raises a callback.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.alarm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.alarm.AlarmTimerView;
import uk.co.quarator.android.iplayerradiov2.util.TimeFormatter;

public final class AlarmInterstitialViewImpl extends RelativeLayout implements AlarmTimerView {

    private static final String TAG = AlarmInterstitialViewImpl.class.getSimpleName();
    private final InterstitialClockItemViewImpl alarmItem;
    private final InterstitialClockItemViewImpl timerItem;

    /**
     * Set after construction. Taps made before setListener is called are dropped by the null
     * checks in the click handlers.
     */
    private TimerListener listener;

    public AlarmInterstitialViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlarmInterstitialViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.m_alarm_interstitial, this, true);

        alarmItem = (InterstitialClockItemViewImpl) findViewById(R.id.alarm_item);
        alarmItem.setTitle(context.getString(R.string.alarm));
        alarmItem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The alarm tile reports onStart, the night-mode tile onStop and the timer
                    // tile onCancel, so the listener tells the three tiles apart by which method
                    // is called.
                    listener.onStart();
                }
            }
        });
        alarmItem.setContentDescription(context.getString(R.string.alarm_button));

        InterstitialClockItemViewImpl nightModeItem = (InterstitialClockItemViewImpl) findViewById(R.id.night_clock_item);
        nightModeItem.setDrawableId(R.drawable.ic_night);
        nightModeItem.setTitle(context.getString(R.string.night_mode));
        nightModeItem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStop();
                }

            }
        });
        nightModeItem.setContentDescription(context.getString(R.string.night_mode_button));

        timerItem = (InterstitialClockItemViewImpl) findViewById(R.id.timer_item);
        timerItem.setTitle(context.getString(R.string.sleep_timer_chooser_fragment_title));
        timerItem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        timerItem.setContentDescription(context.getString(R.string.sleep_timer_button));
    }

    @Override
    public void show() {
        // Resets the alarm tile to its idle look: plain icon, no subtitle and the same plain
        // button description the constructor set.
        alarmItem.setDrawableId(R.drawable.ic_alarm);
        alarmItem.hideSubtitle();
        if (getContext() != null) {
            alarmItem.setContentDescription(getContext().getString(R.string.alarm_button));
        }
    }

    @Override
    public void setTime(int hour, int min) {
        alarmItem.setDrawableId(R.drawable.ic_alarm_active);
        // hour and min are format arguments to alarm_time_setting, the same resource
        // NextAlarmViewImpl uses, so both views show an alarm time the same way.
        String alarmText = getContext().getString(R.string.alarm_time_setting, hour, min);
        alarmItem.setSubtitle(alarmText);
        if (getContext() != null) {
            alarmItem.setContentDescription(getContext().getString(R.string.alarm_button_active, hour, min));
        }
    }

    @Override
    public void hide() {
        // Counterpart of show() for the timer tile: idle icon, subtitle removed and the plain
        // sleep-timer description restored.
        timerItem.setDrawableId(R.drawable.ic_sleep);
        timerItem.hideSubtitle();
        timerItem.setContentDescription(getContext().getString(R.string.sleep_timer_button));

    }

    @Override
    public void setRemainingMillis(long millis) {
        timerItem.setDrawableId(R.drawable.ic_sleep_active);
        String timeText = TimeFormatter.formatMillis(millis);
        timerItem.setSubtitle(timeText);
        if (getContext() != null) {
            // The compact form from formatMillis goes on screen and the verbose form goes into the
            // description, so a screen reader is given the longer wording.
            String a11yText = TimeFormatter.formatMillisVerbose(millis);
            timerItem.setContentDescription(getContext().getString(R.string.sleep_timer_button_remaining, a11yText));
        }

    }

    @Override
    public void setListener(TimerListener listener) {
        this.listener = listener;
    }
}
