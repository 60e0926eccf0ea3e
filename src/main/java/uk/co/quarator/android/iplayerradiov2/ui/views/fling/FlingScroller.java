package uk.co.quarator.android.iplayerradiov2.ui.views.fling;

import android.os.SystemClock;

import uk.co.quarator.android.iplayerradiov2.util.MathUtils;

/**
 * 'Navigates' between locations on a continuous number line. Loosely simulates a balance point that moves
 * until it is vertically aligned with in integer-valued location. This allows an inertial scrolling/snapping
 * effect.
 */
public final class FlingScroller implements FlingDriver {

    private static final String TAG = "uk.co.quarator.android.iplayerradiov2.ui.views.c.a";

    /**
     * Reports the position of the scroller.
     */
    public interface FlingListener {
        void onPositionChanged(double position);

        void onSnapped(int snapPosition);

        void onSettled();
    }

    private final FlingListener listener;

    private boolean wrapping = true;

    protected final int pageSize;

    /**
     * Distance that this can travel before jumping back to 0.
     */
    protected final double wrapSize;

    /**
     * Speed when moving.
     */
    protected double velocity = 0;
    /**
     * Position in 'wrapping' coordinates (i.e. when wrapping is true, 0 and wrapSize represent the same location and aren't differentiated between).
     */
    protected double position = 0;
    /**
     * Offset from the nearest integer position. Can be negative.
     */
    protected double phaseError = 0;
    /**
     * Phase error below which a slow scroller is stopped on the integer position.
     */
    protected final double settleThreshold;

    /**
     * Whether or not currently responding to touch input.
     */
    private boolean tracking = false;

    /**
     * Whether or not moving of own accord (vs in response to touch).
     */
    protected boolean moving = false;

    private VelocityTracker2 velocities = new VelocityTracker2();

    /**
     * Timestamp of the last touch event.
     */
    private double lastTouchTime = 0;

    /**
     * Timestamp of the last tick.
     */
    private double lastTime = 0;

    /**
     * Timestamp of the last touch down.
     */
    private double downTime;


    /**
     * @param listener receives position updates.
     * @param pageSize number of integer positions before the position wraps.
     */
    public FlingScroller(FlingListener listener, int pageSize) {
        this.listener = listener;
        this.pageSize = pageSize;
        wrapSize = pageSize;
        settleThreshold = 0.004f;
    }

    /**
     * Advance by the specified amount.
     *
     * @param step distance to advance.
     * @return true if still moving, false otherwise.
     */
    protected boolean step(double step) {
        if (step != 0) {

            double preVelocity = velocity;
            applyVelocity(step);
            updateVelocity(step);
            moving = shouldContinue(preVelocity);

        }
        return moving;

    }

    protected boolean shouldContinue(double preVelocity) {
        boolean wantMove;
        // Stops only when the velocity has just changed sign (or was zero) and the position is
        // within settleThreshold of an integer. A fast pass through an integer keeps moving.
        if ((MathUtils.sign(preVelocity) != MathUtils.sign(velocity) || preVelocity == 0) && Math.abs(phaseError) < settleThreshold) {
            // Passing through an integer position with too little speed: force it to stop there.
            wantMove = false;
            position -= phaseError;
            phaseError = 0;
            velocity = 0;
        }
        else{
            wantMove = true;
        }
        return wantMove;
    }

    protected void updateVelocity(double step) {
        // Accelerate towards the nearest integer position.
        velocity -= 12.3 * step * MathUtils.sign(phaseError);

        // Linear drag, which never reverses the direction of travel, then clamping
        double linearDrag = 10 * step * MathUtils.sign(velocity);
        // The drag can bring the velocity to zero but never flip its sign in one step.
        if (Math.abs(linearDrag) > Math.abs(velocity)) {
            velocity = 0;
        } else {
            velocity -= linearDrag;
        }
        velocity = clampVelocity(velocity);
    }

    private double clampVelocity(double v) {
        // Keeps the speed within ±17 positions per second, both during simulation and on release.
        return Math.max(-17.0, Math.min(17.0, v));
    }

    protected void applyVelocity(double step) {
        movePosition(velocity * step);
    }

    protected void movePosition(double dp) {

        position += dp;
        // Maps the fraction into the range (-0.5, 0.5]: for example, a position of 2.8 gives 0.8 -
        // 1 = -0.2, so the nearest integer is 3.
        phaseError = MathUtils.fractionalPart(position);
        if (phaseError > 0.5) {
            phaseError = phaseError - 1;
        }
        constrainPosition();
    }

    private void constrainPosition() {
        if (wrapping) {
            // The cast truncates towards zero, so a negative position keeps a remainder above
            // -wrapSize, and the next check lifts it into [0, wrapSize). For example, with
            // wrapSize 5 and position -7.5, the overshoot is -1, giving -2.5 and then 2.5.
            int overshoot = (int) (position / wrapSize);
            if (overshoot != 0) {
                position -= wrapSize * overshoot;
            }
            if (position < 0) {
                position += wrapSize;
            }
            // A step that lands exactly on wrapSize is folded to 0, so the position stays in the
            // half-open range [0, wrapSize).
            if (position == wrapSize) {
                position = 0;
            }
        } else {
            // Without wrapping, the position may pass 0.45 before the first slot and 0.55 after
            // the last. Each time it hits an edge the velocity is halved, which damps the bounce.
            double OVERSHOOT = 0.45;
            if (position < -OVERSHOOT) {
                position = -OVERSHOOT;
                velocity /= 2;
            }
            if (position > wrapSize - 0.55) {
                position = wrapSize - 0.55;
                velocity /= 2;
            }
        }
    }

    /**
     * Called repeatedly (from some callback) to drive the animation/simulation.
     *
     * @return false if the flinging has finished or the scroller is being tracked, true otherwise.
     */
    public boolean tick() {
        double now = currentTimeSeconds();
        double deltaT = now - lastTime;
        lastTime = now;
        boolean wantMove = true;
        // While a finger is down, touch moves drive the position, so ticks do nothing and report
        // that no further ticks are needed.
        if (tracking) {
            wantMove = false;
        } else {
            if (deltaT > 0) {
                double preTicks = position;
                double step = 0;
                // Caps a long gap between ticks (a stall, or the first tick after lastTime was 0)
                // at 100 ms, so the scroller does not jump.
                if (deltaT > 0.1f) {
                    deltaT = 0.1f;
                }

                // Integrates in fixed 1 ms sub-steps so the spring and drag stay stable. It stops
                // early once the scroller settles, and the leftover time below 1 ms is stepped
                // once more afterwards.
                while (deltaT > 0.001f && wantMove) {
                    step = 0.001f;

                    wantMove = step(step);
                    deltaT -= step;
                }
                if (wantMove && deltaT > 0) {
                    wantMove = step(deltaT);
                }

                constrainPosition();

                if (position != preTicks) {
                    listener.onPositionChanged(getPosition());
                    // onSnapped fires only when the scroller is at rest exactly on an integer,
                    // which shouldContinue arranges by subtracting phaseError.
                    if (velocity == 0 && MathUtils.fractionalPart(position) == 0) {
                        listener.onSnapped((int) position);
                    }
                }
            }

        }
        return wantMove;
    }

    public double getPosition() {
        return position;
    }

    private double currentTimeSeconds() {
        return (double) SystemClock.uptimeMillis() * 0.001f;
    }


    @Override
    public void onTouchDown() {
        velocity = 0;
        lastTouchTime = currentTimeSeconds();
        downTime = currentTimeSeconds();
        velocities.reset();
        tracking = true;
    }

    @Override
    public void onTouchMove(double dp) {
        double now = currentTimeSeconds();
        double deltaT = now - lastTouchTime;
        // Moves with zero elapsed time are dropped entirely, both the sample and the movement,
        // which avoids dividing by zero.
        if (deltaT > 0) {
            velocities.addSample(dp / deltaT);
            movePosition(dp);

            lastTouchTime = now;
            listener.onPositionChanged( getPosition() );
        }
    }


    @Override
    public void onTouchUp() {
        // Must be read before reset(), which discards the samples. Release then always ends
        // tracking and reports onSettled.
        velocity = velocities.getPeakVelocity();
        velocities.reset();
        applyReleaseVelocity();
        tracking = false;
        listener.onSettled();
    }

    private void applyReleaseVelocity() {

        double now = currentTimeSeconds();
        double downDelta = now - downTime;
        double holdDelta = now - lastTouchTime;


        // A long press that was held still for more than 50 ms before release drops its fling
        // velocity. Quick taps under 333 ms keep their velocity.
        if (!isQuickTap(downDelta)) {
            if (isIdle(holdDelta)) {
                velocity = 0;
            }
        }

        velocity = clampVelocity(velocity);
    }


    /**
     * 'Normalize' a position, i.e. when wrapping ensure it is between 0 (inclusive) and {@link #wrapSize} (exclusive),
     * otherwise clamp it to the allowed overshoot.
     *
     * @param p position to normalize.
     * @return 'normalized' position.
     */
    private double normalizePosition(double p) {
        if (wrapping) {
            // Java % keeps the sign of the dividend, so a negative remainder is shifted up. For
            // example, -1.5 with wrapSize 4 gives 2.5.
            p = p % wrapSize;
            if (p < 0) {
                p += wrapSize;
            }
        } else {
            return Math.max(Math.min(wrapSize - 0.55, p), -0.45);
        }
        return p;
    }

    public void setPosition(double p) {
        snapTo(p);

    }

    /**
     * Jumps without animation. Any fling velocity is dropped, but moving and tracking are left as
     * they are.
     */
    private void snapTo(double p) {
        velocity = 0;
        position = normalizePosition(p);
        listener.onPositionChanged( getPosition() );
    }

    private boolean isIdle(double holdDelta) {
        return holdDelta > 0.05f;
    }


    private boolean isQuickTap(double downDelta) {
        return (downDelta < 0.333);
    }
}
