/*
 * Converts EPG time into pixels: one minute's width comes from a dimension resource, and a day is
 * 1440 such minutes.
 */
package uk.co.quarator.android.iplayerradio.epg;

import android.content.Context;

import uk.co.quarator.android.iplayerradio.R;

public class Time {
    public static final int HOURS_IN_EPG_DAY = 24;
    public static final int MINUTES_IN_EPG_DAY = 1440;
    public static int pixelPerMinute(Context mContext) {
        return + mContext.getResources().getDimensionPixelSize(R.dimen.epg_width_per_minute);
    }
    public static int pixelPerEpgDay(Context mContext) {
        // For example, 3 pixels per minute gives a day 4320 pixels wide.
        return pixelPerMinute(mContext) * MINUTES_IN_EPG_DAY;
    }
}
