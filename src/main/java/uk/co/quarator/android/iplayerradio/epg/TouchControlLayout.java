package uk.co.quarator.android.iplayerradio.epg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Manages the scrolling related touch events within the EPG. Horizontal gestures are forwarded to the time line, live
 * time and schedule scroll views; vertical gestures to the schedule and station image scroll views.
 */
public class TouchControlLayout extends RelativeLayout {

    private static final String TAG = TouchControlLayout.class.getCanonicalName();

    Context mContext;

    TimeLine mTimeLine;
    LiveTime mLiveTime;
    SchHrzScrollView mSchHrzScrollView; // Scrollview holding the scrollview which contains the stations with schedules
                                       // for one day
    SchVrtScrollView mSchVrtScrollView; // Scroll view containing the horizontal scroll views for each station
    StationImagesScrollView mStationImagesScrollView; // Scroll view containing the images of the stations

    private GestureDetector mFlingGestureDetector;

    public TouchControlLayout(Context context) {
        super(context);
        init(context);
    }

    public TouchControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchControlLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    protected void init(Context context) {
        mContext = context;
        mFlingGestureDetector = new GestureDetector(mContext, new FlingGestureListener());
    }

    /**
     * Sets the TimeLine ScrollView in the EPG
     * 
     * @param scrollView
     */
    public void setTimeLine(TimeLine scrollView) {
        mTimeLine = scrollView;
    }

    /**
     * Sets the LiveTime ScrollView in the EPG
     * 
     * @param scrollView
     */
    public void setLiveTime(LiveTime scrollView) {
        mLiveTime = scrollView;
    }

    /**
     * Sets the SchHrzScrollView in the EPG.
     * 
     * @param scrollView Scrollview holding the scrollview which contains the stations with schedules for one day
     */
    public void setSchHrzScrollView(SchHrzScrollView scrollView) {
        mSchHrzScrollView = scrollView;
    }

    /**
     * Sets the ScrollView in the EPG containing the images of the stations.
     * 
     * @param stationImagesScrollView
     */
    public void setStationImagesScrollView(StationImagesScrollView stationImagesScrollView) {
        mStationImagesScrollView = stationImagesScrollView;
    }

    /**
     * Sets the VrtScrollView in the EPG containing the vertical scroll views for each station
     * 
     * @param scrollView
     */
    public void setSchVrtScrollView(SchVrtScrollView scrollView) {
        mSchVrtScrollView = scrollView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees the whole gesture here; returning true keeps later events of the
        // gesture coming to this layout.
        mFlingGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only events the detector consumes are taken from the children; onDown returns false, so
        // a plain tap still reaches the episode views.
        boolean result = mFlingGestureDetector.onTouchEvent(event);
        return result;
    }

    private class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The stronger axis wins, so a diagonal fling moves only one set of views and the grid
            // never scrolls on both axes at once.
            if (Math.abs(velocityX) > Math.abs(velocityY)) {
                // Velocities are negated because a finger moving right must scroll content left,
                // the opposite sign of a scroll offset.
                mTimeLine.fling(-(int) velocityX);
                mLiveTime.fling(-(int) velocityX);
                mSchHrzScrollView.fling(-(int) velocityX);
            } else {
                mSchVrtScrollView.fling(-(int) velocityY);
                mStationImagesScrollView.fling(-(int) velocityY);
            }

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (Math.abs(distanceX) > Math.abs(distanceY)) {

                // Only the time line is scrolled by the distance; the others copy its resulting
                // scrollX, so clamping at its edges keeps all three aligned.
                mTimeLine.scrollBy((int) distanceX, 0);
                mLiveTime.scrollTo(mTimeLine.getScrollX(), 0);
                mSchHrzScrollView.scrollTo(mTimeLine.getScrollX(), 0);
            } else {
                mSchVrtScrollView.scrollBy(0, (int) distanceY);
                // The station images follow the schedule's clamped scrollY rather than applying
                // the distance themselves, so the rows and images cannot drift apart.
                mStationImagesScrollView.scrollTo(0, mSchVrtScrollView.getScrollY());
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent event) {

            // Flinging with zero velocity on every view halts any fling still running, so a touch
            // stops the grid at once.
            mTimeLine.fling(0);
            mLiveTime.fling(0);
            mSchHrzScrollView.fling(0);
            mSchVrtScrollView.fling(0);
            mStationImagesScrollView.fling(0);

            // Returning false leaves the down event to the children so clicks on episodes still
            // work.
            return false;
        }
    }

}
