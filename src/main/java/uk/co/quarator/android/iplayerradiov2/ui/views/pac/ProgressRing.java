/*
 * Holds the stroke and glow paints of a touchable ring and changes their colours as the ring is
 * pressed, confirmed, overrun or released. pressDown cancels running animations and sets fixed
 * colours at once. confirm and release animate from each paint's current colour to a target, and
 * the animators write into the same Paint objects the getters hand out. isActive reports whether
 * the ring is pressed or still animating. Both paints share one stroke width read from a dimension
 * resource.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.pac;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;

import uk.co.quarator.android.iplayerradio.R;

class ProgressRing {

    private final Paint strokePaint;
    private final Paint glowPaint;
    private final int touchStrokeWidth;
    private ValueAnimator glowAnimator;
    private ValueAnimator strokeAnimator;
    private RingState ringState;

    public ProgressRing(Context context) {
        ringState = RingState.UP;
        Resources resources = context.getResources();
        // Must be read before createPaint runs, since createPaint sets the stroke width from this
        // field.
        touchStrokeWidth = resources.getDimensionPixelOffset(R.dimen.progress_circle_touch_stroke_width);
        strokePaint = createPaint();
        glowPaint = createPaint();
    }

    public boolean isAnimating() {
        return isStrokeAnimating() || isGlowAnimating();
    }

    private boolean isGlowAnimating() {
        return glowAnimator != null && glowAnimator.isRunning();
    }

    private boolean isStrokeAnimating() {
        return strokeAnimator != null && strokeAnimator.isRunning();
    }

    public float getStrokeWidth() {
        return strokePaint.getStrokeWidth();
    }

    public Paint getStrokePaint() {
        return strokePaint;
    }

    public void pressDown() {
        ringState = RingState.DOWN;
        // Cancelling first stops a fade from release or confirm overwriting the colours set below.
        cancelAnimations();
        strokePaint.setColor(0xff999999);
        glowPaint.setColor(0x1a666666);
    }

    private void cancelAnimations() {
        if (glowAnimator != null) {
            glowAnimator.cancel();
        }
        if (strokeAnimator != null) {
            strokeAnimator.cancel();
        }
    }

    public void confirm() {
        ringState = RingState.CONFIRMING;
        animateStrokeTo(0x4e999999);
    }

    /**
     * ringState becomes UP at once, but isActive stays true until both fades to transparent
     * finish.
     */
    public void release() {
        ringState = RingState.UP;
        animateStrokeTo(0x00000000);
        animateGlowTo(0x00000000);
    }

    private void animateStrokeTo(int toColor) {
        // Starts from the paint's current colour, so a fade that interrupts another continues from
        // what is on screen.
        strokeAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), strokePaint.getColor(), toColor);
        strokeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int color = (Integer) animation.getAnimatedValue();
                strokePaint.setColor(color);
            }
        });
        strokeAnimator.start();
    }

    private void animateGlowTo(int toColor) {
        glowAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), glowPaint.getColor(), toColor);
        glowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int color = (Integer) animation.getAnimatedValue();
                glowPaint.setColor(color);
            }
        });
        glowAnimator.start();
    }

    public boolean isActive() {
        return isPressed() || isAnimating();
    }

    /**
     * Ignored in UP. In any pressed state, overrun jumps the stroke to the colour confirm fades
     * towards, and clearing it restores the pressed colour, both without animation.
     */
    public void setOverrun(boolean overrun) {
        if (isPressed()) {
            if (overrun) {
                ringState = RingState.OVERRUN;
                strokePaint.setColor(0x4e999999);
            } else {
                ringState = RingState.DOWN;
                strokePaint.setColor(0xff999999);
            }
        }
    }

    private Paint createPaint() {
        Paint paint = new Paint();
        paint.setStrokeWidth(touchStrokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        return paint;
    }

    private boolean isPressed() {
        // CONFIRMING and OVERRUN count as pressed, as well as DOWN.
        return ringState != RingState.UP;
    }

    public Paint getGlowPaint() {
        return glowPaint;
    }

    private enum RingState {
        UP, DOWN, CONFIRMING, OVERRUN
    }
}
