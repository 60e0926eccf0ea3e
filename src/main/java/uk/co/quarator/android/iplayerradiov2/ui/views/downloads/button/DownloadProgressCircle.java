/*
 * Draws a circular download progress indicator: a filled background disc, a base arc for the part
 * still to go, a progress arc for the part done, and a half-disc knob at the progress end.
 * setProgress turns a 0–1 fraction into a sweep angle in degrees and requests a redraw. onDraw
 * then works out the centre and radius from the current size and padding on every pass. Colours
 * and stroke width come from resources in the constructor, and the paints are built once and
 * reused for each draw.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.downloads.button;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import uk.co.quarator.android.iplayerradio.R;

public final class DownloadProgressCircle extends View {
    private static final String TAG = DownloadProgressCircle.class.getSimpleName();

    private final int progressColor;
    private final int baseColor;
    private final int backgroundColor;

    /**
     * Not final because setStrokeWidth may change it; ring radius and knob size both read it at
     * draw time.
     */
    private float strokeWidth;
    private Paint basePaint;
    private Paint progressPaint;
    private Paint knobPaint;
    private Paint backgroundPaint;
    /**
     * The matrix and both rects are reused on every draw so that onDraw allocates nothing.
     */
    private Matrix transformMatrix = new Matrix();
    private RectF circleBounds = new RectF(0, 0, 0, 0);
    private RectF knobBounds = new RectF(0, 0, 0, 0);
    private float progress = 0;
    /**
     * Derived from progress by updateSweepAngle; always in the range 0 to 360 degrees.
     */
    private float sweepAngle = 0f;

    public DownloadProgressCircle(Context context) {
        this(context, null);
    }

    public DownloadProgressCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadProgressCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources r = getResources();
        // getDimensionPixelOffset truncates the dimension to whole pixels.
        strokeWidth = r.getDimensionPixelOffset(R.dimen.download_progress_circle_stroke_width);
        progressColor = r.getColor(R.color.download_progress_progress);
        baseColor = r.getColor(R.color.download_progress_base);
        backgroundColor = r.getColor(R.color.download_progress_backgorund);

        // Must run after strokeWidth is read, because the base and progress paints copy it.
        initBasePaint();
        initProgressPaint();
        initKnobPaint();
        initBackgroundPaint();
    }

    private void initBasePaint() {
        basePaint = new Paint();
        basePaint.setStrokeWidth(strokeWidth);
        basePaint.setStyle(Style.STROKE);
        basePaint.setAntiAlias(true);
        basePaint.setColor(this.baseColor);
    }

    /**
     * No colour is set here; applyProgressColor sets it on every draw.
     */
    private void initProgressPaint() {
        progressPaint = new Paint();
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Style.STROKE);
        progressPaint.setAntiAlias(true);
    }

    private void initKnobPaint() {
        knobPaint = new Paint();
        knobPaint.setStyle(Style.FILL);
        knobPaint.setAntiAlias(true);
    }

    private void initBackgroundPaint() {
        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Style.FILL);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(backgroundColor);
    }

    /**
     * Does not call invalidate, so the new width only shows on the next draw, where it also
     * changes the ring radius and knob size.
     */
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        if (basePaint != null) {
            basePaint.setStrokeWidth(strokeWidth);
        }
        if (progressPaint != null) {
            progressPaint.setStrokeWidth(strokeWidth);
        }
    }

    /**
     * Progress as a fraction.
     * 
     * @param progress
     *            - between 0 and 1; other values are ignored.
     */
    public void setProgress(float progress) {
        // Written as a negated range test so NaN is rejected too, since every comparison with NaN
        // is false; for example 1.5 is ignored and the previous progress is kept.
        if (!(progress >= 0.0f && progress <= 1.0f)) {
            return;
        }
        this.progress = progress;
        updateSweepAngle();
        invalidate();
    }

    private void updateSweepAngle() {
        // For example, progress 0.25 gives 90 degrees; the clamp keeps the value within 0–360 even
        // though setProgress already limits the input.
        sweepAngle = Math.min(360.0f, Math.max(progress * 360.0f, 0.0f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // For example, a 100x80 view with padding 10 on each side gives 80x60, centre (50, 40),
        // max radius 30 and, with stroke 6, ring radius 27, so the stroke's outer edge reaches 30.
        float availableWidth = getInsidePaddingWidth();
        float availableHeight = getInsidePaddingHeight();
        final float cX = centerX(availableWidth);
        final float cY = centerY(availableHeight);
        final float circleR = ringRadius(availableWidth, availableHeight);

        // Centred on the origin because the arcs are drawn after the canvas is translated to the
        // centre.
        circleBounds.set(-circleR, -circleR, circleR, circleR);

        applyProgressColor();

        // Order matters: the disc goes underneath, the arcs go over it, and the knob goes on top.
        drawBackground(canvas, cX, cY, circleR);
        drawProgressArcs(canvas, cX, cY);
        drawKnob(canvas, cX, cY, circleR);
    }

    private void applyProgressColor() {
        final int color = getProgressColor();
        progressPaint.setColor(color);
        knobPaint.setColor(color);
    }

    private void drawBackground(Canvas canvas, final float cX, final float cY, final float circleR) {
        canvas.drawCircle(cX, cY, circleR, backgroundPaint);
    }

    private void drawProgressArcs(Canvas canvas, final float cX, final float cY) {
        canvas.save();
        transformMatrix.reset();
        // Rotating before translating turns about the ring centre, so Canvas angle 0 (three
        // o'clock) moves to twelve o'clock and progress runs clockwise from the top.
        transformMatrix.postRotate(270);
        transformMatrix.postTranslate(cX, cY);
        canvas.concat(transformMatrix);

        // The base arc covers the rest of the circle; at 90 degrees it starts at 90 and sweeps
        // 270.
        canvas.drawArc(circleBounds, sweepAngle, 360 - sweepAngle, false, basePaint);

        canvas.drawArc(circleBounds, 0, sweepAngle, false, progressPaint);

        // Undoes the transform so the knob starts from an untransformed canvas.
        canvas.restore();
    }

    private void drawKnob(Canvas canvas, final float cX, final float cY, final float circleR) {

        // No knob at zero progress.
        if (sweepAngle > 0) {
            canvas.save();
            transformMatrix.reset();

            // Turns the local x axis toward the end of the progress arc, so the knob bounds can be
            // laid out along x at distance circleR.
            transformMatrix.postRotate(270 + sweepAngle);
            transformMatrix.postTranslate(cX, cY);

            canvas.concat(transformMatrix);

            final float halfStroke = strokeWidth / 2;

            // A box one stroke wide, centred on x = circleR, so the knob has the stroke's
            // thickness.
            knobBounds.set(
                    circleR - halfStroke,
                    -1 - halfStroke,
                    circleR + halfStroke,
                    -1 + halfStroke);

            // With useCenter true, the 0–180 sweep fills the half of the box with positive local
            // y, which is the clockwise side of the arc end.
            canvas.drawArc(knobBounds, 0, 180, true, knobPaint);
            canvas.restore();
        }
    }

    /**
     * Integer result; if padding exceeds the view size it goes negative, and the radius does too.
     */
    private int getInsidePaddingHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int getInsidePaddingWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private float centerY(final float availableHeight) {
        return getPaddingTop() + (availableHeight / 2f);
    }

    private float centerX(final float availableWidth) {
        return getPaddingLeft() + (availableWidth / 2f);
    }

    /**
     * Half the stroke is taken off so the stroke, which is centred on the radius, stays inside the
     * padded area.
     */
    private float ringRadius(float availableWidth, float availableHeight) {
        return maxRadius(availableWidth, availableHeight) - (strokeWidth / 2);
    }

    private float maxRadius(float availableWidth, float availableHeight) {
        return Math.min(availableWidth, availableHeight) / 2f;
    }

    private int getProgressColor() {
        return progressColor;
    }
}
