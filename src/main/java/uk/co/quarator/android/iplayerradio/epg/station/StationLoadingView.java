/*
 * A placeholder segment of a station row, sized to a span of minutes, that shows the loading text
 * over a disabled background, keeps that label at the visible left edge while scrolled, and
 * consumes all touches.
 */
package uk.co.quarator.android.iplayerradio.epg.station;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.epg.ScrollChangeListener;
import uk.co.quarator.android.iplayerradio.epg.Time;

/**
 * Simple view used when selectively loading elements inside the station schedule. Displays 'Loading' inside a lighter
 * layout until loaded.
 */
public class StationLoadingView extends RelativeLayout implements ScrollChangeListener {

    public static final String TAG = StationLoadingView.class.getCanonicalName();

    Context mContext;

    int mTimeInMinutes;

    EPGTextView mTitle;

    public StationLoadingView(Context context, int timeInMinutes) {
        super(context);

        setBackgroundResource(R.drawable.epg_background_disabled);

        mContext = context;
        mTimeInMinutes = timeInMinutes;

        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        // The width is pixels per minute times the span; StationSchedule passes 1440 minutes, a
        // whole day.
        params.width = Time.pixelPerMinute(mContext) * timeInMinutes;
        setLayoutParams(params);

        LayoutInflater.from(context).inflate(R.layout.epg_schedule_loading, this, true);
        mTitle = (EPGTextView) findViewById(R.id.schedule_title);

        mTitle.setText(R.string.loading);
    }

    /**
     * When any part is visible, the visible rectangle's left value is the width scrolled out of
     * view, so padding the title by it keeps the text at the visible start.
     */
    public void onScrollChanged() {
        Rect r = new Rect();
        if (getLocalVisibleRect(r)) {
            mTitle.shiftLeft(r.left);
        }
    }

    /**
     * Returning true consumes every touch, so the placeholder reacts to no gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // swallow
        return true;

    }
}
