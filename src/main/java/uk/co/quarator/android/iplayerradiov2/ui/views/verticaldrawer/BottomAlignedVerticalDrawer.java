/*
 * Bottom-anchored sliding drawer: a drag bar moved by translationY over a clipped content
 * container, with a background fader above it. A DrawerPositionController starting in BOTTOM owns
 * the bar's position; touches reach it through onInterceptTouchEvent and onTouchEvent, and each
 * onDraw advances its fling through animateFrame. Its callbacks come back through
 * BottomDrawerCallbacks: scrolls re-clip the container to start at the bar's top and refade the
 * background, and TOP or BOTTOM state changes show or hide the cast button.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.verticaldrawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.common.ViewGeometry;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.SwipeDetector;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public class BottomAlignedVerticalDrawer extends FrameLayout {

    private final View backgroundFader;
    private final FrameLayout dragBar;
    private final ClipableFrameLayout container;
    private final View castButtonContainer;
    private final View chevron;
    private DrawerPositionController drawerController;
    private DragBarListener dragBarListener;
    /**
     * One Rect is reused for every clip; ClipableFrameLayout keeps the reference, so edits take
     * effect on the next setClipBoundsCompat or redraw.
     */
    private Rect clipBounds = new Rect();
    protected SwipeDetector swipeHandler;
    private GestureDetectorCompat gestureDetector;
    private boolean castAvailable;

    public BottomAlignedVerticalDrawer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomAlignedVerticalDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.m_bottom_aligned_vertical_drawer, this, true);

        dragBar = (FrameLayout) findViewById(R.id.drag_bar);
        chevron = findViewById(R.id.chevron);
        container = (ClipableFrameLayout) findViewById(R.id.container);
        castButtonContainer = findViewById(R.id.pac_cast_button_container);
        backgroundFader = findViewById(R.id.background_fader);
        backgroundFader.setAlpha(0f);
        BottomDrawerCallbacks callbacks = new BottomDrawerCallbacks();
        // The bar is the moving view, and this view is both the one invalidated during flings and
        // the parent whose height bounds the travel, from translation 0 down to height minus bar
        // height.
        drawerController = new DrawerPositionController(context, dragBar, this, this, callbacks, DrawerPositionController.DrawerPosition.BOTTOM);
        swipeHandler = new SwipeDetector(getContext(), new SwipeDetector.OnSwipeListener() {
            @Override
            public void onSwipe() {
                BottomAlignedVerticalDrawer.this.onSwipe();
            }
        }, SwipeDetector.Direction.DOWN);

        attachDragBarTouch(dragBar);
        // Without this onDraw is skipped, and onDraw is what drives each animation frame.
        setWillNotDraw(false);
    }

    public void setChevronOnTouchListener(OnTouchListener listener) {
        chevron.setOnTouchListener(listener);
    }

    public void setDragBarOnTouchListener(DragBarListener dragBarListener) {
        this.dragBarListener = dragBarListener;
    }

    private void onSwipe() {
        settle();
    }

    public FrameLayout getDragBarContainer() {
        return dragBar;
    }

    public FrameLayout getContainer() {
        return container;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            // Middle offset and clip follow the new size, and the cast button is hidden while the
            // state is BOTTOM.
            drawerController.updateMiddleOffset(getHeight());

            clipBounds.bottom = getHeight();
            clipBounds.top = (int) dragBar.getTranslationY();
            clipBounds.left = 0;
            clipBounds.right = r - l;
            container.setClipBoundsCompat(clipBounds);
            if (isClosed()) {
                hideCastButton();
            } else {
                showCastButton();
            }
        }
        // Runs on every layout: in BOTTOM or TOP state the bar is snapped back to that edge, while
        // MIDDLE leaves it where it is.
        drawerController.restorePosition();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // While a fling is in the middle range the controller invalidates this view again, so
        // draws repeat until the bar clamps at an edge.
        drawerController.animateFrame();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Returns true once a gesture that started on the bar passes touch slop, taking the rest
        // of it from the children.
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

    protected void pressChevron() {
        chevron.setPressed(true);
    }

    protected void releaseChevron() {
        chevron.setPressed(false);
    }

    /**
     * One gesture detector serves the bar. A single tap calls dragBarListener.onTap with no null
     * check, so setDragBarOnTouchListener must come before the first tap; the tap then settles the
     * drawer.
     */
    void attachDragBarTouch(View v) {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetectorCompat(v.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    dragBarListener.onTap();
                    settle();
                    return true;
                }
            });
        }

        v.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Consuming every event, including the down, is what lets the detector see the up
                // that completes a tap.
                return true;
            }
        });
    }

    private void updateFader(float visibleHeight) {
        final int top = (int) dragBar.getTranslationY();
        // Fades with distance from the bottom rest: height 1000, visibleHeight 100 and bar top 450
        // give 1 - 450/900 = 0.5, and a bar at 900 gives 0.
        final float alpha = 1f - (top / (getHeight() - visibleHeight));
        backgroundFader.setBottom(top);
        backgroundFader.setAlpha(alpha);
    }

    protected void onDrawerScrolled(int dragBarOffset, int visibleHeight) {
        clipBounds.bottom = getHeight();
        clipBounds.top = (int) dragBar.getTranslationY();
        container.setClipBoundsCompat(clipBounds);

        // The controller passes the bar's top and bottom, so this difference is the bar's height.
        updateFader(visibleHeight - dragBarOffset);
    }

    protected void onDrawerClosed() {
        // Reached through onClosed, which the controller fires when its state becomes TOP.
        showCastButton();
    }

    protected void onDrawerOpened() {
        // Reached through onOpened, which the controller fires when its state becomes BOTTOM.
        hideCastButton();
    }

    protected void onPositionChanged(DrawerPositionController.DrawerPosition previousState) {
    }


    public void open() {
        // Snaps straight to translation 0 once the parent has a height; before that only the TOP
        // state is stored, and layout applies it.
        drawerController.expand();
    }

    public void hidePac() {
        // Moves to the bottom rest at once and stops any fling.
        drawerController.collapse();
    }

    public void settle() {
        // Unless the bar is already fully at the bottom, starts a downward fling at 6 px per ms.
        drawerController.settleToMiddle();
    }

    public void showPac() {
        // Jumps to the bottom and flings upward at 6 px per ms.
        drawerController.flingUp();
    }

    public boolean isClosed() {
        // True as soon as the state is BOTTOM, which hidePac sets before any movement.
        return drawerController.isAtBottom();
    }

    protected boolean isMovingDown() {
        return drawerController.isMovingDown();
    }

    public boolean isMovingUp() {
        return drawerController.isMovingUp();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("super_state", super.onSaveInstanceState());
        // Any state but BOTTOM is saved as open, and restoring calls open(), so a drawer saved
        // midway comes back at the top.
        state.putBoolean("open_state", !isClosed());
        state.putBoolean("cast_available", castAvailable);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        final Bundle bundle = (Bundle) state;

        final Parcelable parcelable = bundle.getParcelable("super_state");
        setCastAvailable(bundle.getBoolean("cast_available"));

        super.onRestoreInstanceState(parcelable);
        if (bundle.getBoolean("open_state", false)) {
            open();
        }
    }

    public void setCastAvailable(boolean castAvailable) {
        this.castAvailable = castAvailable;
        // Only the divider depends on this flag; the cast button container itself follows the
        // drawer state.
        findViewById(R.id.chromecast_icon_divider).setVisibility(this.castAvailable ? View.VISIBLE : View.GONE);
    }

    private void showCastButton() {
        castButtonContainer.setVisibility(VISIBLE);
    }

    private void hideCastButton() {
        castButtonContainer.setVisibility(View.GONE);
    }

    public Point toCastButtonPoint(Point point) {
        return ViewGeometry.centerInWindow(castButtonContainer, point);
    }

    public interface DragBarListener {
        void onTap();
    }

    /**
     * Forwards each controller event to the protected hooks above, so subclasses can override
     * them.
     */
    private class BottomDrawerCallbacks implements DrawerPositionController.DrawerCallbacks {
        @Override
        public void onScrolled(int top, int bottom) {
            BottomAlignedVerticalDrawer.this.onDrawerScrolled(top, bottom);
        }

        @Override
        public void onClosed() {
            BottomAlignedVerticalDrawer.this.onDrawerClosed();
        }

        @Override
        public void onOpened() {
            BottomAlignedVerticalDrawer.this.onDrawerOpened();
        }

        @Override
        public void onPositionChanged(DrawerPositionController.DrawerPosition previousState) {
            BottomAlignedVerticalDrawer.this.onPositionChanged(previousState);
        }

        @Override
        public void onChevronReleased() {
            BottomAlignedVerticalDrawer.this.releaseChevron();
        }

        @Override
        public void onChevronPressed() {
            BottomAlignedVerticalDrawer.this.pressChevron();
        }
    }
}
