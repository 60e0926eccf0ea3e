/*
 * Turns touch events into rotation gestures on a ring: the band between radius/2 and radius around
 * the point given to setCenter. A down inside the ring starts tracking. Each later move reports
 * the absolute angle through onRotate and an eased step through AngleListener. Up or cancel ends
 * tracking, and an up without a drag past the touch slop also reports a tap. onTouchEvent defers
 * onRotationStart until the slop is crossed, while observeTouchEvent reports it at once. Until
 * setCenter runs, radius is 0 and the ring shrinks to the centre point.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.pac;

import android.os.SystemClock;
import android.view.MotionEvent;

public final class CircularTouchDetector {

    /**
     * Stored squared so the slop test needs no square root; a slop of 8 gives 64.
     */
    private final float touchSlopSquared;

    private RotationListener rotationListener;
    private float startX;
    private float startY;
    private long lastEventTime;
    private float startAngle;
    private boolean tracking;
    private float centerX;
    private float centerY;
    private float radius;
    private boolean dragging;
    private AngleListener angleListener;
    /**
     * True while a gesture that began through onTouchEvent has not yet reported onRotationStart.
     */
    private boolean tapPending;

    public CircularTouchDetector(float touchSlop) {
        this.touchSlopSquared = touchSlop * touchSlop;
        this.rotationListener = new NoOpRotationListener();
        this.angleListener = new NoOpAngleListener();
    }

    public void setCenter(float centerX, float centerY, float radius) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
    }

    public void setRotationListener(RotationListener listener) {
        this.rotationListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        handleEvent(event, true);
        // False until a move passes the slop, so a down alone never claims the gesture.
        return dragging;
    }

    public void observeTouchEvent(MotionEvent event) {
        handleEvent(event, false);
    }

    private void handleEvent(MotionEvent event, boolean reportStart) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        // A down is always handled, even mid-gesture; other actions are ignored unless a down
        // landed in the ring.
        if (action == MotionEvent.ACTION_DOWN) {
            handleDown(x, y, reportStart);
        } else if (tracking) {
            switch (action) {
                case MotionEvent.ACTION_UP:
                    handleRelease(false);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    handleRelease(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    handleMove(x, y);
                    break;
                default:
                    break;
            }
        }
    }

    private void handleRelease(boolean cancelled) {
        tracking = false;
        // tapPending is false once onRotationStart has been reported on either path.
        if (!tapPending) {
            rotationListener.onRotationEnd();
        }
        // A cancel never counts as a tap; an up does whenever no move passed the slop.
        if (!dragging && !cancelled) {
            rotationListener.onTap();
        }
    }

    private void handleDown(float x, float y, boolean reportStart) {
        // Cleared on every down, including one outside the ring.
        dragging = false;
        if (isInRing(x, y)) {
            tracking = true;
            startAngle = angleOf(x, y);
            lastEventTime = SystemClock.uptimeMillis();
            startX = x;
            startY = y;
            // onTouchEvent passes true to defer the start; observeTouchEvent passes false and
            // reports it here.
            tapPending = reportStart;
            if (!reportStart) {
                rotationListener.onRotationStart(startAngle);
            }
        }
    }

    private void handleMove(float x, float y) {
        long eventTime = SystemClock.uptimeMillis();
        long elapsed = eventTime - lastEventTime;
        // Moves within the same millisecond are skipped so the speed never divides by zero;
        // startAngle is left alone, so the next move covers the whole step.
        if (elapsed > 0) {
            updateRotation(x, y, elapsed);
            lastEventTime = eventTime;
        }
        // The rotation update runs first, so on the deferred path the first onRotate arrives
        // before onRotationStart.
        if (!dragging && isBeyondSlop(x, y)) {
            dragging = true;
            if (tapPending) {
                tapPending = false;
                rotationListener.onRotationStart(startAngle);
            }
        }
    }

    private boolean isBeyondSlop(float x, float y) {
        float deltaX = x - startX;
        float deltaY = y - startY;
        float distanceSquared = deltaX * deltaX + deltaY * deltaY;
        return distanceSquared > this.touchSlopSquared;
    }

    /**
     * startAngle serves as the last reported angle. Example: going from 350 to 10 gives a raw
     * -340, wrapped to +20. Over 16 ms that is 1.25 per ms; times 5.5 it clamps to 1, and squared
     * it stays 1, so 20 is reported. One degree over 100 ms gives 0.055 squared, so about 0.003 is
     * reported.
     */
    private void updateRotation(float x, float y, float elapsed) {
        float angle = angleOf(x, y);
        float delta = angleDelta(angle, startAngle);
        startAngle = angle;
        rotationListener.onRotate(angle);
        float deltaPerMilli = easeSpeed(delta / elapsed);
        angleListener.onAngleChanged(delta * deltaPerMilli);
    }

    private float angleOf(float x, float y) {
        float dx = x - centerX;
        float dy = y - centerY;
        // With dx and dy swapped in atan2, the result is 0 above the centre, 90 to the right, 180
        // below and 270 to the left, growing clockwise on screen.
        return (float) (180.0 - Math.toDegrees(Math.atan2(dx, dy)));
    }

    private float easeSpeed(float angle) {
        float speed = Math.abs(angle);
        speed = clampSpeed(5.5f * speed);
        speed = speed * speed;
        return speed;
    }

    private float clampSpeed(float speed) {
        return clamp(speed, 0.01f, 1f);
    }

    private float angleDelta(float angle, float lastAngle) {
        float diff = angle - lastAngle;
        return wrapAngle(diff);
    }

    public boolean isInRing(float x, float y) {
        float dx = x - centerX;
        float dy = y - centerY;
        float distanceSquared = dx * dx + dy * dy;
        float maxDistance = radius;
        float minDistance = radius / 2f;
        // Both bounds are inclusive: with radius 100, distances from 50 to 100 count.
        return distanceSquared <= maxDistance * maxDistance &&
                distanceSquared >= minDistance * minDistance;
    }

    public void setAngleListener(AngleListener listener) {
        this.angleListener = listener;
    }

    /**
     * One correction is enough because both angles lie in 0..360, so their difference lies in
     * -360..360.
     */
    private float wrapAngle(float angle) {
        if (angle > 180) {
            angle = angle - 360f;
        } else if (angle < -180) {
            angle = 360f + angle;
        }
        return angle;
    }

    private float clamp(float x, float min, float max) {
        if (x > max) {
            x = max;
        } else if (x < min) {
            x = min;
        }
        return x;
    }

    public interface AngleListener {

        void onAngleChanged(float angle);

    }

    private static class NoOpAngleListener implements AngleListener {

        @Override
        public void onAngleChanged(float angle) {
            // empty
        }

    }

    /**
     * onRotationEnd fires only if onRotationStart did, and onTap, when it fires, comes after it.
     */
    public interface RotationListener {

        void onRotationEnd();

        void onRotationStart(float startAngle);

        void onTap();

        void onRotate(float angle);

    }

    private static class NoOpRotationListener implements RotationListener {

        @Override
        public void onRotationEnd() {
            // empty
        }

        @Override
        public void onRotationStart(float startAngle) {
            // empty
        }

        @Override
        public void onTap() {
            // empty
        }

        @Override
        public void onRotate(float angle) {
            // empty
        }

    }
}
