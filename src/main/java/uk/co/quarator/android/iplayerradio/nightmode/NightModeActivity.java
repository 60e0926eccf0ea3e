/*
 * Builds a dim full-screen clock in code, shows the alarm station's title when the intent has one,
 * and wires two buttons that hand snooze and stop requests to NightModeService.
 */
package uk.co.quarator.android.iplayerradio.nightmode;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.alarmClock.NightModeService;

/**
 * The night mode clock: a dim clock that keeps the screen on by the bed, opened from the alarm
 * screen and by the alarm when it goes off (with the alarm station's title, extra
 * "station_title"). Its buttons snooze and turn off a ringing alarm (NightModeService).
 */
public class NightModeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the clock is showing, and lets it show over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Black behind dark grey text keeps the clock dim in a dark room.
        layout.setBackgroundColor(Color.BLACK);

        // TextClock updates itself from the system time, so no timer is needed here.
        TextClock clock = new TextClock(this);
        clock.setTextColor(Color.DKGRAY);
        clock.setTextSize(72);
        layout.addView(clock);

        String stationTitle = getIntent().getStringExtra("station_title");
        // Without the extra, for example when opened from the alarm screen, no station line is
        // shown.
        if (stationTitle != null) {
            TextView station = new TextView(this);
            station.setTextColor(Color.DKGRAY);
            station.setText(stationTitle);
            layout.addView(station);
        }

        Button snooze = new Button(this);
        snooze.setText(R.string.snooze);
        snooze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sends the request to the service; the clock screen stays open.
                startService(NightModeService.createSnoozeAlarmIntent(NightModeActivity.this));
            }
        });
        layout.addView(snooze);

        Button turnOff = new Button(this);
        turnOff.setText(R.string.turn_off);
        turnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the alarm leaves this screen open as well.
                startService(NightModeService.createStopAlarmIntent(NightModeActivity.this));
            }
        });
        layout.addView(turnOff);

        setContentView(layout);
    }
}
