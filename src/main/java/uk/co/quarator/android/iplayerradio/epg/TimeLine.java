/*
 * Draws the EPG hour ruler: a horizontal strip of 24 hour labels, each one hour wide in pixels,
 * starting from the date given to setStartDate. Each label draws a tick and a bar under its text.
 * Touch is ignored, so the strip moves only through TimeScrollView's setTime. For accessibility it
 * reports the time range now on screen, rebuilt only after a scroll, from the left scroll offset
 * and the view's width.
 */
package uk.co.quarator.android.iplayerradio.epg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewDebug;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import uk.co.quarator.android.iplayerradio.R;

public class TimeLine extends TimeScrollView {

    public static final String TAG = TimeLine.class.getCanonicalName();
    
    Paint mPaint;
    List<TimeAware> mListeners;
    Date mStartDay;
    /**
     * Formats as hour, minutes and am/pm marker, such as 7:05 PM; the hour labels lower-case this
     * to 7:05 pm.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a");
    LinearLayout mTimeContainer;
    LinearLayout.LayoutParams mParams;
    /**
     * Minutes from the start day added to give the start time in the content description.
     */
    private int mLeftTimeInMinutes;
   

    
    /**
     * Every scroll sets this, so the next getContentDescription call rebuilds the text; it starts
     * true so the first call builds it once a start date exists.
     */
    private boolean mContentDescDirty = true;
    private String mContentDesc = null;
    public TimeLine(Context context) {
        super(context);
        init(context);
    }

    public TimeLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TimeLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    protected void init(Context context) {
        mListeners = new ArrayList<TimeAware>();
        
        setHorizontalScrollBarEnabled(false);
        mPaint = new Paint();
        mPaint.setColor(Color.GRAY);
        setOverScrollMode(OVER_SCROLL_NEVER);

        super.init(context);
    }

    /**
     * Nothing shows until this is called, and each call rebuilds all 24 labels from the new date.
     */
    public void setStartDate(Date startDate) {
        mStartDay = startDate;

        setupTimeLine();
    }
    
    protected void setupTimeLine() {
        // HorizontalScrollView can host only one direct child, so the old label row is removed
        // before a new one is added.
        removeAllViews();
        mTimeContainer = new LinearLayout(mContext);
        mTimeContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // One shared layout, 60 minutes wide; for example, 2 pixels per minute gives labels of 120
        // pixels and a strip of 2880 pixels.
        mParams = new LinearLayout.LayoutParams(Time.pixelPerMinute(mContext) * 60, LayoutParams.WRAP_CONTENT);
        mParams.weight = 1;
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Europe/London"));
        cal.setTime(mStartDay);
        for( int i = 0; i < Time.HOURS_IN_EPG_DAY; i++ ){
            mTimeContainer.addView(createHour(cal.getTime()));
            cal.add(Calendar.HOUR_OF_DAY, 1);
        }
        
        addView(mTimeContainer);
    }

    private TextView createHour(Date date) {
        TextView textView = new TextView(mContext){
            
            @Override
            public void onDraw(Canvas canvas) {
                // A tick from mid-height to the bottom at the left edge and a 5-pixel bar along
                // the bottom are drawn before the text, so the text sits on top.
                canvas.drawLine(0, getHeight(), 0, getHeight()/2, mPaint);
                canvas.drawRect(0, getHeight() - 5, getWidth(), getHeight(), mPaint);
                
                super.onDraw(canvas);
            }
        };
        
        String time = dateFormat.format(date).toLowerCase();
        
        textView.setText(time);
        
        textView.setLayoutParams(mParams);
        textView.setPadding(10, 10, 0, 10);
        textView.setTextColor(getResources().getColor(R.color.light_grey));
        textView.setSingleLine();
        return textView;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        mContentDescDirty = true;
        // The left edge in whole minutes; at 2 pixels per minute, a scroll of 245 pixels gives
        // 122. The call to super then records that minute through setTime.
        mLeftTimeInMinutes = l / Time.pixelPerMinute(mContext);
        super.onScrollChanged(l, t, oldl, oldt);
    }
    
    @Override @ViewDebug.ExportedProperty(category = "accessibility")
    public CharSequence getContentDescription() {
        // Returns null until a start date is set; after that the text is rebuilt only when a
        // scroll has marked it dirty.
        if ( mContentDescDirty && null != mStartDay){
            mContentDescDirty = false;
            mContentDesc = buildContentDescription();
        }
        return mContentDesc;
    }
    
    protected String buildContentDescription(){
        String newContentDesc;
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Europe/London"));
        cal.setTime(mStartDay);
        // For example, at 2 pixels per minute with a left offset of 420 minutes and a width of 600
        // pixels, the range runs from 7 hours to 12 hours after the start date.
        cal.add(Calendar.MINUTE, mLeftTimeInMinutes);

        String startTime = dateFormat.format(cal.getTime());
        cal.add(Calendar.MINUTE, getWidth()/ Time.pixelPerMinute(mContext));
        String endTime = dateFormat.format(cal.getTime());
        // The resource format takes the start and end strings as its two arguments.
        newContentDesc = mContext.getResources().getString(R.string.timeline_desc_format, 
            startTime, endTime);
        return newContentDesc;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
