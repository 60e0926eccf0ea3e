/*
 * Holds a private linked list of views and a package-visible accelerate-decelerate interpolator,
 * which eases motion slowly at both ends.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.util;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.LinkedList;

public final class AnimationHelper {
	
	private LinkedList<View> views = new LinkedList<>();

	Interpolator interpolator = new AccelerateDecelerateInterpolator();
	
}
