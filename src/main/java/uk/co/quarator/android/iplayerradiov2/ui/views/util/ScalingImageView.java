package uk.co.quarator.android.iplayerradiov2.ui.views.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Below API 18 it measures itself using the stored max sizes and adjustViewBounds; from API 18 on
 * it uses the platform measure.
 */
public final class ScalingImageView extends AppCompatImageView {

    private static final String TAG = "ScalingImageView";
    /**
     * Stored copies are kept because the platform getters for these values are missing on older
     * API levels.
     */
    private boolean adjustViewBounds;
    /**
     * Starts at 0, so unless setMaxWidth is called any resize under UNSPECIFIED or AT_MOST clamps
     * the width to 0.
     */
    private int maxWidth;
    private int maxHeight;

    public ScalingImageView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public ScalingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        super.setAdjustViewBounds(adjustViewBounds);
        this.adjustViewBounds = adjustViewBounds;
    }
    
    @Override
    public void setMaxWidth(int maxWidth) {
        super.setMaxWidth(maxWidth);
        this.maxWidth = maxWidth;
    }
    
    @Override
    public void setMaxHeight(int maxHeight) {
        super.setMaxHeight(maxHeight);
        this.maxHeight = maxHeight;
    }

    /**
     * Below API 18 the measurement is done here, honouring adjustViewBounds and the
     * stored maximum dimensions.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only below this level is the custom measure used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int w;
            int h;

            // Desired aspect ratio of the view's contents (not including padding)
            float desiredAspect = 0.0f;

            // We are allowed to change the view's width
            boolean resizeWidth = false;

            // We are allowed to change the view's height
            boolean resizeHeight = false;

            final Drawable d = getDrawable();

            if (d == null) {
                // If no drawable, its intrinsic size is 0.
                w = h = 0;
            } else {
                w = d.getIntrinsicWidth();
                h = d.getIntrinsicHeight();
                // A drawable with no intrinsic size, such as a plain colour, counts as 1x1 so the
                // aspect ratio stays defined.
                if (w <= 0) w = 1;
                if (h <= 0) h = 1;

                // We are supposed to adjust view bounds to match the aspect
                // ratio of our drawable. See if that is possible.
                if (adjustViewBounds) {
                    // A dimension can only be adjusted when the parent has not fixed it with
                    // EXACTLY.
                    resizeWidth = android.view.View.MeasureSpec.getMode(widthMeasureSpec) != android.view.View.MeasureSpec.EXACTLY;
                    resizeHeight = android.view.View.MeasureSpec.getMode(heightMeasureSpec) != android.view.View.MeasureSpec.EXACTLY;

                    // Example: a 400x200 drawable gives an aspect ratio of 2.0.
                    desiredAspect = (float) w / (float) h;
                }
            }

            int pleft = getPaddingLeft();
            int pright = getPaddingRight();
            int ptop = getPaddingTop();
            int pbottom = getPaddingBottom();

            int widthSize;
            int heightSize;
            // We are either don't want to preserve the drawable's aspect ratio,
            // or we are not allowed to change view dimensions. Just measure in
            // the normal way.
            if (!resizeWidth && !resizeHeight) {
                // With no resizing, the size is the drawable plus padding, at least the suggested
                // minimum, then fitted to the spec.
                widthSize = resolveSizeAndState(Math.max(w + pleft + pright, getSuggestedMinimumWidth()), widthMeasureSpec, 0);
                heightSize = resolveSizeAndState(Math.max(h + ptop + pbottom, getSuggestedMinimumHeight()), heightMeasureSpec, 0);
            } else {
                
                int drawableWidth;
                int drawableHeight;

                // Get the max possible width given our constraints
                widthSize = this.measureDimension(w + pleft + pright, maxWidth, widthMeasureSpec);

                // Get the max possible height given our constraints
                heightSize = this.measureDimension(h + ptop + pbottom, maxHeight, heightMeasureSpec);

                // The ratio is 0 when adjustViewBounds is off, so no aspect correction is done
                // then.
                if (desiredAspect != 0.0f) {
                    // See what our actual aspect ratio is
                    drawableWidth = widthSize - pleft - pright;
                    drawableHeight = heightSize - ptop - pbottom;

                    float actualAspect = ((float) (drawableWidth)) / (drawableHeight);

                    // The small tolerance avoids resizing for float rounding alone.
                    if (Math.abs(actualAspect - desiredAspect) > 0.0000001) {
                        boolean done = false;

                        // Try adjusting width to be proportional to height
                        if (resizeWidth) {
                            // Example: ratio 2.0 and 150 px of content height give a width of 300
                            // plus horizontal padding.
                            int newWidth = (int) (desiredAspect * drawableHeight) + pleft + pright;
                            if (!resizeHeight) {
                                // With a fixed height, the new width is clamped again by the max
                                // width and the spec.
                                widthSize = this.measureDimension(newWidth, maxWidth, widthMeasureSpec);
                            }
                            
                            // The proportional width is only used when it fits the allowed width;
                            // if it does not, the height is tried next.
                            if (newWidth <= widthSize) {
                                widthSize = newWidth;
                                done = true;
                            }
                        }
                        // Try adjusting height to be proportional to width
                        if (!done && resizeHeight) {
                            // Example: ratio 2.0 and 300 px of content width give a height of 150
                            // plus vertical padding.
                            int newHeight = (int) ((drawableWidth) / desiredAspect) + ptop + pbottom;
                            if (!resizeWidth) {
                                heightSize = this.measureDimension(newHeight, maxHeight, heightMeasureSpec);
                            }
                            
                            if (newHeight <= heightSize) {
                                heightSize = newHeight;
                            }
                        }
                    }
                }
            }

            setMeasuredDimension(widthSize, heightSize);
        }
    }


    /**
     * Determine the size to use for this dimension
     *
     * @param desiredDimension The default dimension.
     * @param maxDimension     The maximum dimension.
     * @param measureSpec      A measureSpec packed into an int
     * @return The size to use for this dimension.
     */
    private int measureDimension(int desiredDimension, int maxDimension, int measureSpec) {
        int max;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                // This was not specified by our parent, so we will clamp to our desired dimension
                max = Math.min(desiredDimension, maxDimension);
                break;
            case MeasureSpec.AT_MOST:
                // This was specified by our parent
                max = Math.min(desiredDimension, specSize);
                // We are also constrained by our maximum dimension
                max = Math.min(max, maxDimension);
                break;
            case MeasureSpec.EXACTLY:
            default:
                // We will take up exactly what our parent would like us to
                max = specSize;
        }
        return max;
    }    
}
