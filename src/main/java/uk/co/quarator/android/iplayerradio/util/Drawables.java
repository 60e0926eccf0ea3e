/*
 * Holds FadeInDrawable, a two-layer TransitionDrawable that goes from one shared transparent
 * ColorDrawable to the given drawable. Calling startTransition on it fades the destination in.
 */
package uk.co.quarator.android.iplayerradio.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

public final class Drawables {

	private Drawables() {
		// cannot construct.
	}

	public static class FadeInDrawable extends TransitionDrawable {

		private static final Drawable mTrans = new ColorDrawable(Color.TRANSPARENT);

		public FadeInDrawable(Drawable dest) {
			super(getTransDrawable(dest));
		}

		private static Drawable[] getTransDrawable(Drawable dest) {
			return new Drawable[] { mTrans, dest };
		}
	}
}
