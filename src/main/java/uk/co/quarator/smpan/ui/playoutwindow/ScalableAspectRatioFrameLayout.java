/*
 * Frame that resizes itself to a target aspect ratio, 16:9 by default. It either fits the video
 * inside the space its parent offers or crops by filling the available height.
 */
package uk.co.quarator.smpan.ui.playoutwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ScalableAspectRatioFrameLayout extends FrameLayout {

    private float aspectRatio = 16.0f/9.0f;
    private PlaybackMode scaleType = PlaybackMode.PLAYBACK_MODE_CENTER_FIT;

    public ScalableAspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both setters request layout only when the value actually changes, so repeated calls with the
     * same value trigger no extra layout pass.
     */
    public void setAspectRatio(float aspectRatio) {
        if(this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    public void setScaleType(PlaybackMode scaleType) {
        if(this.scaleType != scaleType) {
            this.scaleType = scaleType;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This first pass measures normally to learn the available size; the pass below forces
        // exact dimensions.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A ratio of 0 turns off adjustment and keeps the plain measurement.
        if(aspectRatio != 0) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            float viewAspectRatio = (float) width/height;
            float aspectDeformation = aspectRatio / viewAspectRatio - 1;

            // Only re-measure when the view's ratio differs noticeably from the wanted one
            if (Math.abs(aspectDeformation) > 0.01f) {

                int targetWidth = width;
                int targetHeight = height;

                // Example with a 16:9 target (1.778): in a 1000x1000 box the deformation is 0.778,
                // above zero, so the height shrinks to 562 and the width stays 1000. In a
                // 2000x1000 box the deformation is -0.111, so the width becomes 1777 and the
                // height stays 1000.
                if (aspectDeformation > 0) {
                    targetHeight = (int) (width / aspectRatio);
                } else {
                    targetWidth = (int) (height * aspectRatio);
                }

                // Crop scales the fitted size until its height equals the measured height. For the
                // 1000x1000 case the scale is 1000/562, giving about 1779x1000, wider than the
                // view. The int compound assignments truncate the result.
                if (scaleType == PlaybackMode.PLAYBACK_MODE_CENTER_CROP) {
                    float scale = height / (float) targetHeight;
                    targetHeight *= scale;
                    targetWidth *= scale;
                }

                super.onMeasure(
                        MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(targetHeight, MeasureSpec.EXACTLY)
                );
            }
        }
    }

}
