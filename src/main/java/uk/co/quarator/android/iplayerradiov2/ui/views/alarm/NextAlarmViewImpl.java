/*
 * Shows the next alarm's time and either its station or a default-sound label, fading each part in
 * when it is set. The spoken description is built from the two text views on each request, so it
 * matches the screen without separate updates.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.alarm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class NextAlarmViewImpl extends RelativeLayout implements NextAlarmView {

    private final TextView alarmTimeText;
    private final TextView stationText;

    private View alarmIcon;

    public NextAlarmViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NextAlarmViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.next_alarm_time, this, true);
        alarmTimeText = (TextView) findViewById(R.id.next_alarm_time);
        stationText = (TextView) findViewById(R.id.next_alarm_station);

        alarmIcon = findViewById(R.id.alarm_icon);
    }

    @Override
    public void setAlarmTime(int hour, int min) {
        // Uses the same alarm_time_setting format as the alarm tile, with hour and min as
        // arguments.
        String timeFormatted = getResources().getString(R.string.alarm_time_setting, hour, min);
        alarmTimeText.setText(timeFormatted);
        ViewUtils.fadeIn(alarmIcon);
        ViewUtils.fadeIn(alarmTimeText);

    }

    @Override
    @SuppressLint("GetContentDescriptionOverride")
    public CharSequence getContentDescription() {
        CharSequence timeText = alarmTimeText.getText();
        CharSequence stationNameText = stationText.getText();
        return getContext().getString(R.string.next_alarm, timeText, stationNameText);
    }

    @Override
    public void setStationName(String stationName) {
        setStationText(stationName);
    }

    @Override
    public void showDefaultSound() {
        // The default-sound label goes into the station text view, so the description then reads
        // it in the station slot.
        setStationText(getResources().getString(R.string.alarm_sound));

    }

    private void setStationText(String name) {
        stationText.setText(name);
        ViewUtils.fadeIn(stationText);
    }

}
