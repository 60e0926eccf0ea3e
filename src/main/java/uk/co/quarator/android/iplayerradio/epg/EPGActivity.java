/*
 * Builds the guide's view tree in code, moves the time line and live marker to the current minute
 * and restores the saved vertical scroll each time the screen resumes, and saves that scroll on
 * pause. onResume and onPause use the views and the preferences helper that onCreate makes, so
 * they depend on it having run. The day's start is worked out again from London midnight on each
 * call.
 */
package uk.co.quarator.android.iplayerradio.epg;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import uk.co.quarator.android.iplayerradio.OrientationChangeActivity;

/**
 * The full programme guide, shown in landscape (turning a screen to landscape opens it, turning
 * it back closes it; see OrientationChangeActivity). It lays out the guide's day from 00:00
 * London time: the time line, the live time marker at the current minute, and the schedule area
 * (rows of stations in SchVrtScrollView, each row's day in SchHrzScrollView), scrolled to now
 * and to the vertical position the guide was left at.
 * <p>
 * The stations' schedule rows (epg.station.StationSchedule) and their logos
 * (StationImagesScrollView) load through the app's Nitro services layer, which does not build
 * here, so the schedule area stays empty.
 */
public class EPGActivity extends OrientationChangeActivity {

    /**
     * The guide's day is counted from midnight in this zone, whatever the device's zone is.
     */
    private static final String LONDON = "Europe/London";

    private TimeLine mTimeLine;
    private LiveTime mLiveTime;
    private SchVrtScrollView mSchVrtScrollView;
    private EPGSharedPreferencesHelper mPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds the vertical scroll position from one visit to the next.
        mPreferences = new EPGSharedPreferencesHelper(this);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mTimeLine = new TimeLine(this);
        root.addView(mTimeLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mLiveTime = new LiveTime(this);
        root.addView(mLiveTime, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mSchVrtScrollView = new SchVrtScrollView(this);
        SchHrzScrollView schHrzScrollView = new SchHrzScrollView(this);
        ScheduleContainer scheduleContainer = new ScheduleContainer(this);
        scheduleContainer.setOrientation(LinearLayout.VERTICAL);
        // The schedule container is one guide day wide, so the horizontal scroll view can move
        // across the whole day.
        schHrzScrollView.addView(scheduleContainer, new FrameLayout.LayoutParams(Time.pixelPerEpgDay(this),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mSchVrtScrollView.addView(schHrzScrollView);
        // Height 0 with weight 1 gives the schedule area whatever height is left below the time
        // line and the live marker.
        root.addView(mSchVrtScrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        Date startOfDay = startOfToday();
        mTimeLine.setStartDate(startOfDay);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Minutes since London midnight; at 14:30 London time this is 870.
        final int minuteInDay = (int) ((System.currentTimeMillis() - startOfToday().getTime()) / 60000L);
        final int savedY = mPreferences.getY(this);
        // Posted so that it runs after the pending layout; ScrollView.scrollTo clamps to the size
        // of its child, and before layout that size is nothing.
        mTimeLine.post(new Runnable() {
            @Override
            public void run() {
                mTimeLine.setTime(minuteInDay);
                mLiveTime.setLiveTime(minuteInDay);
                mLiveTime.setTime(minuteInDay);
                // A negative value means no position is stored, so the view stays at the top.
                if (savedY >= 0) {
                    mSchVrtScrollView.scrollTo(0, savedY);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        EPGSharedPreferencesHelper.IEditor editor = mPreferences.getEditor();
        // Saved on every pause, so the next resume comes back to the same row of stations.
        editor.setY(mSchVrtScrollView.getScrollY());
        editor.commit();
    }

    @Override
    public boolean isEPGActivity() {
        return true;
    }

    private static Date startOfToday() {
        // Takes today's date in London and sets the time to 00:00:00.000.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(LONDON));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
