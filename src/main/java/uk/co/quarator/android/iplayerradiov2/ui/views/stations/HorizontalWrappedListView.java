/*
 * Horizontal scroll view that lays out station pages in a row and scrolls to a fractional page
 * offset set from outside instead of flinging itself. The row holds pageCount + 2 slots, so
 * stations 0 and 1 appear again after the last one and wrapping round looks continuous; negative
 * offsets are mapped to the end of the list. A slot's page view is requested from the PageAdapter
 * only when the slot first comes into view, and one view per station is moved between slots that
 * share its index. Horizontal drags past the touch slop become page-fraction deltas for the
 * FlingDriver, and the scroll view's own touch handling is cancelled. Pages need a page width, an
 * adapter and a laid-out size before they appear.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.stations;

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

import uk.co.quarator.android.iplayerradiov2.ui.views.fling.FlingDriver;

public final class HorizontalWrappedListView extends HorizontalScrollView {
    private static final String TAG = "uk.co.quarator.android.iplayerradiov2.ui.views.stations.HorizontalWrappedListView";

    public interface PageAdapter {
        int getPageCount();
        View createPageView(int index, View parent, int width, Context context);
        int getChildViewId();
    }

    private int pageHeight;
    private int pageWidth;
    private float pageScale;
    private int pageCount;
    /**
     * Two more than pageCount; the extra slots repeat stations 0 and 1.
     */
    private int totalPages;
    protected PageAdapter pageAdapter;
    /**
     * Indexed by station, not by slot, so slots with the same station share one view.
     */
    private View[] pageViews;
    private View[] pageSelectableViews;
    private RelativeLayout[] pageLayouts;
    private float pageOffset = 0.0f;
    private FlingDriver sliderMotionHandler;

    private Drawable edgeDrawable = null;
    private int edgeWidth = 0;
    private Handler handler;
    private int pageInset;
    private int pageViewId;
    private int visiblePageCount;
    private boolean dragging;
    private float touchDownX;
    private float lastTouchX;
    private final int touchSlop;

    public void setPageWidth(final int width) {
        // Adds room for the two 8px spacers, making this the slot stride: a width of 1080 gives a
        // stride of 1096 with a 1080-wide page between the spacers.
        pageWidth = width + 16;
        updateScale();
        rebuildPages();
    }

    private void rebuildPages() {
        removeAllViews();
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.HORIZONTAL);
        addView(content, new FrameLayout.LayoutParams(pageWidth, pageHeight));

        // With no adapter or no stations, no slots are built.
        if (pageCount > 0) {
            pageViews = new View[pageCount];
            pageSelectableViews = new View[pageCount];
            pageLayouts = new RelativeLayout[totalPages];
            for (int i = 0; i < totalPages; ++i) {
                RelativeLayout pageLayout = new RelativeLayout(getContext());
                // The tag holds the station index: with 5 stations the 7 slots are tagged
                // 0,1,2,3,4,0,1.
                pageLayout.setTag(i % pageCount);
                pageLayouts[i] = pageLayout;

                // Each page sits between two 8px spacers
                RelativeLayout.LayoutParams margin = new RelativeLayout.LayoutParams(8, pageHeight);
                content.addView(new RelativeLayout(getContext()), margin);
                content.addView(pageLayout, new RelativeLayout.LayoutParams(pageWidth - 16, pageHeight));
                content.addView(new RelativeLayout(getContext()), margin);
            }
        }

    }

    public HorizontalWrappedListView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalWrappedListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        handler = new Handler();
        // 0 means no selectable child is looked up in created pages.
        pageViewId = 0;
        setWillNotDraw(false);
        setClickable(true);

        // Placeholder only; onLayout replaces it once the view has a size.
        pageInset = 20;

        setHorizontalScrollBarEnabled(false);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

    }

    public void setAdapter(final PageAdapter adapter) {
        pageAdapter = adapter;

        pageCount = pageAdapter.getPageCount();
        // Offsets are taken modulo pageCount, so these slots cover the wrap from the last station
        // back to the first.
        totalPages = pageCount + 2;

        rebuildPages();

        setViewOffset(pageOffset);
        pageViewId = adapter.getChildViewId();
    }

    public void setPageOffset(final float offset) {
        setViewOffset(offset);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int h = bottom - top;

        if (edgeDrawable != null) {
            if (changed && h > 0) {
                edgeDrawable.setBounds(0, 0, edgeWidth, 3 * h / 4);
            }
        }
        int w = right - left;
        if (changed || visiblePageCount == 0) {
            if (w > 0 && h > 0) {
                // Centres a page in the view: width 1080 and stride 1096 give -8, so offset 0
                // scrolls to x 8 and the first page, after its 8px spacer, fills the view exactly.
                pageInset = (w - pageWidth) / 2;
                pageHeight = h;
                // Deferred through the handler so the scroll is applied after this layout pass,
                // using the new inset and page height.
                handler.post(scrollRunnable);
            }
        }

        updateScale();
    }

    Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            setViewOffset(pageOffset);
        }
    };

    public void setViewOffset(final float offset) {
        pageOffset = offset;
        if (pageAdapter != null) {
            setScrollX(offsetToScrollX(pageOffset));
            updateVisiblePages();
            invalidate();
        }
    }

    private int offsetToScrollX(final float offset) {
        // Offset 2.5 with stride 1096 and inset -8 gives 2740 + 8 = 2748.
        int sx = (int) (offset * pageWidth) - pageInset;
        // Wrap negative positions round to the end of the list
        if (sx < 0) {
            // With 5 stations, offset -0.5 gives -540, then 4940, halfway between station 4 and
            // the repeated station 0.
            sx += pageCount * pageWidth;
        }
        return sx;
    }

    public void setAccessibilityLabel(final String accessibilityLabel) {
        // Only pages created so far get the label; pages created later keep none until the next
        // call.
        for (View pageView : pageViews) {
            if (pageView != null) {
                pageView.setContentDescription(accessibilityLabel);
            }
        }
    }

    private void updateVisiblePages() {
        visiblePageCount = 0;
        if (pageLayouts != null) {
            if (pageWidth > 0 && pageHeight > 0) {

                final int scrollX = getScrollX();
                // A slot counts as visible if any part of it lies between scrollX and scrollX +
                // width.
                int rangeR = scrollX + getWidth();
                for (RelativeLayout realPageLayout : this.pageLayouts) {
                    final int pageIndex = (Integer) realPageLayout.getTag();
                    final int l = realPageLayout.getLeft();
                    final int r = realPageLayout.getRight();
                    if (l < rangeR && r > scrollX) {
                        ++visiblePageCount;
                        // An empty visible slot receives its station's view, created by the
                        // adapter the first time and reused afterwards.
                        if (realPageLayout.getChildCount() == 0) {
                            View view = pageViews[pageIndex];
                            if (view == null) {
                                view = pageAdapter.createPageView(pageIndex, null, pageWidth, getContext());
                                pageViews[pageIndex] = view;
                                if (pageViewId != 0) {
                                    pageSelectableViews[pageIndex] = view.findViewById(pageViewId);
                                }
                            }
                            // A view can have only one parent, so the shared view is first
                            // detached from any other slot for the same station.
                            ViewGroup parent = (ViewGroup) view.getParent();
                            if (parent != null) {
                                parent.removeView(view);
                            }
                            realPageLayout.addView(view, new RelativeLayout.LayoutParams(pageWidth, pageHeight));
                        }
                    }

                    if (realPageLayout.getChildCount() != 0) {
                        View view = pageSelectableViews[pageIndex];
                        if (view != null) {
                            // Only fully visible pages are enabled
                            boolean enable = l > scrollX && r < rangeR;
                            view.setEnabled(enable);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDraw(final Canvas canvas) {
        if (edgeDrawable != null) {
            for (int i = 0; i < totalPages; ++i) {
                int sx = i * pageWidth - edgeWidth / 2;
                canvas.save();
                canvas.translate(sx, 0);
                edgeDrawable.draw(canvas);
                canvas.restore();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        float ex = event.getX();
        // Delta since the previous event of any kind, recorded before the switch.
        final float deltaX = ex - lastTouchX;
        lastTouchX = ex;

        boolean stopScroll = false;
        boolean result = true;

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                dragging = true;
                if (sliderMotionHandler != null) {
                    sliderMotionHandler.onTouchDown();
                }
                touchDownX = ex;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                if (sliderMotionHandler != null) {
                    sliderMotionHandler.onTouchUp();
                }
                break;

            case MotionEvent.ACTION_MOVE:

                // Measured from the down position, so the slop test uses the total drag distance.
                stopScroll = Math.abs(touchDownX - ex) > touchSlop;

                if (stopScroll) {
                    if (sliderMotionHandler != null) {
                        // Negated and scaled to pages: dragging 1096px right with a 1096 stride
                        // sends -1.0, one page back.
                        sliderMotionHandler.onTouchMove(-deltaX * pageScale);
                    }
                }
                break;
        }

        // Once the drag passes the touch slop, cancel the scroll view's own handling
        if (stopScroll) {
            // A cancelled copy ends the scroll view's gesture while the original event stays
            // unchanged.
            MotionEvent event2 = MotionEvent.obtain(event);
            event2.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(event2);
            // Later events of this gesture are not passed to the scroll view until the next
            // ACTION_DOWN.
            dragging = false;
        }
        else if (dragging) {
            result = super.dispatchTouchEvent(event);
        }

        // Returns true unless the scroll view handled the event and returned false.
        return result;
    }

    @Override
    public void fling(final int velocityX) {
    }

    public void setSliderMotionHandler(FlingDriver sliderMotionHandler) {
        this.sliderMotionHandler = sliderMotionHandler;
        updateScale();
    }

    private void updateScale() {
        // pageScale keeps its old value until both a page width and a driver are known.
        if (pageWidth > 0 && sliderMotionHandler != null) {
            pageScale = 1.0f / pageWidth;
        }
    }
}
