/*
 * Draws a circular progress ring: a grey base arc plus a coloured arc whose sweep is the elapsed
 * share of the duration, with an optional pulse ring drawn just inside it while scrubbing. Seconds
 * become progressAngle in updateProgressAngle, and adjustProgressAngle goes the other way so drag
 * deltas update the stored seconds. onDraw recomputes centre and radius from the padding on every
 * frame, picks colours from isLive and isActive, and reports the inner radius to the
 * RadiusChangeListener. That listener has to be set before the first draw, because onDraw calls it
 * unconditionally. PulseStarter and PulseStopper are posted on the view's handler to show and then
 * hide the pulse.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.pac;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;

import uk.co.quarator.android.iplayerradio.R;

public final class ProgressCircle extends View {
	private static final String TAG = "ProgressCircle";

	private final int colorOnAirPlaying;

	private final int colorOnAirIdle;

	private final int colorOnDemand;

	private final int colorOnDemandIdle;

	private final int colorBase;

	/**
	 * Pixel width shared by the base and progress strokes. The arc radius is also inset by half of
	 * it so the stroke stays inside the padding box.
	 */
	private float strokeWidth;

	private Paint basePaint;

	private Paint progressPaint;

	private Paint fillPaint;

	/**
	 * Reused by both draw passes so that onDraw allocates no matrix per frame.
	 */
	private Matrix matrix = new Matrix();

	/**
	 * Centred on the origin, because each draw pass translates the canvas to the circle centre
	 * first.
	 */
	private RectF arcBounds = new RectF(0, 0, 0, 0);

	private RectF scratchBounds = new RectF(0, 0, 0, 0);

	private RectF insetBounds = new RectF(0, 0, 0, 0);

	private ProgressRing ringIndicator;

	/**
	 * Starts non-zero so that updateProgressAngle has a usable divisor before any duration is
	 * supplied.
	 */
	private int durationSeconds = 100;

	private int progressSeconds = 0;

	private float progressAngle = 0;

	/**
	 * True only while an animateToProgress animator runs. During that time setProgressInSeconds
	 * drops outside updates.
	 */
	private boolean animating = false;

	private boolean isLive;

	private boolean isActive;

	/**
	 * Degrees in the rotated frame, where 0 is the top. It marks the centre of the 90-degree
	 * highlight arc in drawPulseRing.
	 */
	private float scrubAngle;

	private PulseStarter pulseStarter = new PulseStarter();

	private PulseStopper pulseStopper = new PulseStopper();

	private RadiusChangeListener radiusListener;

	public ProgressCircle(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProgressCircle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		final Resources resources = getResources();

		strokeWidth = resources.getDimensionPixelOffset(R.dimen.progress_circle_stroke_width);

		colorOnAirPlaying = resources.getColor(R.color.on_air_progress_playing);
		colorOnAirIdle = resources.getColor(R.color.on_air_progress_idle);

		colorOnDemand = resources.getColor(R.color.on_demand_progress);
		colorOnDemandIdle = resources.getColor(R.color.on_demand_progress_idle);

		colorBase = resources.getColor(R.color.progress_circle_base);

		initBasePaint();
		initProgressPaint();
		initFillPaint();

		ringIndicator = new ProgressRing(context);
	}

	private void initBasePaint() {
		basePaint = new Paint();
		basePaint.setStrokeWidth(strokeWidth);
		basePaint.setStyle(Paint.Style.STROKE);
		basePaint.setAntiAlias(true);
		basePaint.setColor(colorBase);
	}

	private void initProgressPaint() {
		progressPaint = new Paint();
		progressPaint.setStrokeWidth(strokeWidth);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setAntiAlias(true);
	}

	private void initFillPaint() {
		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
	}

	public void setDurationInSeconds(int durationInSecods) {
		// Negative durations clamp to 0, and updateProgressAngle then yields an angle of 0.
		this.durationSeconds = Math.max(0, durationInSecods);
		updateProgressAngle();
		invalidate();
	}

	public void setProgressInSeconds(int progressInSeconds) {
		// Ignored mid-animation so the animator's intermediate values are not overwritten by a
		// caller's jump.
		if (animating) {
			return;
		}

		applyProgressSeconds(progressInSeconds);
	}

	private void applyProgressSeconds(int progressInSeconds) {
		progressSeconds = Math.max(0, progressInSeconds);
		updateProgressAngle();
		invalidate();
	}

	/**
	 * ObjectAnimator finds this setter by reflection from the property name
	 * "progressForAnimation", so it must keep this exact name. It skips the animating check that
	 * setProgressInSeconds applies.
	 */
	@Keep
	public void setProgressForAnimation(int progressInSeconds) {
		applyProgressSeconds(progressInSeconds);
	}

	private void updateProgressAngle() {
		// Example: 30 s of 120 s gives 0.25 × 360 = 90°. The result is clamped to 0–360, so
		// progress past the duration draws a full ring, and a zero duration gives 0.
		progressAngle = (durationSeconds != 0) ? Math.min(360, Math.max(progressSeconds / (float) durationSeconds * 360f, 0)) : 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float insideWidth = getInsidePaddingWidth();
		float insideHeight = getInsidePaddingHeight();

		float centerX = computeCenterX(insideWidth);
		float centerY = computeCenterY(insideHeight);
		// Half the smaller inner side, minus half the stroke, so the stroke's outer edge just
		// touches the padding box.
		float radius = computeArcRadius(insideWidth, insideHeight);

		arcBounds.set(-radius, -radius, radius, radius);

		updateColors();

		drawBaseAndProgress(canvas, centerX, centerY);

		if (ringIndicator.isActive()) {
			drawPulseRing(canvas, centerX, centerY);
		}

		// Reports the inner edge of the stroke. For example, a radius of 100 with a stroke of 8
		// reports 96.
		radiusListener.onRadiusChanged(radius - progressPaint.getStrokeWidth() * 0.5f);
	}

	private void updateColors() {
		final int progressColor = getProgressColor();

		progressPaint.setColor(progressColor);
		fillPaint.setColor(progressColor);
	}

	private void drawBaseAndProgress(final Canvas canvas, float centerX, float centerY) {
		canvas.save();

		matrix.reset();
		// drawArc measures 0° from three o'clock, so rotating by 270 first moves 0° to twelve
		// o'clock. The translate comes after the rotation so the rotation pivots on the origin,
		// where the arcs are centred.
		matrix.postRotate(270);
		matrix.postTranslate(centerX, centerY);

		canvas.concat(matrix);
		// The base covers only the part that progress does not, so the two arcs never overlap.
		// With 90° of progress, the base starts at 90 and sweeps 270.
		canvas.drawArc(arcBounds, progressAngle, 360 - progressAngle, false, basePaint);
		canvas.drawArc(arcBounds, 0, progressAngle, false, progressPaint);

		canvas.restore();
	}

	private void drawPulseRing(final Canvas canvas, float centerX, float centerY) {
		canvas.save();

		matrix.reset();
		matrix.postRotate(270);
		matrix.postTranslate(centerX, centerY);

		insetBounds.set(arcBounds);
		// Insets by half of each stroke, so the pulse ring's outer edge meets the progress
		// stroke's inner edge.
		float halfTotalWidth = progressPaint.getStrokeWidth() * 0.5f + ringIndicator.getStrokeWidth() * 0.5f;
		insetBounds.inset(halfTotalWidth, halfTotalWidth);

		canvas.concat(matrix);
		canvas.drawArc(insetBounds, 0, 360f, false, ringIndicator.getGlowPaint());
		// Starting 45.1° before scrubAngle and sweeping 90.2° keeps the highlight centred on the
		// touch angle.
		canvas.drawArc(insetBounds, scrubAngle - 45.1f, 90.2f, false, ringIndicator.getStrokePaint());

		canvas.restore();

		// Requests another draw while the ring reports that it is animating, so its paints are
		// redrawn frame after frame until it stops.
		if (ringIndicator.isAnimating()) {
			invalidate();
		}
	}

	private int getInsidePaddingHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	private int getInsidePaddingWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private float computeCenterY(float insideHeight) {
		return getPaddingTop() + (insideHeight / 2);
	}

	private float computeCenterX(float insideWidth) {
		return getPaddingLeft() + (insideWidth / 2);
	}

	private float computeArcRadius(float insideWidth, float insideHeight) {
		float outerRadius = computeOuterRadius(insideWidth, insideHeight);
		return outerRadius - (strokeWidth / 2);
	}

	private float computeOuterRadius(float insideWidth, float insideHeight) {
		return Math.min(insideWidth, insideHeight) / 2;
	}

	/**
	 * Live content and on-demand content each have a playing colour and an idle colour.
	 */
	private int getProgressColor() {
		if (isLive) {
			return isActive ? colorOnAirPlaying : colorOnAirIdle;
		} else {
			return isActive ? colorOnDemand : colorOnDemandIdle;
		}
	}

	public void setIsLive(boolean isLive) {
		// Invalidates only on a real change, so repeated calls with the same value cost no redraw.
		if (isLive != this.isLive) {
			this.isLive = isLive;
			invalidate();
		}
	}

	public void setActive(boolean isActive) {
		if (isActive != this.isActive) {
			this.isActive = isActive;
			invalidate();
		}
	}

	public void animateToProgress(int newProgressInSeconds) {
		animating = true;

		// Animates over 350 ms from the currently stored seconds to the target, calling
		// setProgressForAnimation on each frame.
		final ObjectAnimator animator = ObjectAnimator.ofInt(this, "progressForAnimation", progressSeconds, newProgressInSeconds);
		animator.setDuration(350); // ms

		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				animating = false;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				animating = false;
			}
		});

		animator.start();
	}

	public void setScrubbingTouchDown(float angle) {
		// Removes any pending start or stop that startPulseDelayed queued, so a queued pulse
		// cannot fire during the user's touch.
		cancelPulseCallbacks();
		beginScrub(angle);
	}

	private void beginScrub(float angle) {
		ringIndicator.pressDown();

		scrubAngle = angle;

		postInvalidate();
	}

	private void cancelPulseCallbacks() {
		removeCallbacks(pulseStarter);
		removeCallbacks(pulseStopper);
	}

	public void setScrubbingTouchAngle(float angle) {
		scrubAngle = angle;
		postInvalidate();
	}

	public void startPulse() {
		ringIndicator.confirm();
		postInvalidate();
	}

	public void stopPulse() {
		ringIndicator.release();
		postInvalidate();
	}

	public float getCircleCenterX() {
		return computeCenterX(getInsidePaddingWidth());
	}

	public float getCircleCenterY() {
		return computeCenterY(getInsidePaddingHeight());
	}

	public float getCircleRadius() {
		// Returns the outer radius at the stroke's outer edge, not the smaller arc radius used for
		// drawing.
		return computeOuterRadius(getInsidePaddingWidth(), getInsidePaddingHeight());
	}

	/**
	 * Deltas accumulate onto the current angle and are clamped. Example: 350 + 20 gives 360 with
	 * overrun set, and the ring is told about the overrun.
	 */
	public void adjustProgressAngle(float angleDeltaInDegrees) {
		float newAngle = progressAngle + angleDeltaInDegrees;
		boolean overrun = false;

		if (newAngle > 360) {
			newAngle = 360;
			overrun = true;
		} else if (newAngle < 0) {
			newAngle = 0;
			overrun = true;
		}

		ringIndicator.setOverrun(overrun);

		progressAngle = newAngle;
		// Keeps the seconds consistent with the dragged angle. With a 120 s duration, 90° gives 30
		// s.
		progressSeconds = getTimeAtProgressAngle();

		invalidate();
	}

	public int getTimeAtProgressAngle() {
		return angleToSeconds(progressAngle);
	}

	private int angleToSeconds(float angle) {
		// The cast truncates toward zero. For example, 100° of a 100 s duration gives 27.7, which
		// becomes 27.
		return (int)((angle * durationSeconds) / 360f);
	}

	private class PulseStarter implements Runnable {
		@Override
		public void run() {
			startPulse();
			// Each start queues its own stop, so the pulse lasts about one second.
			postDelayed(pulseStopper, 1000);
		}
	}

	private class PulseStopper implements Runnable {
		@Override
		public void run() {
			stopPulse();
		}
	}

	public void startPulseDelayed() {
		// Puts the highlight at 45° straight away, starts the pulse one second later, and the
		// stopper ends it a second after that.
		beginScrub(45f);
		postDelayed(pulseStarter, 1000);
	}

	public void setOnRadiusChangeListener(RadiusChangeListener listener) {
		radiusListener = listener;
	}

	interface RadiusChangeListener {
		void onRadiusChanged(float radius);
	}
}
