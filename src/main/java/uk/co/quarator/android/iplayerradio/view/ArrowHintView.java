/*
 * Draws an animated hint arrow that grows from a start point to an end point along an L-shaped
 * path: an axis-aligned first leg, a quarter-circle corner of radius at most 25, and a second leg,
 * with a head riding the moving tip. setHintPoints must run before the view is drawn, since it
 * builds the legs, arc, total length, start time and an offscreen bitmap. Each onDraw renders the
 * partial path into that bitmap and draws it with a rising alpha, so path and head fade in as one
 * image.
 */
package uk.co.quarator.android.iplayerradio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.dial.Maths;

public class ArrowHintView extends View {

    /**
     * Corner radius in canvas units, growth time in milliseconds, and the wait before growth
     * starts in milliseconds.
     */
    private static final float RADIUS = 25;
    private static final int DURATION = 1500;
    private static final long DELAY = 500;

    public enum Orientation {
        ORIENTATION_VERTICAL,
        ORIENTATION_HORIZONTAL,
    }

    private static class Line {
        public PointF start;
        public PointF end;

        @Override
        public String toString() {
            return "[[" + start.x + "," + start.y + "],[" + end.x + "," + end.y + "]]";
        }

        /**
         * Copies the coordinates, so later changes to the caller's points or to this line do not
         * leak across.
         */
        public Line(PointF ps, PointF pe) {
            start = new PointF(ps.x, ps.y);
            end = new PointF(pe.x, pe.y);
        }

        /**
         * Deep copy; drawLinePortion shortens the copy so the stored leg keeps its full length.
         */
        public Line(Line l) {
            start = new PointF(l.start.x, l.start.y);
            end = new PointF(l.end.x, l.end.y);
        }

        public PointF getOffset() {
            return new PointF(end.x - start.x, end.y - start.y);
        }

        /**
         * For a zero-length line both divisions are 0/0 and give NaN, which is why setHintPoints
         * only shortens legs of positive length.
         */
        public PointF unitOffset() {
            float dx = end.x - start.x;
            float dy = end.y - start.y;

            // magnitude
            float len = (float) Math.sqrt(dx * dx + dy * dy);
            dx /= len;
            dy /= len;
            return new PointF(dx, dy);
        }

        public float length() {
            float dx = end.x - start.x;
            float dy = end.y - start.y;

            // magnitude
            return (float) Math.sqrt(dx * dx + dy * dy);
        }

        /**
         * Keeps start and direction and moves end, e.g. (0,0)-(0,50) with setLength(25) becomes
         * (0,0)-(0,25).
         */
        public void setLength(float len) {
            PointF u = unitOffset();
            end.x = start.x + u.x * len;
            end.y = start.y + u.y * len;
        }

        public  void offset(float dx, float dy) {
            start.x += dx;
            end.x += dx;
            start.y += dy;
            end.y += dy;
        }

        /**
         * Radians from atan2 in -pi to pi with y pointing down the screen, so direction (1,0)
         * gives 0 and (0,1) gives pi/2.
         */
        public float angle() {
            float dx = end.x - start.x;
            float dy = end.y - start.y;

            // magnitude
            float len = (float) Math.sqrt(dx * dx + dy * dy);
            dx /= len;

            return (float) Math.atan2(dy / len, dx);
        }
    }

    private Interpolator mInterpolator = null;
    private Interpolator mAlphaInterpolator;
    private float mTotalLength;

    private Line mLine1;
    private Line mLine2;
    private long mStartTime;

    /**
     * Arc angles are in degrees as Canvas.drawArc reads them, clockwise from the positive x axis;
     * with no corner, mArcLength stays 0 and mArcRect is not set.
     */
    private float mArcLength;
    private RectF mArcRect;
    private float mArcStart;
    private float mArcSweep;

    private Drawable mArrowHead;
    private Paint mLinePaint = new Paint();

    private Paint mArrowRenderPaint;
    private Bitmap mArrowRenderBitmap;
    private int mArrowRenderOffsetX;
    private int mArrowRenderOffsetY;
    private Canvas mArrowRenderCanvas;

    public ArrowHintView(Context context) {
        this(context, null);
    }

    public ArrowHintView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrowHintView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);

        mLinePaint.setColor(0xFFFFFFFF);
        mLinePaint.setStrokeWidth(5f);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setAntiAlias(true);

        mArrowHead = context.getResources().getDrawable(R.drawable.hint_arrow_head);

        // Centres the head on the origin so that translating to the tip puts its middle there; the
        // height sets both sides.
        final int hh = mArrowHead.getIntrinsicHeight() / 2;
        mArrowHead.setBounds(-hh, -hh, hh, hh);

        mInterpolator = new AccelerateDecelerateInterpolator();
        mAlphaInterpolator = new DecelerateInterpolator();

        mArrowRenderPaint = new Paint();
        mArrowRenderPaint.setColor(0xFFFFFFFF);

    }


    /**
     * Rebuilds all path state and restarts the animation, because mStartTime is reset on each
     * call. Worked case used below: start (0,0), end (100,50), ORIENTATION_HORIZONTAL gives corner
     * (0,50), a vertical first leg of 50 and a horizontal second leg of 100.
     */
    public void setHintPoints(PointF start, PointF end, Orientation initOrientation) {
        // first line
        PointF cornerPoint = new PointF(start.x, start.y);
        if (initOrientation == Orientation.ORIENTATION_HORIZONTAL) {
            cornerPoint.y = end.y;
        } else {
            cornerPoint.x = end.x;
        }

        // convert the half points into line segments
        mLine1 = new Line(start, cornerPoint);
        mLine2 = new Line(cornerPoint, end);

        float line1len = mLine1.length();
        float line2len = mLine2.length();


        // set an arc of appropriate radius
        float radius = Math.min(line1len, Math.min(RADIUS, line2len));
        mArcLength = 0;
        // The radius is the smallest of 25 and both leg lengths, so it is 0 when start and end
        // share an x or y; then no arc exists. In the worked case it is 25.
        if (radius > 0) {
            // shorten the lines by the radius if they are that long
            if (line1len > 0) {
                mLine1.setLength(line1len - radius);
                line1len = line1len - radius;
            }
            if (line2len > 0) {
                mLine2.setLength(line2len - radius);
                line2len = line2len - radius;
            }

            // offset line 2 by the radius, along its direction before shortening, as the
            // shortened line 2 has no length when the arc takes all of it
            PointF u = new Line(cornerPoint, end).unitOffset();
            mLine2.offset(u.x * radius, u.y * radius);

            // find the rect for the arc
            PointF arcCenter = new PointF();
            // Worked case: centre (25,25), rect (0,0,50,50), one radius from both shortened leg
            // ends.
            if (initOrientation == Orientation.ORIENTATION_HORIZONTAL) {
                arcCenter.x = mLine2.start.x;
                arcCenter.y = mLine1.end.y;
            } else {
                arcCenter.x = mLine1.end.x;
                arcCenter.y = mLine2.start.y;
            }
            mArcRect = new RectF(
                    arcCenter.x - radius,
                    arcCenter.y - radius,
                    arcCenter.x + radius,
                    arcCenter.y + radius);

            // and the extents of the arc
            mArcStart = 0;
            mArcSweep = 90;
            float dx = end.x - start.x;
            float dy = end.y - start.y;
            if (initOrientation == Orientation.ORIENTATION_VERTICAL) {
                dx = -dx;
                dy = -dy;
            }
            if (dx > 0) {
                if (dy > 0) {
                    mArcStart = 180;
                    mArcSweep = -90;
                } else {
                    mArcStart = 180;
                    mArcSweep = 90;
                }

            } else {
                if (dy > 0) {
                    mArcStart = 0;
                    mArcSweep = 90;
                } else {
                    mArcStart = 0;
                    mArcSweep = -90;
                }
            }
            // A vertical first leg traverses the arc from its other end. E.g. start (0,0), end
            // (100,50): the negated deltas give start 0, sweep -90, which become start 270, sweep
            // 90, running from (75,0) to (100,25) around (75,25).
            if (initOrientation == Orientation.ORIENTATION_VERTICAL) {
                mArcStart += mArcSweep;
                if (mArcStart < 0) {
                    mArcStart += 360;
                }
                mArcSweep = -mArcSweep;
            }

            // calc the length of the arc
            mArcLength = (float) Math.PI * radius / 2;
        }

        // get the total length
        mTotalLength = mLine1.length() + mArcLength + mLine2.length();

        // set the animation start time
        mStartTime = AnimationUtils.currentAnimationTimeMillis() + DELAY;

        // find the bounding of the arrow for fading
        int minx = (int) Math.min(mLine1.start.x, Math.min(mLine1.end.x, Math.min(mLine2.start.x, mLine2.end.x)));
        // A quarter arc stays inside the box of its end points, so the four leg points bound the
        // whole path.
        int maxx = (int) Math.max(mLine1.start.x, Math.max(mLine1.end.x, Math.max(mLine2.start.x, mLine2.end.x)));
        int miny = (int) Math.min(mLine1.start.y, Math.min(mLine1.end.y, Math.min(mLine2.start.y, mLine2.end.y)));
        int maxy = (int) Math.max(mLine1.start.y, Math.max(mLine1.end.y, Math.max(mLine2.start.y, mLine2.end.y)));

        // expand by the strokes
        minx -= mArrowHead.getIntrinsicWidth() + mLinePaint.getStrokeWidth();
        // Worked case with a head w by h: x spans -(w+5) to 105+w, so the bitmap is 110+2w wide.
        maxx += mArrowHead.getIntrinsicWidth() + mLinePaint.getStrokeWidth();
        miny -= mArrowHead.getIntrinsicHeight() + mLinePaint.getStrokeWidth();
        maxy += mArrowHead.getIntrinsicHeight() + mLinePaint.getStrokeWidth();

        // calculate the offests from the origin
        mArrowRenderOffsetX = minx;
        mArrowRenderOffsetY = miny;

        // create bitmap and canvas in which to render the arrow for fading
        mArrowRenderBitmap = Bitmap.createBitmap(maxx - minx, maxy - miny, Bitmap.Config.ARGB_8888);
        mArrowRenderCanvas = new Canvas(mArrowRenderBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        long time = AnimationUtils.currentAnimationTimeMillis();
        long dt = time - mStartTime;
        float animPortion = (float) dt / DURATION;

        // E.g. 200 ms before the start, a single redraw is queued for 200 ms later.
        if (animPortion < 0) {
            // need to wait until start conditions
            postInvalidateDelayed(mStartTime - time);

        } else {

            if (animPortion > 1) {
                animPortion = 1;
            }

            // calculate the alpha of the bitmap
            int alpha = (int) (255 * mAlphaInterpolator.getInterpolation(animPortion));

            // clear the cavas
            mArrowRenderCanvas.drawColor(0x00000000, PorterDuff.Mode.SRC);
            // The SRC clear makes every pixel transparent, erasing the last frame; save and
            // restore stop translations piling up across frames.
            mArrowRenderCanvas.save();

            // translate to render at the offset
            mArrowRenderCanvas.translate(-mArrowRenderOffsetX, -mArrowRenderOffsetY);
            renderArrow(mArrowRenderCanvas, animPortion);
            mArrowRenderCanvas.restore();

            // render to this canvas
            mArrowRenderPaint.setAlpha(alpha);
            // DecelerateInterpolator gives 1-(1-t)^2, so at progress 0.5 alpha is (int)(255*0.75)
            // = 191, reaching 255 at 1.
            canvas.drawBitmap(mArrowRenderBitmap, mArrowRenderOffsetX, mArrowRenderOffsetY, mArrowRenderPaint);

            // Once complete, the last frame is kept and only outside invalidation redraws it.
            if (animPortion < 1) {
                invalidate();
            }
        }
    }

    /**
     * Spends a length budget along leg 1, the arc and leg 2, drawing each fully or partly, and
     * tracks the tip and direction for the head. Worked case at progress 0.5:
     * AccelerateDecelerateInterpolator gives 0.5, so the budget is half of 25+39.27+75, about
     * 69.6.
     */
    protected void renderArrow(Canvas canvas, float animPortion) {

        // calc the animated portion at this particular frame
        float remainingLength = mTotalLength * mInterpolator.getInterpolation(animPortion);

        // draw line 1
        PointF endPoint = drawLineWithRemainingLength(canvas, remainingLength, mLine1);
        float angle = mLine1.angle();

        // if we have some remaining length after drawing line1
        remainingLength -= mLine1.length();
        // Worked case: 69.6-25 leaves 44.6, more than the arc's 39.27, so the whole arc is drawn.
        if (remainingLength > 0 && mArcLength > 0) {

            // find the end point of the arc
            float arcStartDeg = mArcStart;
            float arcSweepDeg = mArcSweep;

            // if unable to draw the full arc length, find the proportion of it we can draw
            if (remainingLength < mArcLength) {
                // E.g. 19.6 left of a 39.27 arc gives ratio about 0.5, turning a -90 sweep into
                // about -45.
                float ratio = remainingLength / mArcLength;
                arcSweepDeg = arcSweepDeg * ratio;
            }


            // find the center point
            PointF center = new PointF(mArcRect.centerX(), mArcRect.centerY());

            // find the offset from the centre
            PointF offset = new PointF(endPoint.x - center.x, endPoint.y - center.y);
            // With y down, a positive angle turns clockwise, matching drawArc. Worked case:
            // (-25,0) turned by -90 becomes (0,25), tip (25,50).
            rotatePoint(offset, arcSweepDeg);
            endPoint = new PointF(center.x + offset.x, center.y + offset.y);


            // rotate the arrow accordingly for the arc
            angle = arcStartDeg + arcSweepDeg;

            // account for the tangent and not angle (add or subtract 90 degs)
            angle += mArcSweep > 0 ? 90 : -90;
            // The tangent is 90 degrees past the radius angle in the sweep's direction; worked
            // case: 180-90 = 90, minus 90 gives 0, along +x like leg 2.
            angle = (float) Math.toRadians(angle);

            // Restates a negative sweep as the same arc with a positive one, e.g. start 180, sweep
            // -90 becomes start 90, sweep 90.
            if (arcSweepDeg < 0) {
                arcStartDeg += arcSweepDeg;
                if (arcStartDeg < 0) {
                    arcStartDeg += 360;
                }
                arcSweepDeg = -arcSweepDeg;
            }
            canvas.drawArc(mArcRect, arcStartDeg, arcSweepDeg, false, mLinePaint);

            // subtract the rest of the length
            remainingLength -= mArcLength;
        }

        // draw line 2, unless the arc took all of it: a line with no length has no angle
        if (remainingLength > 0 && mLine2.length() > 0) {
            // Worked case: 44.6-39.27 leaves about 5.37, so leg 2 runs from (25,50) to about
            // (30.4,50).
            endPoint = drawLineWithRemainingLength(canvas, remainingLength, mLine2);
            angle = mLine2.angle();
            remainingLength -= mLine2.length();
        }

        // paint the arrow head
        canvas.save();
        canvas.translate(endPoint.x, endPoint.y);
        canvas.rotate(Maths.rad2deg(angle));
        mArrowHead.draw(canvas);
        canvas.restore();
    }

    private void rotatePoint(PointF v, float degs) {
        float rads = (float) Math.toRadians(degs);
        float sin = (float) Math.sin(rads);
        float cos = (float) Math.cos(rads);

        float x = (v.x * cos - v.y * sin);
        float y = (v.x * sin + v.y * cos);
        v.x = x;
        v.y = y;
    }

    /**
     * For a full line the result is the line's own end object, which callers only read.
     */
    private PointF drawLineWithRemainingLength(Canvas canvas, float remainingLength, Line l) {
        PointF result;
        if (remainingLength > l.length()) {
            drawLine(canvas, l);
            result = l.end;
        } else {
            result = drawLinePortion(canvas, l, remainingLength);
        }

        return result;
    }

    private PointF drawLinePortion(Canvas canvas, Line l, float len) {
        Line line = new Line(l);
        line.setLength(len);
        drawLine(canvas, line);

        return line.end;
    }

    private void drawLine(Canvas canvas, Line l) {
        canvas.drawLine(l.start.x, l.start.y, l.end.x, l.end.y, mLinePaint);
    }
}
