/*
 * Shows and hides itself together with a cover view. show makes both views visible and starts a
 * 500 ms animation: a slide when the orientation read from the attributes is 1, and a fade
 * otherwise. hide stops any running animation, sets the layout height or width to 0, requests
 * layout, and sets both views to GONE. setCoverView has to be called before show or hide, because
 * both use coverView directly.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * Basic view for showing / hiding.
 * Collapses its height when the orientation read from the attributes is 1, otherwise its width.
 */
public final class JackView extends View {

    /**
     * Read once from the attributes by OrientationHelper; the code only tests for the value 1.
     */
    private int animationType;

    public JackView(Context context) {
        this(context, null, 0);
    }

    public JackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JackView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        animationType = OrientationHelper.getOrientation(context, attrs);
        
    }
    
    View coverView;
    
    public void setCoverView(View coverView) {
        this.coverView = coverView;
    }

    public void show() {

        setVisibility(View.VISIBLE);

        // coverView is dereferenced here, so a null cover view fails at this point.
        coverView.setVisibility(View.VISIBLE);

        if (animationType == 1) {
            showSlide();
        }
        else {
            showFade();
        }
    }

    private void showSlide() {

        Animation anim = new JackSlideAnimation(this);
        anim.setDuration(500);
        startAnimation(anim);

    }

    private void showFade() {

        Animation anim = new JackFadeAnimation(this);
        anim.setDuration(500);
        startAnimation(anim);
    }

    public void hide() {
        if (animationType == 1) {
            collapseHeight();
        }
        else {
            collapseWidth();
        }
        // The size is zeroed before the views become GONE, and any running animation has already
        // been cleared.
        setVisibility(View.GONE);
        coverView.setVisibility(View.GONE);
    }

    private void collapseHeight() {
        
        // Disable existing animation
        clearAnimation();
        
        // Set height to 0
        ViewGroup.LayoutParams params = getLayoutParams();
        // getLayoutParams returns null until the view has a parent, so hide needs the view to be
        // in a layout.
        params.height = 0;
        
        // Request layout update
        requestLayout();
    }

    private void collapseWidth() {
        
        // Disable existing animation
        clearAnimation();
        
        // Set width to 0
        ViewGroup.LayoutParams params = getLayoutParams();
        // Same as collapseHeight, but for views that use the width orientation.
        params.width = 0;
        
        // Request layout update
        requestLayout();
    }
}
