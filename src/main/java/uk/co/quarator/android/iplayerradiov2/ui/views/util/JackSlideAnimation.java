/*
 * Animates a view's layout height from zero up to the height it takes when unconstrained. That
 * height is measured once, when the animation is built.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows a jack view from no height to its measured height.
 */
final class JackSlideAnimation extends Animation {

    private final View view;
    private final int targetHeight;

    JackSlideAnimation(View view) {
        this.view = view;
        // Measuring with UNSPECIFIED in both directions gives the view's natural size, whatever
        // its current layout height is.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        targetHeight = view.getMeasuredHeight();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The height follows the interpolated time: a target of 200 px at time 0.25 gives 50 px.
        // requestLayout is needed to apply the new height.
        view.getLayoutParams().height = (int) (targetHeight * interpolatedTime);
        view.requestLayout();
    }
}
