/*
 * An AlphaAnimation from alpha 0 to 1; the duration and interpolation are left to the caller.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.util;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Fades a jack view in from transparent.
 */
final class JackFadeAnimation extends AlphaAnimation {

    JackFadeAnimation(View view) {
        super(0f, 1f);
    }
}
