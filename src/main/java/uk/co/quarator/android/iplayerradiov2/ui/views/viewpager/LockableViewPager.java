package uk.co.quarator.android.iplayerradiov2.ui.views.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Use this view pager in place of the normal support version if you need to selectively lock the horizontal scroll
 * behaviour. This is implemented with a current limitation - the boolean can only be set in code, not in XML.
 */
public final class LockableViewPager extends ViewPager {
    private boolean horizontalScrollEnabled;

    public LockableViewPager(Context context) {
        this(context, null);
    }

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While scrolling is disabled the pager neither intercepts nor consumes touches, so
        // children still receive them. The flag starts false, so paging is locked until enabled in
        // code.
        return (!horizontalScrollEnabled) ? false : super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return (!horizontalScrollEnabled) ? false : super.onTouchEvent(ev);
    }

    public void setHorizontalScrollEnabled(boolean enabled) {
        horizontalScrollEnabled = enabled;
    }
}
