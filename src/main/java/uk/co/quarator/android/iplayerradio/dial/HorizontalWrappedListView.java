package uk.co.quarator.android.iplayerradio.dial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.util.Log;

/**
 * Horizontal scroller that lays pages side by side with one extra copy at each end, so scrolling
 * past the last page wraps to the first without a visible jump.
 */
public class HorizontalWrappedListView extends HorizontalScrollView {

    public interface Adapter {

        public int getEnableWhenVisibleId();

        /**
         * Width is the page width in pixels, the view width minus a border on each side.
         */
        public View getView(int position, View existingView, int width);

        public int getViewType(int positon);

        public int getViewTypeCount();

        public int getCount();
    }
    
    
    // Border width, taken from the dimension resources
    private int mBorder;

    private int mPageWidth;
    private int mPageHeight; // Page height is taken from the view height
    
    private float mViewOffset = 0;
    
    private float mMotionScale;
    private float mLastTouchX;
    private boolean mDispatchTouchEventToSuper;

    private LinearLayout mContainer;
    private int mNumPages;
    private int mNumVisible;   // How many visible children do we have?
    /**
     * For example, 5 pages give 7 containers, tagged 0,1,2,3,4,0,1 because each tag is the index
     * modulo the page count.
     */
    private int mNumContainers;  // We always have one container per page, plus one
                                    // one container at the beginning, and one at the end
                                    // which are used for continuity when flinging around
                                    // the zero point.
    private int mEnableWhenVisibleId = 0;
    private View[] mPageViews;
    private RelativeLayout[] mPageContainers;
    /**
     * Indexed by page, so both ends share the entry of the page they show.
     */
    private View[] mEnabledWhenVisibleViews;  // We need to store the view we want to
                                                // set enabled state on, to avoid many
                                                // expensive findViewById calls.
    private Handler mHandler = new Handler();
    /**
     * Posted from onLayout so the offset is reapplied after the new page size takes effect.
     */
    Runnable mNudgeRunnable = new Runnable() {        
        public void run() {
            setViewOffset(mViewOffset);
        }
    };
    
    private final Drawable mSeparator;
    private int mSeparatorImageWidth = 2;
    
    protected Adapter mAdapter;
    
    private static final String TAG = HorizontalWrappedListView.class.getName();
    
 
    private SliderMotionHandler mSliderMotionHandler;

    private final int mScaledTouchSlop;

    private float mTouchDownX;

    public HorizontalWrappedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        ViewConfiguration viewConfig = ViewConfiguration.get(getContext());
        mScaledTouchSlop = viewConfig.getScaledTouchSlop();
        
        setWillNotDraw(false);
        setClickable(true);
        
        
        mSeparator = getResources().getDrawable(R.drawable.vertical_separator);
        
        mBorder = context.getResources().getDimensionPixelSize(R.dimen.station_page_min_hint_width);
        
        setHorizontalScrollBarEnabled(false);
    }


    /**
     * Update the page layout when the number of pages in the contents changes
     */
    private void updateContainerLayout() {
        // Clear the old container if exists
        removeAllViews();

        // Create the new main container (and all its children views
        mContainer = new LinearLayout(getContext());
        // The container is sized to a single page, and its children lay out past that width.
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        
        LayoutParams lp = new FrameLayout.LayoutParams(mPageWidth, mPageHeight);
        // Any earlier container was removed above, so this is the only child of the scroll view.
        addView(mContainer, lp);
        // If we have no pages, there's nothing to set up
        if (mNumPages > 0) {
            // With zero pages these arrays stay unset, and fillVisibleContainers returns early on
            // a null container array.
            mPageViews = new View[mNumPages];
            mEnabledWhenVisibleViews = new View[mNumPages];
            mPageContainers = new RelativeLayout[mNumContainers];
            for (int i=0; i< mNumContainers; i++) {
                RelativeLayout pageContainer = new RelativeLayout(getContext());
                // The modulo maps the end containers back onto real pages, so each page view is
                // shared between two containers.
                pageContainer.setTag(Integer.valueOf(i % mNumPages));
                mPageContainers[i] = pageContainer;
                
                RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(mPageWidth, mPageHeight);
                mContainer.addView(pageContainer, lp2);
            }
        }
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        
        // Update the page layout as it may have changed
        mNumPages = mAdapter.getCount();
        // One extra container at each end, as described at the field.
        mNumContainers = mNumPages + 2;
        updateContainerLayout();
        
        // Show visible children
        setViewOffset(mViewOffset);


        // This is read after setViewOffset, so enabled views are not captured in the first fill;
        // later fills only capture them for pages built after this point.
        mEnableWhenVisibleId = adapter.getEnableWhenVisibleId();
    }
    
    /**
     * Set the offset of the viewport into the pages.
     * 
     * @param pageOffset Offset in number of pages, with zero being at zeroth page
     */
    public void setPageOffset(float pageOffset) {
        
        // The view offset runs in the opposite direction to the page offset,
        // so we must reverse the direction, counting back from numPages.
        float viewPageOffset = mNumPages - pageOffset;
        
        // For example, with 5 pages, a page offset of 1 gives a view offset of 4.
        setViewOffset(viewPageOffset);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        
        int height = b - t;
        if (changed && height > 0) {            
            // The separator is three quarters of the view height; the bounds change only when the
            // layout changes.
            mSeparator.setBounds(0, 0, mSeparatorImageWidth, height * 3 / 4);
        }
        
        int width = r - l;
        // This also retries while nothing is visible, because the first layout may have had no
        // page size to fill with.
        if ((changed || mNumVisible == 0) && width > 0 && height > 0) {
            // The border leaves a strip of each neighbouring page visible on both sides.
            int pageWidth = r - l - mBorder * 2;
            if (pageWidth != mPageWidth || height != mPageHeight) {
                mPageWidth = pageWidth;
                mPageHeight = height;
                calcMotionScale();
                if (mAdapter != null) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            updateContainerLayout();
                        }
                    });
                }
            }
            mHandler.post(mNudgeRunnable);
        }
    }

    /**
     * @param viewOffset Offset in page widths from the start of the page layout.
     */
    public void setViewOffset(float viewOffset) {
        
        mViewOffset = viewOffset;
        
        if (mAdapter != null) {
            // The scroll must be set before filling, because visibility is measured against
            // getScrollX.
            setScrollX(calcScroll(mViewOffset));
            fillVisibleContainers();
            invalidate();
        }
    }
    
    private int calcScroll(float viewOffset) {

        // For example, with 300px pages, a 20px border and an offset of 0, the scroll is -20,
        // which wraps to 1480 for 5 pages.
        int scrollX = (int) (mPageWidth * viewOffset);
        scrollX -= mBorder;       
        
        if (scrollX < 0) {
            scrollX += mPageWidth * mNumPages;
        }
        
        return scrollX;
    }

    private void fillVisibleContainers() {
        
        mNumVisible = 0;
        // Without a size or containers, the visible count stays at zero, so onLayout will try
        // again.
        if (mPageContainers == null || mPageWidth <= 0 || mPageHeight <= 0) {
            return;
        }
            
        // First fill and count the visible containers
        int viewLeft = getScrollX();
        int viewRight = viewLeft + getWidth();

        for (RelativeLayout container : mPageContainers) {            
            int pageIndex = (Integer) container.getTag();
            int left = container.getLeft();
            int right = container.getRight();
            
            // If the container is visible, try to fill it with a view
            if (left < viewRight && right > viewLeft  /* visible */) {
                mNumVisible++;

                if (container.getChildCount() == 0  /*needs filling*/) {
                    
                    // A page view can already sit in the twin container at the other end; it is
                    // detached first because a view can have only one parent.
                    View pageView = mPageViews[pageIndex];
                    if (pageView == null) {

                        pageView = mAdapter.getView(pageIndex, null, mPageWidth);                
                        mPageViews[pageIndex] = pageView;
                        
                        // If required, store enabled view
                        if (mEnableWhenVisibleId != 0) {
                            View enabledWhenVisibleView = pageView.findViewById(mEnableWhenVisibleId);
                            mEnabledWhenVisibleViews[pageIndex] = enabledWhenVisibleView;
                        }
                    }
                    
                    // Moving the view empties its old container, and that container is refilled
                    // when it comes back into view.
                    ViewGroup parent = (ViewGroup) pageView.getParent();
                    if (parent != null) {
                        parent.removeView(pageView);
                    }
                    
                    container.addView(pageView, new RelativeLayout.LayoutParams(mPageWidth, mPageHeight));
                }
            }
            
            // Set interactive/enabled state
            if (container.getChildCount() != 0 /* has child */) {
                View enabledView = mEnabledWhenVisibleViews[pageIndex];
                if (enabledView != null) {
                    // If it's fully visible enable it, otherwise disable it
                    boolean visibleBoolean = (left > viewLeft) && (right < viewRight);  
                    enabledView.setEnabled(visibleBoolean);
                }
            }
        }
    }
    

    @Override
    public void onDraw(Canvas canvas) {
        
        // Draw separator line before each page
        for (int i=0; i < mNumContainers; i++) {            
            // Each separator is centred on a page boundary.
            int x = mPageWidth * i - mSeparatorImageWidth / 2;
            canvas.save();
            canvas.translate(x, 0);
            mSeparator.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Overriden as a way of delivering motion on this view to
     * the motion handler.  Motion event dispatch to the children is
     * decided based on the mDispatchTouchEventToSuper flag, which is set
     * on touch down and cleared once the touch has moved past the touch slop.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        
        float x = ev.getX();
        // This is measured from the previous event, so a new gesture's first delta includes the
        // gap since the last one; it is used only on move.
        float dx = x - mLastTouchX;
        mLastTouchX = x;
        boolean cancel = false;

        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDispatchTouchEventToSuper = true;
            // The slider motion handler must be set before any touch arrives, or this throws.
            mSliderMotionHandler.startControl();
            mTouchDownX = x;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mSliderMotionHandler.endControl();
            Log.d(TAG, "On Up");
            break;            
        case MotionEvent.ACTION_MOVE:
            // Movement goes to the slider on every move; this view's own scroll position follows
            // from the slider's listener.
            mSliderMotionHandler.controlledMove((int) (mMotionScale * dx));
            float mTouchScroll = Math.abs(mTouchDownX - x);
            if (mTouchScroll > mScaledTouchSlop) {
                cancel = true;
            }
            break;
        }

        boolean ret = true;

        // After the slop is passed, children get one cancel, and every later event in the gesture
        // is swallowed.
        if (cancel) {
            // Some inners have moved enough, stop sending them input
            final MotionEvent cancelEvent = MotionEvent.obtain(ev);
            cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancelEvent);
            mDispatchTouchEventToSuper = false;

        } else if (mDispatchTouchEventToSuper) {
            ret = super.dispatchTouchEvent(ev);
        }

        return ret;
    }

    /**
     * Override default fling behaviour
     */
    @Override
    public void fling(int velocityX) {
        // Flinging is left to NotchedSlider's physics.
        return;
    }

    public void setSliderMotionHandler(SliderMotionHandler motionHandler) {
        mSliderMotionHandler = motionHandler;
        calcMotionScale();
    }

    private void calcMotionScale() {
        if (mPageWidth > 0 && mSliderMotionHandler != null) {
            // Recalculated when the handler is set and whenever the page width changes.
            mMotionScale = (float) mSliderMotionHandler.getNotchDistance() / mPageWidth;
        }        
    }


    public void clearViews() {
        removeAllViews(); 
        mContainer = null;
        mPageViews = null;
        mEnabledWhenVisibleViews = null;
        mPageContainers = null;
    }







}
