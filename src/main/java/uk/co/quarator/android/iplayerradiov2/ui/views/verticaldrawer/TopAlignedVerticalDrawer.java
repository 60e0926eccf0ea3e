/*
 * Top-anchored drawer whose drag bar slides down from the top, carrying a subclass-supplied
 * content view with it. The DrawerPositionController starts in TOP and uses the content view as
 * its parent, so the bar travels from 0 to the content view's height minus the bar's height. Each
 * scroll callback re-clips the container to end at the bar's bottom, shifts the content view and
 * refades the background below the bar. Taps on the bar or fader and swipes toggle it, and TOP and
 * BOTTOM state changes reach contentListener when one is set.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.verticaldrawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.DrawerListener;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.SwipeDetector;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public abstract class TopAlignedVerticalDrawer extends FrameLayout {
    private final static String TAG = TopAlignedVerticalDrawer.class.getCanonicalName();
    private final View backgroundFader;
    private final FrameLayout dragBar;
    private final ClipableFrameLayout container;
    private GestureDetectorCompat gestureDetector;
    private Rect clipBounds = new Rect();
    /**
     * Toggles on click, for subclasses to attach to their own views.
     */
    protected OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            toggle();
        }
    };
    private DrawerPositionController drawerController;
    protected DrawerListener contentListener;
    protected SwipeDetector swipeHandler;

    public TopAlignedVerticalDrawer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopAlignedVerticalDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.m_top_aligned_vertical_drawer, this, true);

        dragBar = (FrameLayout) findViewById(R.id.drag_bar);
        container = (ClipableFrameLayout) findViewById(R.id.container);

        backgroundFader = findViewById(R.id.background_fader);
        backgroundFader.setAlpha(0f);

        // The fader and the bar share one gesture detector, and a tap on either toggles.
        attachDragBarTouch(backgroundFader);
        attachDragBarTouch(dragBar);

        swipeHandler = new SwipeDetector(getContext(), new SwipeDetector.OnSwipeListener() {
            @Override
            public void onSwipe() {
                TopAlignedVerticalDrawer.this.onSwipe();
            }
        }, SwipeDetector.Direction.UP);

        setWillNotDraw(false);

        TopDrawerCallbacks callbacks = new TopDrawerCallbacks();
        // getContentView runs from this constructor, before subclass fields are assigned, so it
        // must not depend on them.
        drawerController = new DrawerPositionController(getContext(), dragBar, this, getContentView(), callbacks, DrawerPositionController.DrawerPosition.TOP);
    }

    private void onSwipe() {
        // A swipe toggles only when the drawer is not already moving up.
        if (!isMovingUp()) {
            toggle();
        }
    }

    void attachDragBarTouch(View v) {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetectorCompat(v.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    toggle();
                    return true;
                }
            });
        }

        v.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    public FrameLayout getDragBarContainer() {
        return dragBar;
    }

    public FrameLayout getContainer() {
        return container;
    }

    protected abstract View getContentView();

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed) {
            // The controller is assigned last in the constructor, hence these null checks.
            if (drawerController != null) {
                drawerController.updateMiddleOffset(getHeight());
            }

            clipBounds.top = 0;
            // The container shows from the top down to the bar's lower edge.
            clipBounds.bottom = (int) (dragBar.getTranslationY() + dragBar.getHeight());
            clipBounds.left = 0;
            clipBounds.right = right - left;
            container.setClipBoundsCompat(clipBounds);
        }

        if (drawerController != null) {
            drawerController.restorePosition();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawerController != null) {
            drawerController.animateFrame();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return drawerController.interceptTouch(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        drawerController.dispatchTouch(e);
        swipeHandler.handleTouch(e);
        return !isTouchOnFader(e);
    }

    private boolean isTouchOnFader(MotionEvent e) {
        return ViewUtils.isTouchInside(e, backgroundFader);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    private void updateFader(float visibleHeight) {
        // The fader starts at the bar's bottom, and alpha is that edge over height minus bar
        // height. Height 1000, bar 100 and translation 450 give 550/900 ≈ 0.61; translation 0
        // gives about 0.11.
        final int top = (int) (dragBar.getTranslationY() + visibleHeight);
        final float alpha = top / (getHeight() - visibleHeight);
        backgroundFader.setTop(top);
        backgroundFader.setAlpha(alpha);
    }

    protected void onDrawerScrolled(int dragBarOffset, int secondOffset) {
        final int dragBarHeight = dragBar.getHeight();
        clipBounds.top = 0;
        clipBounds.bottom = (int) (dragBar.getTranslationY() + dragBarHeight);
        container.setClipBoundsCompat(clipBounds);

        final View contentView = getContentView();
        if (contentView != null) {
            // Shifts the content by the bar's bottom minus its own height: a bar bottom of 550 and
            // content 900 tall give -350.
            contentView.setTranslationY(secondOffset - contentView.getHeight());
        }

        // Passes the bar height, not the scroll offsets.
        updateFader(dragBarHeight);
    }

    public void open() {
        // collapse moves the bar to the far end of its travel, translation content height minus
        // bar height.
        drawerController.collapse();
    }

    public void close() {
        // expand returns the bar to translation 0 once the content view has a height.
        drawerController.expand();
    }

    public void toggle() {
        // flingUp jumps to the far end and animates back toward translation 0, whatever the
        // starting position.
        drawerController.flingUp();
    }

    public void settle() {
        // The listener hears onDrawerOpened before the settle starts, apart from the controller's
        // callbacks.
        if (contentListener != null) {
            contentListener.onDrawerOpened();
        }
        drawerController.settleToMiddle();
    }

    protected boolean isMovingUp() {
        return drawerController.isMovingUp();
    }

    protected void onChevronPressed() {
    }

    protected void onChevronReleased() {
    }

    protected abstract ViewGroup createDragBarContainer(Context parent);

    protected void onPositionChanged(DrawerPositionController.DrawerPosition previousState) {
    }

    protected void notifyClosed() {
        if (contentListener != null) {
            contentListener.onDrawerClosed();
        }
    }

    protected void notifyOpened() {
        if (contentListener != null) {
            contentListener.onDrawerOpened();
        }
    }

    /**
     * Controller state BOTTOM arrives as onOpened and TOP as onClosed, and both are passed on to
     * contentListener.
     */
    private class TopDrawerCallbacks implements DrawerPositionController.DrawerCallbacks {
        @Override
        public void onScrolled(int top, int bottom) {
            TopAlignedVerticalDrawer.this.onDrawerScrolled(top, bottom);
        }

        @Override
        public void onPositionChanged(DrawerPositionController.DrawerPosition previousState) {
            TopAlignedVerticalDrawer.this.onPositionChanged(previousState);
        }

        @Override
        public void onOpened() {
            TopAlignedVerticalDrawer.this.notifyOpened();
        }

        @Override
        public void onClosed() {
            TopAlignedVerticalDrawer.this.notifyClosed();
        }

        @Override
        public void onChevronPressed() {
            TopAlignedVerticalDrawer.this.onChevronPressed();
        }

        @Override
        public void onChevronReleased() {
            TopAlignedVerticalDrawer.this.onChevronReleased();
        }
    }
}
