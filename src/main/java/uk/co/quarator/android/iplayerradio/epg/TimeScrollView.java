/*
 * Base horizontal strip for the EPG that keeps its scroll position and a minute of the day in
 * step. Any scroll records its left edge as a minute through setTime without scrolling again,
 * while setTime with scrolling moves to that minute times the pixels per minute. Subclasses
 * override init and call this version to set the context.
 */
package uk.co.quarator.android.iplayerradio.epg;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class TimeScrollView extends HorizontalScrollView implements TimeAware {
    public static final String TAG = TimeScrollView.class.getCanonicalName(); 
    /**
     * The last minute set, by a caller or by scrolling; null until the first setTime.
     */
    protected Integer mMinuteInDay;
    protected boolean mScrolled;
    protected Context mContext;
    protected Integer mLiveTime;
    protected Handler uiHandler;
    public static final int SET_TIME_DELAY = 50;

    public TimeScrollView(Context context) {
        super(context);
        init(context);
    }

    public TimeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TimeScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    protected void init(Context context) {
        mContext = context;
        mScrolled = false;
        uiHandler = new Handler();
    }
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Integer division truncates: at 3 pixels per minute, a left edge of 100 gives minute 33.
        int timeInMinutes = l / Time.pixelPerMinute(mContext);
        // Scrolling is off here, so recording the minute never starts another scrollTo.
        setTime(timeInMinutes, false);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public void setTime(int minuteInDay) {
        setTime(minuteInDay, true);
    }
    
    @Override
    public void setTime(int minuteInDay, boolean scrollToTime) {
        mMinuteInDay = minuteInDay;
        
        // At zero width nothing scrolls, and only the minute is stored.
        if ( scrollToTime && hasWidth() ) {
            scrollTo(mMinuteInDay * Time.pixelPerMinute(getContext()), 0);
                        
            if (!mScrolled) {
                mScrolled = true;
                // On the first scroll made by setTime only, onScrollChanged is also called
                // directly with the new left edge; that calls setTime with scrolling off, so it
                // does not recurse.
                onScrollChanged(mMinuteInDay * Time.pixelPerMinute(getContext()), 0, 0, 0);
            } 
        } 
   }

    protected boolean hasWidth() {
        return getWidth() > 0;
    }

}
