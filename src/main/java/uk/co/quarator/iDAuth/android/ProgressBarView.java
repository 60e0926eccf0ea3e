/*
 * A thin horizontal bar that paints a white background and a blue fill whose width follows a
 * progress value out of 100. setProgress stores the value and requests a redraw from any thread.
 * Measuring asks for a 12dp minimum height plus padding.
 */
package uk.co.quarator.iDAuth.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

class ProgressBarView extends View {
    private Paint backgroundPaint;
    private int progress;
    private Paint progressPaint;

    public ProgressBarView(Context context) {
        super(context);
        initPaints();
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        // 12dp converted to pixels, for example 24 at a density of 2.0; the cast drops any
        // fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12.0f, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // resolveSize honours an exact size from the parent and otherwise uses padding plus the
        // minimum, capped by an at-most limit. A WRAP_CONTENT height therefore comes out as
        // padding plus 12dp unless the parent allows less.
        setMeasuredDimension(resolveSize(getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(getPaddingTop() + getPaddingBottom() + getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    private void initPaints() {
        setWillNotDraw(false);
        this.progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.progressPaint.setStyle(Paint.Style.FILL);
        this.progressPaint.setColor(Color.parseColor("#1498ff"));
        this.backgroundPaint = new Paint();
        this.backgroundPaint.setColor(Color.parseColor("#FFFFFF"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0.0f, 0.0f, (float) getWidth(), (float) getHeight(), this.backgroundPaint);
        // Fill width is width times progress/100; for example, 400 px at progress 50 gives a 200
        // px fill.
        canvas.drawRect(0.0f, 0.0f, ((float) getWidth()) * (((float) this.progress) / 100.0f), (float) getHeight(), this.progressPaint);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // postInvalidate rather than invalidate lets callers off the UI thread update the bar.
        postInvalidate();
    }
}
