package uk.co.quarator.android.iplayerradio.dial;

import android.os.SystemClock;

/**
 * Models a dial on a circular track of integer positions, with friction and a pull toward the
 * nearest notch.
 */
public class NotchedSlider implements SliderMotionHandler {
    
    private static final String TAG = NotchedSlider.class.getName();
    
    private static final int DETENTION_DECELERATION = 400;
    private static final int FRICTION_DECELERATION = 320;
    private static final int MAX_NOTCHES = 60;

    private static final int VELOCITY_ARRAY_SIZE = 10;
    
    private static final long MAX_FRAME_TIME = 100;
    private static final long FRAME_SUB_TIME = 10;

    protected final int mNumNotches;  // How many allowable positions?
    protected final int mNotchSpacing;  // How far apart are the positions?
    protected final int mLength; // The notches go round the whole of a circular track
    protected final int mStopDistance;
    
    private final NotchedSliderListener mListener;    
    
    protected int mVelocity = 0;  // Units per millisecond
    protected int mPosition = 0;  // Position along the track
    protected int mNotchDistance = 0;   // Offset from notch
    
    protected boolean mSpinning = false;

    private long mLastUpdateTime = 0;
    private long mLastTouchTime = 0;
    
    private boolean mControlled = false;
    
    private int mAnimTargetPosition;
    private int mAnimStartPosition;
    private int mAnimatingVelocity;

    private int[] mVelocityArray = new int[VELOCITY_ARRAY_SIZE];
    private int mVelocityArrayIndex = 0;
    private int mVelocityArrayCount = 0;

    private static final int MAX_VELOCITY = 300000;
    
    public interface NotchedSliderListener {
        void onSliderMoved(int position, float notchOffset);

        void onSliderStartedMoving();
    }
    
    
    public NotchedSlider(NotchedSliderListener listener, int numNotches) {

        if (numNotches > MAX_NOTCHES) {
            throw new IllegalArgumentException("Number of notches exceded, " + MAX_NOTCHES + " is maximum");
        }

        mListener = listener;
        mNumNotches = numNotches;
        // Fixed spacing, independent of the number of notches
        mNotchSpacing = Integer.MAX_VALUE / (MAX_NOTCHES * 2);
        mLength = mNotchSpacing * mNumNotches;
        
        // Within this distance of a notch, a slider that has stopped snaps onto it.
        mStopDistance = mNotchSpacing / 250;
    }

    protected boolean update(int t) {
        if (t != 0) {
            int lastVelocity = mVelocity;
            
            updatePositionWithTime(t);           
            updateVelocity(t);
            mSpinning = checkSpinning(lastVelocity);
        }
        return mSpinning;
    }

    /**
     * @param lastVelocity the velocity before this update
     * @return if spinning still
     */
    protected boolean checkSpinning(int lastVelocity) {
        boolean spinning;
        
        // Check if we've notched
        if (mAnimatingVelocity != 0) {
            // Always moving while animating
            spinning = true;
        } else if ((Maths.sigNum(lastVelocity) != Maths.sigNum(mVelocity) || lastVelocity == 0)  // Crossed zeroth velocity
                && Math.abs(mNotchDistance) < mStopDistance) {  // Close enough to a notch
            spinning = !true;
            // Moves onto the exact notch, because mNotchDistance is signed toward the nearest
            // notch.
            mPosition -= mNotchDistance;  // Jump to nearest detent
            mNotchDistance = 0;
            mVelocity = 0;
        } else {
            spinning = true;
        }
        return spinning;
    }

    protected void updateVelocity(int t) {
        // Always pulls back toward the nearest notch, so the slider settles like a detent.
        mVelocity -= t * DETENTION_DECELERATION * Maths.sigNum(mNotchDistance);  // Add notch deceleration
        
        int frictionSub = t * FRICTION_DECELERATION * Maths.sigNum(mVelocity);
        // Friction can bring the speed to zero but never reverses its direction.
        if (Math.abs(frictionSub) > Math.abs(mVelocity)) {
            mVelocity = 0;
        } else {
            mVelocity -= frictionSub;  // Add friction
        }
        clampVelocity();
    }

    private void clampVelocity() {
        mVelocity = Math.max(-MAX_VELOCITY, Math.min(MAX_VELOCITY, mVelocity));
    }

    protected void updatePositionWithTime(int t) {
        if (mAnimatingVelocity != 0) {
            updatePosition(mAnimatingVelocity * t);
        } else {
            updatePosition(mVelocity * t);
        }
    }

    protected void updatePosition(int deltaPos) {
        int lastPos = mPosition;
        mPosition += deltaPos;
        // Animation stops once the target is crossed, and the position is clamped to the target.
        if (mAnimatingVelocity != 0 &&
                 ((lastPos < mAnimTargetPosition && mPosition > mAnimTargetPosition) ||
                  (lastPos > mAnimTargetPosition && mPosition < mAnimTargetPosition))) {
            mPosition = mAnimTargetPosition;
            mAnimatingVelocity = 0;
        }
        mPosition %= mLength;
        if (mPosition < 0)  mPosition += mLength;
        mNotchDistance = mPosition % mNotchSpacing;
        // This makes the notch distance signed, in the range of half a spacing either way.
        if (mNotchDistance > mNotchSpacing / 2) {
            mNotchDistance -= mNotchSpacing;
        }
    }
    
    /**
     * Run every frame
     * @return Returns if the slider is still moving or not
     */
    public boolean update() {
        boolean run = true;
        
        long timeNow = getTimeNow();
        long timeDiff = timeNow - mLastUpdateTime;
        mLastUpdateTime = timeNow;
        
        if (!mControlled) { // movement not controlled by user                
            if (timeDiff > 0) {                
                int startPos = mPosition;

                // Cap time difference, for if app pauses, the first update can be
                // really long, need to have sub-steps instead
                if (timeDiff > MAX_FRAME_TIME) {
                    timeDiff = MAX_FRAME_TIME;
                }
                
                // Take timesteps that are no longer than the sub time
                while (timeDiff > FRAME_SUB_TIME && run) {
                    run = update((int) FRAME_SUB_TIME);
                    timeDiff -= FRAME_SUB_TIME;
                }
                
                // Do the last partial timestep, if any remaining
                if (run && timeDiff > 0) {
                    run = update((int) timeDiff);
                }
                
                if (mPosition != startPos) {
                    mListener.onSliderMoved(mPosition, getNotchOffset());
                }
            }
        } else {
            run = false;
        }

        return run;
    }
    
    /**
     * @return the offset into the notches that we are at. One is one notch,
     *          0.5 is half a notch, and so on.
     */
    public float getNotchOffset() {
        // Positions go the opposite way to the notch index, as setNotchOffset negates them.
        return (float) ((double) mPosition / getNotchDistance());
    }

    private long getTimeNow() {
            return SystemClock.uptimeMillis();
    }

    @Override
    public void startControl() {
        mVelocity = 0;
        mLastTouchTime  = getTimeNow();
        mAnimatingVelocity = 0;
        clearVelocityArray();
        mControlled = true;        
    }

    @Override
    public void controlledMove(int deltaPos) {

        long timeNow = getTimeNow();
        long t = timeNow - mLastTouchTime;
        if (t > 0) {
            // Dirty cast to int
            int deltaTime = (int) t;
            // Integer division, so slow drags record a velocity of 0.
            int velocity = deltaPos / deltaTime;            
            storeVelocity(velocity);
            updatePosition(deltaPos);
            mLastTouchTime = timeNow; 
            
            mListener.onSliderMoved(mPosition, getNotchOffset());
        }
    }
    
    @Override
    public void endControl() {        
        mVelocity = getAverageVelocity();
        clearVelocityArray();
        clampVelocity();
        mControlled = false;
        
        mListener.onSliderStartedMoving();
    }

    private void storeVelocity(int velocity) {
        if (mVelocityArrayCount < mVelocityArray.length) {
            mVelocityArrayCount++;
        }
        
        mVelocityArray[mVelocityArrayIndex] = velocity;
        mVelocityArrayIndex = (mVelocityArrayIndex + 1) % mVelocityArray.length;
    }
    
    private int getAverageVelocity() {
        int vel = 0;
        if (mVelocityArrayCount != 0) {

            int length = mVelocityArrayCount;
            for (int i = 0; i < length; i++) {
                vel += mVelocityArray[i];
            }
            // This divides by the number of stored velocities, so short drags are averaged fairly.
            vel /= length;
        }
        return vel;
    }
    
    private void clearVelocityArray() {
        mVelocityArrayCount = 0;
        mVelocityArrayIndex = 0;
    }

    
    @Override
    public int getNotchDistance() {
        return mLength / mNumNotches;
    }
    
    
    private int normalisedPosition(int pos) {
        pos = pos % mLength;
        if (pos < 0) {
            pos+=mLength;
        }
        return pos;
    }
    
    /**
     * @param index The notch index
     */
    public void setNotchOffset(int index) {
        // Negated to match the track direction used by getNotchOffset.
        setPosition(-(getNotchDistance() * index));
    }
    
    /**
     * @param notchSubIndex The offset into the notches
     */
    public void setNotchOffset(float notchSubIndex) {
        double dist = getNotchDistance();
        setPosition((int) -(notchSubIndex * dist));
    }

    private void setPosition(int sliderDistance) {
        mVelocity = 0;
        mPosition = normalisedPosition(sliderDistance);        
        mListener.onSliderMoved(mPosition, getNotchOffset());
    }

    
    /**
     * Tell the slider to animate between two different notches
     * 
     * @param fromNotchIndex The index to animate from
     * @param toNotchIndex The index to animate to
     * @param duration The length of time to animate for
     */
    public void animate(int fromNotchIndex, int toNotchIndex, int duration) {
        setNotchOffset(fromNotchIndex);
        mAnimTargetPosition = normalisedPosition(-(getNotchDistance() * toNotchIndex));
        mAnimStartPosition = mPosition;
        int dist = mAnimTargetPosition - mPosition;
        // Integer division by the duration: a zero duration throws, and a distance shorter than
        // the duration gives no animation.
        mAnimatingVelocity = dist / duration;
        mListener.onSliderStartedMoving();
    }
    
    /**
     * @return A value from zero to 1. One if not animating or finished
     *  animating.
     */
    public float getAnimationProgress() {
        float f;
        if (mAnimatingVelocity == 0) {
            f = 1f;
        } else {
            double fullDelta = mAnimTargetPosition - mAnimStartPosition;
            double currentDelta = mPosition - mAnimStartPosition;
            f = (float) (currentDelta / fullDelta);
        }
        return f;
    }

    public int getNumNotches() {
        return mNumNotches;
    }
}
