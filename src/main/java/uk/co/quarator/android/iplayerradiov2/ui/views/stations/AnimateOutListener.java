/*
 * An animator listener that sets the view GONE when its animation ends. This also runs after a
 * cancel, so the view then stops taking space in the layout.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.stations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Takes the banner out of the layout once it has animated out.
 */
final class AnimateOutListener extends AnimatorListenerAdapter {

    private final View view;

    AnimateOutListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setVisibility(View.GONE);
    }
}
