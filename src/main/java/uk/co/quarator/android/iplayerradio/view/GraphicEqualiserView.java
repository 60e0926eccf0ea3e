package uk.co.quarator.android.iplayerradio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The animated equaliser bars shown while a programme plays: start() sets them moving, stop()
 * stills them.
 */
public class GraphicEqualiserView extends View {

    private static final int BAR_COUNT = 4;
    private static final long FRAME_MS = 120;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] mLevels = new float[BAR_COUNT];
    private final java.util.Random mRandom = new java.util.Random();
    private boolean mRunning;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < BAR_COUNT; i++) {
                mLevels[i] = 0.2f + 0.8f * mRandom.nextFloat();
            }
            invalidate();
            if (mRunning) {
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public GraphicEqualiserView(Context context) {
        this(context, null);
    }

    public GraphicEqualiserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xffffffff);
        for (int i = 0; i < BAR_COUNT; i++) {
            mLevels[i] = 0.2f;
        }
    }

    public void start() {
        if (!mRunning) {
            mRunning = true;
            post(mFrame);
        }
    }

    public void stop() {
        mRunning = false;
        removeCallbacks(mFrame);
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float barWidth = getWidth() / (BAR_COUNT * 2f - 1);
        for (int i = 0; i < BAR_COUNT; i++) {
            float left = i * 2 * barWidth;
            float top = getHeight() * (1 - mLevels[i]);
            canvas.drawRect(left, top, left + barWidth, getHeight(), mPaint);
        }
    }
}
