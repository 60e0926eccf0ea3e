/*
 * A disabled segment of a station row marking a span when the station is off air, placed by a left
 * margin and sized by minutes in a FrameLayout. Its subtitle gives the next on-air time, or the
 * tomorrow text when no time is given. While scrolled it keeps both labels at the visible left
 * edge, and it consumes touches.
 */
package uk.co.quarator.android.iplayerradio.epg.station;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.epg.ScrollChangeListener;
import uk.co.quarator.android.iplayerradio.epg.Time;

public class StationOffAirView extends LinearLayout implements ScrollChangeListener {

    public static final String TAG = StationOffAirView.class.getCanonicalName();

    /**
     * Twelve-hour hour, minutes and AM/PM marker, lowercased where used, giving text such as
     * 6:30pm.
     */
    SimpleDateFormat mNextOnFormat = new SimpleDateFormat("h:mma");

    Context mContext;

    Date mOnAir;
    int mTimeInMinutes;

    EPGTextView mTitle;
    EPGTextView mSubTitle;

    public StationOffAirView(Context context, Date onAir, int timeInMinutes, int leftMargin) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.drawable.epg_episode_background);
        // Off air channels do not display programme page.
        setEnabled(false);

        mContext = context;

        mOnAir = onAir;
        mTimeInMinutes = timeInMinutes;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.leftMargin = leftMargin;
        // For example 3 pixels per minute and 90 minutes give a width of 270 pixels.
        params.width = Time.pixelPerMinute(mContext) * timeInMinutes;
        params.gravity = 0;
        setLayoutParams(params);

        LayoutInflater.from(context).inflate(R.layout.epg_schedule_off_air, this, true);
        mTitle = (EPGTextView) findViewById(R.id.schedule_title);
        mTitle.setText(R.string.station_off_air);

        mSubTitle = (EPGTextView) findViewById(R.id.schedule_subtitle);
        // If there's no onAir date then it's off until tomorrow
        if (mOnAir != null) {
            String nextOn = mContext.getString(R.string.next_on_);
            mSubTitle.setText(nextOn + mNextOnFormat.format(mOnAir).toLowerCase());
        } else {
            mSubTitle.setText(R.string.next_on_tomorrow);
        }
    }

    /**
     * The visible rectangle's left value is how far the view's start is scrolled out of sight;
     * both labels are padded by it.
     */
    public void onScrollChanged() {
        Rect r = new Rect();
        if (getLocalVisibleRect(r)) {
            mTitle.shiftLeft(r.left);
            mSubTitle.shiftLeft(r.left);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // swallow
        return true;

    }
}
