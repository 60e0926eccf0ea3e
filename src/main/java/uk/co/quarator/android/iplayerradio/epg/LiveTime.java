/*
 * Draws the live marker over the EPG time strip: a dashed pink vertical line with a pink badge
 * centred on it, at the pixel that matches the current minute of the day. It inherits horizontal
 * scrolling and minute tracking from TimeScrollView, but it ignores touch, so its scroll position
 * only follows setTime calls. setLiveTime turns a minute into pixels and asks for a redraw, and
 * nothing extra is drawn until it is first called.
 */
package uk.co.quarator.android.iplayerradio.epg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import uk.co.quarator.android.iplayerradio.R;

public class LiveTime extends TimeScrollView {

    public static final String TAG = LiveTime.class.getCanonicalName(); 

    /**
     * Pixel x of the live marker in content coordinates; it stays null until setLiveTime runs, and
     * onDraw skips the marker while it is null.
     */
    private Integer mLiveX;
    private Paint mStrokePaint;
    
    public LiveTime(Context context) {
        super(context);
        init(context);
    }
    
    public LiveTime(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LiveTime(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private Bitmap mBitmap;
    @Override
    protected void init(Context context) {
        mStrokePaint = new Paint();
        mStrokePaint.setColor(getResources().getColor(R.color.pink));
        mStrokePaint.setStyle(Paint.Style.STROKE);
        // Dashes of 3 pixels drawn and 3 skipped, starting at phase 0.
        mStrokePaint.setPathEffect(new DashPathEffect(new float[]{3,3}, 0));
        // Width 0 gives a hairline, one pixel wide at any canvas scale.
        mStrokePaint.setStrokeWidth(0);

        setHorizontalScrollBarEnabled(false);
        
        if ( Build.VERSION.SDK_INT > 11 ) 
        	setLayerType( View.LAYER_TYPE_SOFTWARE, null);
        
        mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.live_badge_pink);
        // TimeScrollView's setup runs last; it stores the context, resets the scrolled flag and
        // creates the handler.
        super.init(context);
    }
    
    /**
     * Sets the time in this view represented using minutes passed from the origin, which
     * should always be the 00:00 time of the current day in your timezone.
     * @param minuteInDay
     */
    public void setLiveTime(int minuteInDay) {
        // For example, at 2 pixels per minute, minute 600 (10:00) gives x 1200, and invalidate
        // redraws with the marker there.
        mLiveX = Time.pixelPerMinute(mContext) * minuteInDay;
        invalidate();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if ( mLiveX != null ){
            // The line runs from y 10 to the bottom, and the badge's top also sits at y 10,
            // shifted left by half its width so it is centred on the line.
            canvas.drawLine(mLiveX, 10, mLiveX, canvas.getHeight(), mStrokePaint);
            canvas.drawBitmap(mBitmap, mLiveX - (mBitmap.getWidth() / 2), 10, null);
        }
    }
}
