/*
 * Shows how long an episode stays available as a single text line, choosing the wording from the
 * whole days left until the expiry date. Over a year, two or more days, and the final day each get
 * their own message, and a date already past hides the line.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.AvailabilityView;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;
import uk.co.quarator.android.iplayerradiov2.util.DateUtils;

public final class EpisodeAvailabilityViewImpl extends RelativeLayout implements AvailabilityView
{
    public EpisodeAvailabilityViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public EpisodeAvailabilityViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.m_episode_availability, this, true);
    }

    /**
     * Shows the over-a-year message rather than hiding the line.
     */
    @Override public void clearAvailability() {
        setDaysLeftText(getResources().getString(R.string.available_for_over_a_year));
    }

    @Override public void setAvailability(Date availableUntil) {
        setAvailabilityText(availableUntil, R.string.available_for_over_a_year, R.string.available_for_x_days);
    }

    private void setAvailabilityText(Date expires, int yearString, int daysString) {
        Date today = new Date();
        String text = "";
        int daysLeft = (int) DateUtils.daysBetween(today, expires);

        // With 365 or more days the year text is used. From 2 to 364 the count fills the days
        // format, so 30 days yields that string with 30. At 0 or 1 the expiry day and time are
        // shown. A negative count leaves the text empty, so setDaysLeftText hides the view.
        if(daysLeft >= 365) text = getResources().getString(yearString);
        else if(daysLeft >= 2) text = String.format(getResources().getString(daysString), daysLeft);
        else if(daysLeft >= 0) text = formatExpiry(expires);
        setDaysLeftText(text);
    }

    private void setDaysLeftText(String text) {
        TextView textView = (TextView) findViewById(R.id.days_left_text);
        // Empty text hides the view with GONE, so it takes no space. Any other text is shown and
        // faded in.
        if(!text.isEmpty()) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
            ViewUtils.fadeIn(textView);
        }
        else {
            textView.setVisibility(View.GONE);
        }
    }

    private String formatExpiry(Date expires) {
        // Locale.ENGLISH fixes the markers as AM and PM, so the replace calls below match them. An
        // expiry then reads like "Fri 6:30 pm".
        SimpleDateFormat format = new SimpleDateFormat("EEE h:mm a", Locale.ENGLISH);
        String time = format.format(expires);
        time = time.replace("AM", "am");
        time = time.replace("PM", "pm");
        return getResources().getString(R.string.expires_x_date, time);
    }
}
