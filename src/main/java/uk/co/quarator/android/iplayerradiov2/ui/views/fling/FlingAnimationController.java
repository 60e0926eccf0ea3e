/*
 * Puts two FlingDriver front ends on one FlingScroller. The direct driver passes every touch event
 * straight to the scroller. The animated driver passes moves through while sampling their
 * velocity. On release it runs a ValueAnimator that feeds synthetic moves to carry the scroller
 * onto a neighbouring integer position, and calls the scroller's onTouchUp only when that
 * animation ends. Both drivers share one VelocityTracker2.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.fling;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.SystemClock;
import android.view.animation.DecelerateInterpolator;

/**
 * Provides drivers that feed input to a {@link FlingScroller}: one passes it straight
 * through, the other animates the scroller onto an integer position when released.
 */
public final class FlingAnimationController {

    private static final String TAG = "c";

    private FlingScroller scroller;


    FlingDriver animatedDriver;
    FlingDriver directDriver;


    private ValueAnimator animator = null;
    /**
     * Shared by both drivers. The direct driver resets it on every event, so only the animated
     * driver's samples are ever read.
     */
    private VelocityTracker2 velocities = new VelocityTracker2();

    /**
     * Timestamp of the last touch down on the animated driver.
     */
    private double downTime;

    /**
     * Timestamp of the last velocity sample of the animated driver.
     */
    private double lastFrameTime;


    public FlingDriver getAnimatedDriver(){
        return animatedDriver;
    }

    public FlingDriver getDirectDriver(){

        return directDriver;
    }


    public FlingAnimationController(FlingScroller scroller) {
        this.scroller = scroller;

        animatedDriver = new AnimatorDriver();
        // Passes events through unchanged and leaves velocity handling to the scroller's own
        // tracker.
        directDriver = new FlingDriver(){

            @Override
            public void onTouchDown() {
                if( animator != null ){
                    animator.cancel();
                }
                scroller.onTouchDown();
                velocities.reset();
            }

            @Override
            public void onTouchUp() {
                scroller.onTouchUp();
                velocities.reset();
            }

            @Override
            public void onTouchMove(double dp) {
                scroller.onTouchMove(dp);
                velocities.reset();
            }
        };

    }

    private class AnimatorDriver implements FlingDriver{

        /**
         * Non-null while a snap animation runs. It is cleared when the animation ends.
         */
        private ValueAnimator animator;

        /**
         * Holds the previous animated value, so each update sends only the increment since the
         * last frame.
         */
        float lastAnimatedValue = 0;

        @Override
        public void onTouchDown() {
            if( animator != null ){
                // Cancelling a running snap also fires onAnimationEnd, so the scroller receives
                // onTouchUp before the onTouchDown below.
                animator.cancel();
            }
            scroller.onTouchDown();
            velocities.reset();
            downTime = currentTimeSeconds();

        }

        @Override
        public void onTouchUp() {
            lastAnimatedValue = 0;
            // Gets the fractional offset past the current integer position. Example: 3.3 gives
            // 0.3, with a default target of -0.3 (back to 3). 3.7 gives 0.7, with a default target
            // of 0.3 (on to 4).
            float position = (float) (scroller.position % 1);
            // Target to move to
            float snapTarget = chooseSnapTarget(position, position < 0.5 ? -position : 1 - position);
            velocities.reset();
            animateTo(snapTarget);

        }

        private void animateTo(float up) {
            // Animates a relative distance starting from 0. The increments sent to the scroller
            // add up to exactly up.
            animator = ValueAnimator.ofFloat(0, up);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animatedValue = (float) animation.getAnimatedValue();

                    float deltaPx = animatedValue - lastAnimatedValue;
                    lastAnimatedValue = animatedValue;


                    scroller.onTouchMove(deltaPx);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Releasing the scroller only once the animation has delivered the full
                    // distance lets it settle from its own release logic.
                    scroller.onTouchUp();
                    animator = null;
                }
            });
            // Scales with distance: up = 0.3 gives 130 ms, and up = -0.7 gives 170 ms.
            long duration = (long) (100 + 100 * Math.abs(up));
            animator.setDuration(duration);
            animator.start();
        }

        private float chooseSnapTarget(float position, float snapTarget) {
            // Uses the peak of the most recent samples recorded by onTouchMove during the gesture.
            double peakVelocity = velocities.getPeakVelocity();
            velocities.reset();
            // A quick swipe snaps in the direction of the swipe
            if (currentTimeSeconds() - downTime < 0.333 && Math.abs(peakVelocity) > 0.01f) {
                if (peakVelocity < 0) {
                    snapTarget = -position;
                } else {
                    snapTarget = 1 - position;
                }
            }
            return snapTarget;
        }

        @Override
        public void onTouchMove(double dp) {
            scroller.onTouchMove(dp);
            double newTime = currentTimeSeconds();
            double dt = newTime - lastFrameTime;
            // Two moves in the same millisecond add no sample and leave lastFrameTime unchanged,
            // which avoids dividing by zero.
            if (dt > 0) {
                velocities.addSample(dp / dt);
                lastFrameTime = newTime;
            }
        }

        private double currentTimeSeconds() {
            // Converts uptime milliseconds to seconds, the unit of the 0.333 s threshold.
            return (double) SystemClock.uptimeMillis() * 0.001f;
        }

    }


}
