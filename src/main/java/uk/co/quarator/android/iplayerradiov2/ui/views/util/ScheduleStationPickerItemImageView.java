/*
 * Image view for a station picker that shows unselected items in greyscale at 0.6 alpha, or 0.2
 * while pressed, and fades a newly selected item to full colour. setSelected drives a 300 ms
 * ValueAnimator whose update listener raises saturation and alpha together. When the animation
 * ends or is cancelled, the filter is cleared and alpha set to 1, then the unselected style is
 * applied again if it still holds. setImageBitmap and setPressed also re-apply that style, which
 * changes nothing while the view is selected.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public final class ScheduleStationPickerItemImageView extends AppCompatImageView {

    private static final String TAG = "ScheduleStationPickerItemImageView";
    /**
     * Last value given to setSelected, so repeated calls with the same value neither restart nor
     * cancel the fade.
     */
    private boolean selectedState = false;
    private ValueAnimator fadeAnimator;
    private ColorMatrix colorMatrix = new ColorMatrix();

    public ScheduleStationPickerItemImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.fadeAnimator = ValueAnimator.ofFloat(0, 1);
        fadeAnimator.setDuration(300);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedProgress = animation.getAnimatedFraction();
                // Saturation follows the fraction from 0 (greyscale) to 1 (original colours), and
                // a new filter is built from the updated matrix on each frame.
                colorMatrix.setSaturation(animatedProgress);
                ColorMatrixColorFilter cf = new ColorMatrixColorFilter(colorMatrix);
                setColorFilter(cf);

                float alphaStart = 0.6f;
                float alphaEnd = 1;
                float animRange = alphaEnd - alphaStart;

                // Linear map from 0.6 to 1. At fraction 0.5, alpha is 0.6 + 0.4 × 0.5 = 0.8.
                float newAlpha = alphaStart + animRange * animatedProgress;
                setAlpha(newAlpha);
            }
        });
        this.fadeAnimator.addListener(new AnimatorListenerAdapter() {

            // Leaves the view at full colour and alpha. The closing applyUnselectedStyle call
            // greys it again only if the view is no longer selected.
            private void finishAnimation() {
                setAlpha(1f);
                clearColorFilter();
                applyUnselectedStyle();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                finishAnimation();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                finishAnimation();
            }
        });
    }

    public ScheduleStationPickerItemImageView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // A new bitmap is greyed at once when unselected, so it never shows in colour first.
        applyUnselectedStyle();
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // For an unselected item this switches alpha between 0.2 pressed and 0.6 released; a
        // selected item is left alone.
        applyUnselectedStyle();
    }

    private void applyUnselectedStyle() {
        if(!isSelected()) {
            colorMatrix.setSaturation(0.0f);
            setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            if (isPressed()) {
                setAlpha(0.2f);
            } else {
                setAlpha(0.6f);
            }
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // The base call runs first, so isSelected already reports the new value when
        // finishAnimation calls applyUnselectedStyle.
        super.setSelected(selected);
        if(selected != selectedState) {
            selectedState = selected;
            // If a fade is running, cancelling it runs finishAnimation. On deselection that greys
            // the view already, because isSelected is false, and the else branch then sets the
            // same style again.
            fadeAnimator.cancel();
            if(selected) {
                // Starts from the unselected alpha, so the first animation frame does not jump.
                setAlpha(0.6f);
                fadeAnimator.start();
            } else {
                // Greys the item at once with no animation, matching what applyUnselectedStyle
                // would set for an unpressed view.
                setAlpha(0.6f);
                colorMatrix.setSaturation(0.0f);
                setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            }
        }
    }
}
