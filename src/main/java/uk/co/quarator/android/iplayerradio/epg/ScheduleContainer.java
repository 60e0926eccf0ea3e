package uk.co.quarator.android.iplayerradio.epg;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/*
 * A container class to hold station rows. It is scroll aware so when the screen is 
 * scrolled, this class passes this on to its visible children using the ScrollChangeListener.
 */
public class ScheduleContainer extends LinearLayout implements ScrollChangeListener{

    public static final String TAG = ScheduleContainer.class.getCanonicalName();

    public ScheduleContainer(Context context) {
        super(context);
    }
    
    public ScheduleContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScheduleContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onScrollChanged() {
        for ( int i = 0; i < getChildCount(); i++ ){
            View view = getChildAt(i);
            // A Rect is allocated for each child on every scroll event.
            Rect r = new Rect();
            if ( view.getLocalVisibleRect(r) ) {
                if ( view instanceof ScrollChangeListener){
                    ScrollChangeListener l = (ScrollChangeListener)view;
                    l.onScrollChanged();
                }
            }
        }
        
    }
}
