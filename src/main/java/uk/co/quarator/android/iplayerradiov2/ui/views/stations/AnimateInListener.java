/*
 * An animator listener that sets the view VISIBLE when its animation ends. Animator also calls
 * onAnimationEnd after a cancel, so a cancelled animation leaves the view visible too.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.stations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Keeps the banner visible once it has animated in.
 */
final class AnimateInListener extends AnimatorListenerAdapter {

    private final View view;

    AnimateInListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setVisibility(View.VISIBLE);
    }
}
