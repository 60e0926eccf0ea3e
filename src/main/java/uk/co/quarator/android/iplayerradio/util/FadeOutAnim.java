/*
 * Alpha animation from opaque to transparent over 500 ms, which can optionally set a view's
 * visibility when it finishes.
 */
package uk.co.quarator.android.iplayerradio.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class FadeOutAnim extends AlphaAnimation {
	public FadeOutAnim(final View view, final int finalState) {
		super(1.0f, 0.0f);
		setDuration(500);
		setAnimationListener(new AnimationListenerAdapter() {
			public void onAnimationEnd(Animation animation) {
				// When the fade ends, the view gets finalState, for example View.GONE.
				view.setVisibility(finalState);
			}
		});
	}

	public FadeOutAnim() {
		super(1.0f, 0.0f);
		setDuration(500);
	}
}
