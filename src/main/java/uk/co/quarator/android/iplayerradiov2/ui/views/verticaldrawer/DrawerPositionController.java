/*
 * Moves a drag bar with translationY between 0 and parentView height minus bar height, driven by a
 * DragTracker, and classifies it as TOP, MIDDLE or BOTTOM. The host feeds touches to
 * interceptTouch and dispatchTouch and calls animateFrame from onDraw. Each frame applies the
 * tracker offset, clamps, picks the state and invalidates drawerView while a fling continues.
 * Translation changes go out through onScrolled and state changes through the other callbacks.
 * When position is set directly, the tracker offset is synced to it so the next drag or fling
 * starts there.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.verticaldrawer;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class DrawerPositionController {

    private final DragTracker dragger = new DragTracker();
    private final FrameLayout drawer;
    private final View drawerView;
    private final View parentView;
    private final DrawerCallbacks callbacks;
    private float position;
    private int middleOffset = 0;
    private DrawerPosition state;

    public DrawerPositionController(Context context, FrameLayout drawer, View container, View parentView, DrawerCallbacks callbacks, DrawerPosition defaultState) {
        dragger.setTouchSlop(getTouchSlop(context));

        this.drawer = drawer;
        this.callbacks = callbacks;
        this.drawerView = container;
        this.parentView = parentView;
        state = defaultState;
    }

    private int getTouchSlop(Context context) {
        return ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void updateMiddleOffset(int viewHeight) {
        // Midpoint of travel: height 1000 and bar 100 give 450, the split used to pick the nudge
        // direction.
        middleOffset = (viewHeight - drawer.getHeight()) / 2;
    }

    public void snapToTop() {
        setPosition(0);
        dragger.setOffset(position);
    }

    private void setPosition(float position) {
        this.position = position;
        final int dragBarHeight = drawer.getHeight();
        final int topOffset = (int) this.position;
        drawer.setTranslationY(topOffset);
        // Reports the bar's top and bottom in parent coordinates.
        callbacks.onScrolled(topOffset, dragBarHeight + topOffset);
    }

    public void snapToBottom() {
        setPosition(toDrawerOffset(parentView.getHeight()));
        dragger.setOffset(position);
    }

    private float toDrawerOffset(float position) {
        return position - drawer.getHeight();
    }

    public void animateFrame() {
        dragger.animate();
        updateState();
    }

    public boolean interceptTouch(MotionEvent e) {
        // Events go to the tracker only if they land on the bar or a press on it is in progress,
        // so a drag that leaves the bar keeps tracking.
        if (isTouchOnDrawer(e) || dragger.isPressed()) {
            dragger.handleEvent(e);
        }
        return dragger.isDragging();
    }

    private boolean isTouchOnDrawer(MotionEvent e) {
        return ViewUtils.isTouchInside(e, drawer);
    }

    public void dispatchTouch(MotionEvent e) {
        boolean onDrawer = isTouchOnDrawer(e);
        if (onDrawer || dragger.isPressed()) {
            // When this event starts the drag, the bar gets a cancel so its own tap handling
            // stops.
            if (handleTouch(e)) {
                cancelTouch(e);
            }
        }

        if (onDrawer) {
            drawer.dispatchTouchEvent(e);
        }
    }

    private void cancelTouch(MotionEvent e) {
        final int original = e.getAction();
        e.setAction(MotionEvent.ACTION_CANCEL);
        drawer.dispatchTouchEvent(e);
        e.setAction(original);
    }

    private ClampState clampToBounds() {
        int dragBarHeight = drawer.getHeight();
        // E.g. parent 1000, bar 100, translation 950: the overshoot of 50 moves it back to 900 and
        // reports CLAMPED_BOTTOM; translation -20 moves to 0 as CLAMPED_TOP.
        final int bottomHeight = (int) (drawer.getTranslationY() + dragBarHeight - parentView.getHeight());
        final int topHeight = (int) drawer.getTranslationY();
        if (bottomHeight > 0) {
            offsetBy(-bottomHeight);
            return ClampState.CLAMPED_BOTTOM;
        } else if (topHeight < 0) {
            offsetBy(-topHeight);
            return ClampState.CLAMPED_TOP;
        } else {
            return ClampState.NOT_CLAMPED;
        }
    }

    private void nudgeIfStalled() {
        // A stalled drawer between the edges gets 0.001 px/ms, toward the bottom past the middle
        // and toward the top otherwise; the tracker's velocity growth then carries it on to that
        // edge.
        if (dragger.isStill()) {
            final float direction = nudgeDirection();
            dragger.setVelocity(direction);
        }
    }

    private float nudgeDirection() {
        return isPastMiddle() ? 0.001f : -0.001f;
    }

    private boolean isPastMiddle() {
        return position > middleOffset;
    }

    public boolean handleTouch(MotionEvent e) {
        final boolean wasDragging = dragger.isDragging();
        final boolean wasPressed = dragger.isPressed();
        dragger.handleEvent(e);
        // Only events after the drag began move the bar; the offset added by the slop-crossing
        // move is applied on the next event or frame.
        if (wasDragging) {
            updateState();
        }

        notifyDirectionChanged(wasPressed);

        // True only for the event that turns a press into a drag.
        return !wasDragging && dragger.isDragging();
    }

    private void notifyDirectionChanged(boolean wasPressed) {
        boolean isPressed = dragger.isPressed();
        // Press state changes map to chevron pressed or released.
        if (wasPressed != dragger.isPressed()) {
            if (isPressed) {
                callbacks.onChevronPressed();
            } else {
                callbacks.onChevronReleased();
            }
        }
    }

    public void restorePosition() {
        switch (state) {
            case BOTTOM:
                snapToBottom();
                break;
            case TOP:
                snapToTop();
                break;
            default:
                break;
        }
    }

    private void updateState() {
        final DrawerPosition previousState = state;
        moveTo(dragger.getOffset());
        final ClampState clamp = clampToBounds();

        state = DrawerPosition.MIDDLE;

        // Clamping at an edge settles there only when moving toward it; otherwise the state stays
        // MIDDLE and a free-moving drawer may be nudged.
        if (isMovingUp() && clamp == ClampState.CLAMPED_TOP) {
            state = DrawerPosition.TOP;
        } else if (isMovingDown() && clamp == ClampState.CLAMPED_BOTTOM) {
            state = DrawerPosition.BOTTOM;
        } else if (!isAtTop() && !isFullyClosed() && !dragger.isDragging()) {
            nudgeIfStalled();
        }

        if (state != DrawerPosition.MIDDLE) {
            // Settling syncs the tracker to the clamped position and stops it, ending the frame
            // loop.
            dragger.setOffset(position);
            dragger.resetVelocity();
        } else if (dragger.isAnimating()) {
            // The redraw keeps onDraw calling animateFrame while the fling runs.
            drawerView.invalidate();
        }

        notifyStateChanged(previousState);
    }

    public boolean isMovingDown() {
        return dragger.getDirection() == DragTracker.DragDirection.DOWN;
    }

    public boolean isMovingUp() {
        return dragger.getDirection() == DragTracker.DragDirection.UP;
    }

    private void notifyStateChanged(DrawerPosition previousState) {
        // Geometry overrides velocity here: a bar exactly at either edge takes that state.
        if (isFullyClosed()) {
            state = DrawerPosition.BOTTOM;
        } else if (isAtTop()) {
            state = DrawerPosition.TOP;
        }

        if (state != previousState) {
            dispatchStateChange(previousState);
        }
    }

    private void dispatchStateChange(DrawerPosition previousState) {
        // BOTTOM fires onOpened and TOP fires onClosed; MIDDLE passes the previous state to
        // onPositionChanged.
        switch (state) {
            case BOTTOM:
                callbacks.onOpened();
                break;
            case TOP:
                callbacks.onClosed();
                break;
            default:
                callbacks.onPositionChanged(previousState);
        }
    }

    private void offsetBy(float offset) {
        moveTo(position + offset);
    }

    private void moveTo(float position) {
        // Unchanged positions skip setPosition, so onScrolled is not sent again for them.
        if (this.position != position) {
            setPosition(position);
        }
    }

    public void expand() {
        // State is set first so that, if the parent has no height yet, the next layout's
        // restorePosition snaps to the top.
        state = DrawerPosition.TOP;
        if (parentView.getHeight() != 0) {
            jumpTo(0);
            dragger.setOffset(position);
        }
    }

    public void collapse() {
        state = DrawerPosition.BOTTOM;
        moveToBottom();
        dragger.resetVelocity();
    }

    private void moveToOffset(int desired) {
        moveTo((int) toDrawerOffset(desired));
    }

    private void jumpTo(int to) {
        moveTo(to);
    }

    private void moveToBottom() {
        moveToOffset(parentView.getHeight());
        dragger.setOffset(position);
    }

    public void settleToMiddle() {
        // Fully closed just records BOTTOM; otherwise a 6 px/ms downward fling starts, and the
        // redraw begins the frame loop.
        if (!isFullyClosed()) {
            state = DrawerPosition.MIDDLE;
            dragger.setVelocity(6f);
            drawerView.invalidate();
        } else {
            state = DrawerPosition.BOTTOM;
        }
    }

    public void flingUp() {
        // Starts from the bottom rest whatever the current position, then flings upward at 6
        // px/ms.
        moveToBottom();
        dragger.setOffset(position);
        dragger.setVelocity(-6f);
        drawerView.invalidate();
    }

    public boolean isAtBottom() {
        return state == DrawerPosition.BOTTOM;
    }

    private boolean isAtTop() {
        // translationY is only set from an int in this class, so these exact comparisons can match
        // after clamping.
        return drawer.getTranslationY() == 0;
    }

    private boolean isFullyClosed() {
        return drawer.getTranslationY() + drawer.getHeight() == parentView.getHeight();
    }

    private enum ClampState {NOT_CLAMPED, CLAMPED_TOP, CLAMPED_BOTTOM}

    public enum DrawerPosition {TOP, MIDDLE, BOTTOM}

    public interface DrawerCallbacks {
        void onClosed();

        void onScrolled(int offset, int point);

        void onPositionChanged(DrawerPosition previousState);

        void onOpened();

        void onChevronPressed();

        void onChevronReleased();
    }
}
