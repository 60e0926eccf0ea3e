/*
 * Lays out an adapter's station logos around a circle, turns them by an angle and draws only those
 * whose bounds reach the view. rotate and invalidate store the angle and mark the layout stale.
 * onDraw then calls update, which rebuilds the render list by walking outwards from a start
 * station, and reuses logo objects across passes through two swapped SparseArrays. Touch events
 * turn horizontal drags into values for a SliderMotionHandler and detect taps on a logo for the
 * click listener. An optional vertical slide, timed by the clock or by an AnimationTimeProvider,
 * shifts the whole dial while it draws.
 */
package uk.co.quarator.android.iplayerradio.dial;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.util.Log;
import uk.co.quarator.android.iplayerradio.util.OnDrawListener;

public class StationDial extends View {
	private static final String TAG = StationDial.class.getName();

	private float mRadius;

	// touch and visibility radius of a logo
	private float mStationRadius = 80; // pixels

	/**
	 * Set to 1 / density in the constructor, so a drag of the same physical length gives the same
	 * rotation input on any screen density.
	 */
	private float mTouchScale = 1; // convert touch positions into scaled pixels

	public interface RotationListener {
		void onRotate(float angle);
	}

	private static final float HIGHLIGHT_RANGE = 18.f; // range around the dial centre in which logos grow - in degrees

	private static final float LOWLIGHT_SCALE = .8875f;
	private static final float HIGHLIGHT_SCALE_DIFF = .11250001f; // scale added at the dial centre
	private static final float HIGHLIGHT_SCALE = 1;

	private PointF mOrigin;
	private float mAngle;
	private final float mSpacing;
	private int mNumStations;
	private float mDialLength; // total angle spanned by all stations

	/**
	 * Rebuilt by each update with one entry per visible logo; drawing and hit testing both iterate
	 * it.
	 */
	private List<StationLogoWithPosition> mStationRenderInfo;
	/**
	 * Makes the next update recompute even when the angle equals the last drawn angle, for example
	 * after layout or an adapter change.
	 */
	private boolean mForceOneUpdate = false;
	private float mLastDrawnAngle;

	private Paint mPaint;

	private OnDrawListener mOnDrawListener;

	/**
	 * Front holds the logos placed by the last update, keyed by station index. update fills the
	 * back buffer with the logos it places this pass, reusing front entries so their state, such
	 * as fade-in progress, survives. It then swaps and clears, which drops logos that went off
	 * screen.
	 */
	private SparseArray<StationLogo> mStationLogosFrontBuffer; // fast-lookup cache
	private SparseArray<StationLogo> mStationLogosBackBuffer;

	/**
	 * StationDialAdapter in this package holds observers through weak references, so this field is
	 * what keeps the observer reachable.
	 */
	private DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onInvalidated() {
			StationDial.this.onInvalidated();
		}
	};

	// Touch input
	private static final int TOUCH_BASE_SCALE = 200000;

	private float mLastTouchPosition;
	private SliderMotionHandler mSliderMotionHandler;

	/**
	 * Replaced in the constructor by the square of the system touch slop, and compared against
	 * squared distances so no square root is needed.
	 */
	private int mScaledTouchSlopSquared = 160 * 1000;
	private long mTouchDownTime;
	private Point mTouchDown;
	private int mTouchedStation = -1; // -1 means no station touched

	// Position animation
	private boolean mPosAnimating;
	private AnimationTimeProvider mAnimTimeProvider;
	private long mPosAnimStartTime;
	private float mPosAnimStartPos;
	private float mPosAnimEndPos;
	private long mPosAnimDuration;

	public interface AnimationTimeProvider {
		public float getAnimTime();
	}

	public StationDial(Context context) {
		this(context, null);
	}

	public StationDial(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StationDial(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		mPaint.setAlpha(128);

		mOrigin = new PointF();

		mTouchScale = (float) 1 / getResources().getDisplayMetrics().density;

		final ViewConfiguration vc = ViewConfiguration.get(getContext());
		int touchSlop = vc.getScaledTouchSlop();
		mScaledTouchSlopSquared = touchSlop * touchSlop;

		mSpacing = context.getResources().getDimension(R.dimen.station_dial_spacing_angle);
	}

	protected void onInvalidated() {
		invalidate();
	}

	/**
	 * Registers for data-set changes and caches the count. mNumStations and mDialLength are read
	 * only here, so a later onInvalidated redraws with the same count. The buffers are sized for
	 * every station but only ever hold the visible ones.
	 */
	public void setAdapter(StationDialAdapter adapter) {
		mAdapter = adapter;
		mAdapter.addDataSetObserver(mDataSetObserver);

		mNumStations = mAdapter.getCount();
		mDialLength = mSpacing * mNumStations;

		mStationLogosFrontBuffer = new SparseArray<StationLogo>(mAdapter.getCount());
		mStationLogosBackBuffer = new SparseArray<StationLogo>(mAdapter.getCount());
		mStationRenderInfo = new ArrayList<StationLogoWithPosition>(mAdapter.getCount());

		invalidate();
	}

	@Override
	public void invalidate() {
		rotate(mAngle);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		int height = bottom - top;

		// Layout values depend on size, so they are only recomputed when the bounds change and are
		// non-empty. Example: a height of 400 gives a station radius of 80, and a width of 720
		// puts the origin x at 360.
		if (changed && width > 0 && height > 0) {
			mStationRadius = height / 5;
			mRadius = getResources().getDimension(R.dimen.station_dial_radius);
			mOrigin.x = width / 2;
			mOrigin.y = getResources().getDimension(R.dimen.station_dial_y_origin_offset);

			rotate(mAngle);
		}

		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The listener's result keeps the view redrawing while some panel is active.
		boolean isPanelActive = false;
		if (mOnDrawListener != null) {
			isPanelActive = mOnDrawListener.onDraw();
		}
		// update does nothing unless the angle changed since the last draw or an update was
		// forced.
		update();

		mLastDrawnAngle = mAngle;

		boolean posAnimNotFinished = false;
		boolean animate = positionAnimating();
		// While a slide is running, every logo is shifted vertically by the current animation
		// offset; getPosAnim may end the animation on this call.
		if (animate) {
			canvas.save();
			canvas.translate(0, getPosAnim());
		}

		int numStations = mStationRenderInfo.size();

		for (int i = 0; i < numStations; ++i) {
			StationLogoWithPosition dispInfo = mStationRenderInfo.get(i);

			if (dispInfo == null) {
				continue;
			}

			PointF pos = dispInfo.mPosition;

			if (dispInfo.mLogo != null) {
				canvas.save();
				canvas.translate(pos.x, pos.y);
				canvas.scale(dispInfo.mScale, dispInfo.mScale);
				// draw station image here.
				boolean touched = (mTouchedStation == dispInfo.mStationIndex);
				// onDraw comes before the OR so every logo is still drawn once the flag is true; a
				// logo returns true while it is still fading in.
				posAnimNotFinished = dispInfo.mLogo.onDraw(canvas, touched) || posAnimNotFinished;

				canvas.restore();
			}
		}

		if (animate) {
			canvas.restore();
		}

		super.onDraw(canvas);

		// Schedules another frame without forcing an update, so fades and slides keep animating
		// until they all report done.
		if (posAnimNotFinished || isPanelActive || positionAnimating()) {
			super.invalidate();
		}
	}

	private boolean positionAnimating() {
		return mPosAnimating;
	}

	/**
	 * Returns this frame's vertical offset by linear interpolation. With the clock, fraction is
	 * elapsed / duration while inside the duration and 1 after it; for example, 150 ms into a 300
	 * ms slide from 0 to 400 gives 200. Reaching 1 clears the animating flag and the provider, so
	 * the next frame draws without translation.
	 */
	private float getPosAnim() {
		float fraction = 1;

		if (mAnimTimeProvider != null) {
			fraction = mAnimTimeProvider.getAnimTime();
		} else {
			long dt = SystemClock.uptimeMillis() - mPosAnimStartTime;

			if (dt <= mPosAnimDuration) {
				fraction = (float) dt / mPosAnimDuration;
			}
		}

		if (fraction >= 1) {
			mPosAnimating = false;
			mAnimTimeProvider = null;
		}

		return mPosAnimStartPos + (mPosAnimEndPos - mPosAnimStartPos) * fraction;
	}

	/**
	 * Stores the angle and forces the next draw to rebuild positions.
	 */
	public void rotate(float angle) {
		mAngle = angle;
		mForceOneUpdate = true;
		super.invalidate();
	}

	public float getAngle() {
		return mAngle;
	}

	/**
	 * One visible logo for the current angle: its centre in view pixels, its scale, and the
	 * station index used for hit testing and the touched highlight.
	 */
	private static class StationLogoWithPosition {
		public PointF mPosition;
		public StationLogo mLogo;
		public int mStationIndex;
		public float mScale;
	}

	/**
	 * Rebuilds mStationRenderInfo. Station k sits at offset (reduced angle + k * spacing) degrees,
	 * where offset 0 is straight above the origin.
	 */
	private void update() {
		if (mAdapter == null || mNumStations == 0) {
			return;
		}

		if (mLastDrawnAngle == mAngle && !mForceOneUpdate) {
			return;
		}

		mForceOneUpdate = false;

		mStationRenderInfo.clear();

		// Reduces the angle by the dial length through Maths.negMod before locating the first
		// station.
		float angle = Maths.negMod(mAngle, mDialLength);

		// num steps back from station 0 to a station before the centre. Example: spacing 30,
		// reduced angle 45 and 12 stations give num 2, start station 10 and start offset -15.
		int num = (int) (angle / mSpacing) + 1;

		int start = -num;
		start %= mNumStations;
		if (start < 0) {
			start += mNumStations;
		}

		float startOffset = angle - num * mSpacing;
		boolean onScreen = addStationToDial(start, startOffset);
		int i = start;
		float offset = startOffset;
		int n = 0;
		// Each direction stops at the first logo off screen or after 180 / spacing further logos,
		// so each side walks at most half a turn.
		int nMax = (int) (180 / mSpacing);

		// Walks towards increasing offsets, wrapping the index past the last station back to 0.
		while (onScreen && n < nMax) {
			i = (i + 1) % mNumStations;
			offset += mSpacing;

			onScreen = addStationToDial(i, offset);
			++n;
		}

		i = start;
		offset = startOffset;
		onScreen = true;
		n = 0;

		// Walks backwards towards decreasing offsets; Java's % can return a negative value, so the
		// index is shifted back into range.
		while (onScreen && n < nMax) {
			--i;

			i %= mNumStations;
			if (i < 0) {
				i += mNumStations;
			}

			offset -= mSpacing;

			onScreen = addStationToDial(i, offset);
			++n;
		}

		/* swap buffers */
		swapLogoBuffers();
	}

	/**
	 * Places one station if getPosition finds it on screen, taking its logo from the previous pass
	 * or asking the adapter for a new one. Returns false when the station is off screen, which
	 * ends the caller's walk.
	 */
	private boolean addStationToDial(int station, float offset) {
		PointF pos = getPosition(offset);

		boolean onScreen = (pos != null);

		if (onScreen) {
			StationLogo logo = mStationLogosFrontBuffer.get(station);

			if (logo == null) {
				logo = loadStationAssets(station);
			}

			mStationLogosBackBuffer.put(station, logo);

			StationLogoWithPosition renderInfo = new StationLogoWithPosition();
			renderInfo.mLogo = logo;
			renderInfo.mPosition = pos;
			renderInfo.mScale = getLogoScale(offset);
			renderInfo.mStationIndex = station;

			mStationRenderInfo.add(renderInfo);
		}

		return onScreen;
	}

	/**
	 * Folds the offset into 0..180 degrees from the centre, then grows the scale linearly inside
	 * HIGHLIGHT_RANGE. Example: 9 degrees gives 0.8875 + 0.1125 * 0.5 = 0.94375, 18 or more gives
	 * 0.8875, and 0 gives 1.
	 */
	private float getLogoScale(float offset) {
		float rem = Maths.negMod(offset, 360);

		if (rem > 180) {
			rem -= 360;
		}

		rem = Math.abs(rem);

		float scale = LOWLIGHT_SCALE;

		if (rem < HIGHLIGHT_RANGE) {
			float x = HIGHLIGHT_RANGE - rem;
			float x0To1 = x / HIGHLIGHT_RANGE;

			scale += HIGHLIGHT_SCALE_DIFF * x0To1;
		}

		return scale;
	}

	private StationLogo loadStationAssets(int index) {
		return mAdapter.getStationLogo(index);
	}

	private void swapLogoBuffers() {
		SparseArray<StationLogo> temp = mStationLogosBackBuffer;
		mStationLogosBackBuffer = mStationLogosFrontBuffer;
		mStationLogosFrontBuffer = temp;
		mStationLogosBackBuffer.clear();
	}

	/**
	 * Converts an offset in degrees to a point on the circle of mRadius around mOrigin, with 0 at
	 * the top and 90 to the right. Returns null when the logo's square of half-size mStationRadius
	 * lies wholly outside the view.
	 */
	private PointF getPosition(float offset) {
		float rada = Maths.deg2rad(offset);

		float sina = (float) Math.sin(rada);
		float cosa = (float) Math.cos(rada);

		float x = mOrigin.x + sina * mRadius;
		float y = mOrigin.y - cosa * mRadius;

		float left = x - mStationRadius;
		float top = y - mStationRadius;
		float right = x + mStationRadius;
		float bottom = y + mStationRadius;

		int width = getWidth();
		int height = getHeight();

		boolean onScreen = bottom > 0 && right > 0 && top < height && left < width;
		PointF ret = null;

		if (onScreen) {
			ret = new PointF(x, y);
		}

		return ret;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		float x = e.getX();
		float y = e.getY();

		// mLastTouchPosition is updated on every event, so dx is the horizontal movement since the
		// previous event; the down branch does not use it.
		float dx = x - mLastTouchPosition;
		float ang = dx * TOUCH_BASE_SCALE * mTouchScale;
		mLastTouchPosition = x;

		int oldTouch = mTouchedStation;
		switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mTouchedStation = getTouchedStation(x, y);
				mTouchDownTime = SystemClock.uptimeMillis();
				mTouchDown = new Point((int) x, (int) y);

				mSliderMotionHandler.startControl();
				break;

			case MotionEvent.ACTION_UP:
				// Falls through so the slider control ends on up as well as on cancel.
				handleTouchUp(x, y);
			case MotionEvent.ACTION_CANCEL:
				mSliderMotionHandler.endControl();
				break;
			case MotionEvent.ACTION_MOVE:
				mTouchedStation = getTouchedStation(x, y);
				// The scaled drag is truncated to int before it reaches the slider handler.
				mSliderMotionHandler.controlledMove((int) ang);
				break;
		}

		// The touched highlight is applied per logo while drawing, so a change needs only a
		// redraw, not a layout update.
		if (mTouchedStation != oldTouch) {
			super.invalidate();
		}

		return true;
	}

	/**
	 * A tap counts only when the finger ends on the same station it last touched and has moved
	 * less than the touch slop in total from the down point. The time dt is only logged. The
	 * touched station is cleared in every case.
	 */
	private void handleTouchUp(float x, float y) {
		if (mTouchedStation != -1 && mTouchedStation == getTouchedStation(x, y)) {
			long currentTime = SystemClock.uptimeMillis();
			long dt = currentTime - mTouchDownTime;
			int dx = (int) (x - mTouchDown.x);
			int dy = (int) (y - mTouchDown.y);

			int dPosSquared = dx * dx + dy * dy;

			if (dPosSquared < mScaledTouchSlopSquared) {
				Log.i(TAG, "Selection " + dt + " " + dx);
				mOnStationClickedListener.onStationClicked(mTouchedStation);
			}
		}

		mTouchedStation = -1;
	}

	/**
	 * Returns the first entry of the render list whose centre lies within mStationRadius of the
	 * point, which is not necessarily the nearest, or -1 if there is none. It uses unscaled
	 * positions, so the hit circle ignores the logo's scale.
	 */
	private int getTouchedStation(float x, float y) {
		int closestStation = -1;
		float maxDistSquared = mStationRadius * mStationRadius;

		for (StationLogoWithPosition dispInfo : mStationRenderInfo) {
			float xd = dispInfo.mPosition.x - x;
			float yd = dispInfo.mPosition.y - y;

			float distSquared = xd * xd + yd * yd;

			if (distSquared < maxDistSquared) {
				closestStation = dispInfo.mStationIndex;
				break;
			}
		}

		return closestStation;
	}

	public float getSpacing() {
		return mSpacing;
	}

	public void setOnStationClickedListener(OnStationClickedListener onStationClikedListener) {
		mOnStationClickedListener = onStationClikedListener;
	}

	public void setSliderMotionHandler(SliderMotionHandler sliderMotionHandler) {
		mSliderMotionHandler = sliderMotionHandler;
	}

	public void setOnDrawListener(OnDrawListener onDrawListener) {
		mOnDrawListener = onDrawListener;
	}

	private OnStationClickedListener mOnStationClickedListener;
	private StationDialAdapter mAdapter;

	/**
	 * start and end are fractions of the view height, read at call time. For example, 1 to 0 on a
	 * 400 px view slides the dial from 400 px lower to its laid-out position over duration ms.
	 */
	public void animatePosition(float start, float end, int duration) {
		mPosAnimating = true;
		mAnimTimeProvider = null;
		mPosAnimStartTime = SystemClock.uptimeMillis();
		mPosAnimStartPos = getHeight() * start;
		mPosAnimEndPos = getHeight() * end;
		mPosAnimDuration = duration;
	}

	/**
	 * Same slide, but the fraction comes from timeProvider each frame and the duration fields are
	 * not used.
	 */
	public void animatePosition(float start, float end, AnimationTimeProvider timeProvider) {
		mPosAnimating = true;
		mAnimTimeProvider = timeProvider;
		mPosAnimStartPos = getHeight() * start;
		mPosAnimEndPos = getHeight() * end;
	}

	/**
	 * Drawn with the canvas already translated to the logo centre and scaled; returns true to
	 * request another frame.
	 */
	public interface StationLogo {
		public boolean onDraw(Canvas canvas, boolean touchDown);
	}

	/**
	 * getStationLogo is called only for stations not already held from the previous pass.
	 */
	public interface StationDialAdapter {
		public StationLogo getStationLogo(int index);

		public int getCount();

		public void addDataSetObserver(DataSetObserver observer);

		public void removeDataSetObserver(DataSetObserver observer);
	}
}
