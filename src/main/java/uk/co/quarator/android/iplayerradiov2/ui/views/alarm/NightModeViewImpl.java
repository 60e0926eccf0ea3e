/*
 * A full-screen night clock over a dim cover, with next-alarm details, a sleep-timer readout,
 * snooze and dismiss buttons and a brightness slider. Tapping the background toggles the system
 * bars and tells the NightModeListener. Each system-UI visibility change shows or hides the
 * brightness control to match, and when the bars are visible it re-arms a 10-second timer that
 * hides them again. The clock text changes only when refreshCurrentTime is called, so the caller
 * sets its schedule. Alarm details pass straight through to the embedded NextAlarmView.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.alarm;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.alarm.SleepTimerView;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.ConnectivityChecker;

public final class NightModeViewImpl extends RelativeLayout implements SleepTimerView {

    /**
     * No-op defaults let the buttons and background be tapped before any listener is set, with no
     * null checks.
     */
    private SnoozeCallback snoozeCallback = new NoOpSnoozeCallback();
    private NightModeListener nightModeListener = new NoOpNightModeListener();

    private final TextView currentTimeText;
    private NextAlarmView nextAlarmView;

    View alarmTimeContainer;
    View snoozeContainer;

    /**
     * Created with no looper argument, so hideNavRunnable runs on the thread that built the view.
     */
    private Handler handler = new Handler();

    private final BrightnessControl brightnessControl;
    private final View sleepTimeWrapper;
    private final TextView sleepTimeRemainingText;


    public NightModeViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NightModeViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.m_night_mode_view, this, true);

        alarmTimeContainer = findViewById(R.id.alarm_time_container);
        nextAlarmView = (NextAlarmView) findViewById(R.id.next_alarm);

        View dimCover = findViewById(R.id.night_mode_dim);

        snoozeContainer = findViewById(R.id.snooze_container);

        currentTimeText = (TextView) findViewById(R.id.current_time);
        // The font is loaded from the app's assets each time this view is built.
        Typeface currentTimeFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Thin.ttf");
        currentTimeText.setTypeface(currentTimeFont);

        setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {

            @Override
            public void onSystemUiVisibilityChange(int vis) {
                // Stored so the tap handler can tell from the last reported flags whether the bars
                // are showing.
                systemUiVisibility = vis;
                boolean isVisible = isNavVisible(systemUiVisibility);

                brightnessControl.setControlVisible(isVisible);

                if (isVisible) {
                    // Each time the bars reappear, whether from a tap or from the system, they
                    // hide again 10 s after the latest visibility change.
                    scheduleNavHide();
                }
            }
        });

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean isVisible = isNavVisible(systemUiVisibility);

                // Example: with the bars visible (flags 0), a tap sets LOW_PROFILE and FULLSCREEN
                // and reports false; the next tap clears them and reports true.
                setNavVisibility(!isVisible);
                // Reports the state just requested, before the system's visibility callback
                // confirms it.
                nightModeListener.onNightModeChanged(!isVisible);
            }
        });

        View snoozeButton = findViewById(R.id.snooze);
        snoozeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                snoozeCallback.onSnooze();
            }
        });

        View stopButton = findViewById(R.id.dismiss);
        stopButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                snoozeCallback.onCancel();
            }
        });

        // The clock is set once here, and the bars hide after 10 s even if the user never taps.
        updateCurrentTime();
        scheduleNavHide();

        // The visibility listener registered above reads this field, so it must be assigned before
        // that listener first fires.
        brightnessControl = (BrightnessControl) findViewById(R.id.brightness_control);
        brightnessControl.setDimCover(dimCover);

        sleepTimeWrapper = findViewById(R.id.sleep_time_wrapper);
        sleepTimeRemainingText = (TextView) findViewById(R.id.sleep_time_remaining);
    }

    void setNavVisibility(boolean visible) {
        // The three LAYOUT flags stay set in both states, so the content keeps a full-screen
        // layout whether the bars are shown or hidden.
        int newUiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (!visible) {
            newUiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE // dim nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
        }
        // The system answers through onSystemUiVisibilityChange, which updates systemUiVisibility
        // and the brightness control.
        setSystemUiVisibility(newUiOptions);
    }

    /**
     * Last flags reported by the system. It is 0 until the first callback, and isNavVisible reads
     * 0 as bars visible.
     */
    int systemUiVisibility;

    Runnable hideNavRunnable = new Runnable() {

        @Override
        public void run() {
            setNavVisibility(false);
        }
    };

    private void scheduleNavHide() {
        handler.removeCallbacks(hideNavRunnable);
        // Removing first means only the latest request counts: the bars hide 10 000 ms after the
        // most recent call.
        handler.postDelayed(hideNavRunnable, 1000 * 10);
    }

    @Override
    public void setSleepTimeRemaining(String remaining) {
        sleepTimeWrapper.setVisibility(View.VISIBLE);
        sleepTimeRemainingText.setText(remaining);
    }

    @Override
    public void hideSleepTimeRemaining() {
        // INVISIBLE keeps the wrapper's layout space while hiding it.
        sleepTimeWrapper.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setNightModeChromeClickListener(NightModeListener listener) {
        nightModeListener = listener;
    }

    @Override
    public void setSnoozeControlCallback(SnoozeCallback snoozeCallback) {
        this.snoozeCallback = snoozeCallback;
    }

    @Override
    public void refreshCurrentTime() {
        updateCurrentTime();
    }

    @Override
    public void showSnoozeControls() {
        // The alarm-time and snooze containers swap in place, and INVISIBLE keeps each one's
        // space.
        alarmTimeContainer.setVisibility(View.INVISIBLE);
        snoozeContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSnoozeControls() {
        alarmTimeContainer.setVisibility(View.VISIBLE);
        snoozeContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean isConnected() {
        // Checked fresh on each call through a new ConnectivityChecker; nothing is cached.
        return new ConnectivityChecker(getContext()).isConnected();
    }

    @Override
    public void setBrightnessOffset(int offset) {
        // LayoutParams here is RelativeLayout.LayoutParams, so the control's parent must be a
        // RelativeLayout. The offset becomes a bottom margin in pixels.
        LayoutParams layoutParams = (LayoutParams) brightnessControl.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, offset);
        brightnessControl.setLayoutParams(layoutParams);
    }

    // true when neither the low-profile nor the fullscreen flag is set
    private boolean isNavVisible(int visibility) {
        return (visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) == 0
                && (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;
    }
    
    private void updateCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // Zero-padded 24-hour form, for example 7:05 pm gives "19:05".
        String hourString = String.format("%02d:%02d", hour, minute);
        currentTimeText.setText(hourString);
        currentTimeText.setContentDescription(getResources().getString(R.string.current_time, hourString));
    }

    @Override
    public void setAlarmTime(int hour, int min) {
        nextAlarmView.setAlarmTime(hour, min);
    }

    @Override
    public void setStationName(String name) {
        nextAlarmView.setStationName(name);

    }

    @Override
    public void showDefaultSound() {
        nextAlarmView.showDefaultSound();
    }

}
