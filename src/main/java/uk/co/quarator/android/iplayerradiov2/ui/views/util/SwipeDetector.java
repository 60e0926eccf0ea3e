/*
 * Recognises a fast vertical fling in one chosen direction and calls a listener when it happens.
 * Every touch event must be passed to handleTouch so the gesture detector sees the whole gesture.
 * The detector's fling callback checks speed and angle, and the returned value says whether the
 * fling counted as a swipe.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.util;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;

public final class SwipeDetector {

    // 1500 squared
    private static final float MIN_SWIPE_VELOCITY_SQUARED = 2.25E06F;

    // PI / 8
    private static final float SWIPE_DIRECTION_OFFSET_ALLOWED = 0.3926991F;

    public enum Direction {
        UP, DOWN
    }

    public interface OnSwipeListener {
        void onSwipe();
    }

    private final GestureDetectorCompat detector;

    public SwipeDetector(Context context, final OnSwipeListener listener, final Direction direction) {
        detector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return isSwipe(velocityX, velocityY, direction, listener);
            }
        });
    }

    public boolean handleTouch(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    private static boolean isSwipe(float velocityX, float velocityY, Direction direction, OnSwipeListener listener) {
        // Compare direction of swipe with the vertical target direction
        float target = (direction == Direction.UP) ? (float) (-0.5 * Math.PI) : (float) (0.5 * Math.PI);
        // atan2 gives the fling angle, and since screen y grows downward, up is -π/2. For UP the
        // offset can exceed π, so 2π is taken off to measure the short way round. Example:
        // velocity (0, -2000) gives offset 0 and speed squared 4,000,000, above 2,250,000, so it
        // counts as a swipe; (1000, -1000) is π/4 off and is rejected.
        float directionOffset = (float) Math.atan2(velocityY, velocityX) - target;
        if (directionOffset > Math.PI) {
            directionOffset -= (float) (2 * Math.PI);
        }
        directionOffset = Math.abs(directionOffset);

        /**
         * accept swipe if velocity and direction are within valid ranges
         */
        float velocitySquared = velocityX * velocityX + velocityY * velocityY;
        boolean swipe = ((MIN_SWIPE_VELOCITY_SQUARED < velocitySquared) && (directionOffset < SWIPE_DIRECTION_OFFSET_ALLOWED));
        if (swipe) {
            listener.onSwipe();
        }
        return swipe;
    }
}
