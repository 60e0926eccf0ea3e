/*
 * Turns a vertical touch drag into an accumulated offset in raw screen pixels. After release it
 * keeps moving that offset with a velocity in pixels per ms each time animate is called.
 * handleEvent must see the whole gesture: a down starts it, moves past touch slop make it a drag,
 * and an up or cancel fixes the release velocity. The owner reads the offset and may overwrite
 * offset and velocity to snap or launch it.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.verticaldrawer;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.animation.AnimationUtils;

class DragTracker {

    /**
     * Zero until setTouchSlop is called, so any movement starts a drag.
     */
    private float touchSlop = 0.0f;
    private VelocityTracker velocityTracker;

    private boolean dragging;
    private boolean pressed;

    private float offset;
    private float startX, startY, lastY;
    private long lastTime;
    private float velocity;

    public void setTouchSlop(float touchSlop) {
        this.touchSlop = touchSlop;
    }

    private float integrateVelocity(long elapsed) {
        // The work is done in 16 ms steps, and a gap over 50 ms counts as a single step so a
        // stalled frame moves little. With velocity 1 and 40 ms: 16 + 19.2 + 11.2 = 46.4 px,
        // ending at velocity 1.5.
        if (elapsed > 50 /*ms*/) {
            elapsed = 16 /*ms*/;
        }
        float result = 0;
        while (elapsed > 16 /*ms*/) {
            result += velocity * 16 /*ms*/;
            elapsed -= 16 /*ms*/;
            velocity = decayVelocity(velocity, 16 /*ms*/);
        }

        if (elapsed > 0) {
            result += velocity * elapsed;
            velocity = decayVelocity(velocity, elapsed);
        }

        return result;
    }

    public boolean animate() {
        final long time = AnimationUtils.currentAnimationTimeMillis();
        final boolean result;
        if (!dragging && velocity != 0.0f) {
            addOffset(integrateVelocity(time - lastTime));
            result = true;
        } else {
            result = false;
        }
        // Updated even when idle, so the next fling measures elapsed time from this call.
        lastTime = time;
        return result;
    }

    private void addOffset(float delta) {
        offset += delta;
    }

    public void handleEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onMove(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onUp(event);
                break;
        }
    }

    private void trackVelocity(MotionEvent event) {
        if (velocityTracker != null) {
            velocityTracker.addMovement(event);
        }
    }

    private void onDown(MotionEvent event) {
        pressed = true;
        startX = event.getRawX();
        startY = event.getRawY();
        lastY = event.getRawY();
        resetVelocityTracker();
        trackVelocity(event);
    }

    private void resetVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    private void onMove(MotionEvent event) {
        if (pressed) {
            final float y = event.getRawY();
            // dY is tracked from the previous move even before slop is crossed, so motion under
            // the slop is dropped and only the crossing move onward is added.
            final float dY = y - lastY;
            lastY = y;

            if (!dragging) {
                dragging = exceedsSlop(event);
            }

            if (dragging) {
                addOffset(dY);
            }

            trackVelocity(event);
        }
    }

    public boolean isDragging() {
        return dragging;
    }

    private boolean exceedsSlop(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Either axis passing slop starts a drag, though only Y feeds the offset.
                return Math.abs(startX - event.getRawX()) > touchSlop || Math.abs(startY - event.getRawY()) > touchSlop;
            default:
                return false;
        }
    }

    private void onUp(MotionEvent event) {
        final boolean wasDragging = dragging;

        // On cancel the event is relabelled as up so the tracker records a final sample. It is
        // then restored because the same event goes on to other handlers.
        trackUp(event);

        pressed = false;
        dragging = false;

        if (velocityTracker != null) {
            // A press released without dragging leaves no velocity, so no fling follows.
            if (wasDragging) {
                computeVelocity();
            } else {
                velocity = 0;
            }
            releaseVelocityTracker();
        } else {
            velocity = 0;
        }

        lastTime = AnimationUtils.currentAnimationTimeMillis();
    }

    private void trackUp(MotionEvent e) {
        final int original = e.getAction();
        e.setAction(MotionEvent.ACTION_UP);
        trackVelocity(e);
        e.setAction(original);
    }

    private void computeVelocity() {
        // Units of 1 give pixels per ms, the unit integrateVelocity steps in.
        velocityTracker.computeCurrentVelocity(1);
        velocity = velocityTracker.getYVelocity();
    }

    private void releaseVelocityTracker() {
        velocityTracker.recycle();
        velocityTracker = null;
    }

    public boolean isAnimating() {
        return !dragging && velocity != 0.0f;
    }

    public DragDirection getDirection() {
        final DragDirection direction;
        if (velocity > 0.0) {
            direction = DragDirection.DOWN;
        } else if (velocity < 0.0) {
            direction = DragDirection.UP;
        } else {
            direction = DragDirection.NONE;
        }
        return direction;
    }

    public void setVelocity(float velocity) {
        this.velocity = velocity;
    }

    public void resetVelocity() {
        this.velocity = 0.0f;
    }

    public boolean isPressed() {
        return pressed;
    }

    public float getOffset() {
        return offset;
    }

    public void setOffset(float position) {
        this.offset = position;
    }

    public boolean isStill() {
        return Math.abs(velocity) < 0.1f;
    }

    private float decayVelocity(float velocity, long elapsed) {
        // Adds 0.0125 px/ms for each elapsed ms in the direction of travel, so 16 ms takes -1.0 to
        // -1.2.
        final float direction = velocity < 0 ? -1.0f : 1.0f;
        return velocity + elapsed * 0.0125f * direction;
    }

    public enum DragDirection {NONE, UP, DOWN}
}
