/*
 * Helper owned by a host view, which must call setSize, updateDrawableState and drawHighlight from
 * its own size, state and draw callbacks.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.tracklist;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import uk.co.quarator.android.iplayerradio.R;

/**
 * Draws a hit-state drawable over a view, following the view's drawable state.
 */
public final class TrackListItemHighlighter {

	private final View view;
	private final Drawable hitStateDrawable;

	public TrackListItemHighlighter(View view) {
		this(view, R.drawable.selector_transparent_with_black_opacity_50_hitstate);
	}

	/**
	 * leanbackHitState is a drawable resource id, and the drawable is loaded once here.
	 */
	public TrackListItemHighlighter(View view, int leanbackHitState) {
		this.view = view;
		this.hitStateDrawable = view.getResources().getDrawable(leanbackHitState);
	}

	public void updateDrawableState() {
		final View parentView = view;
		// Copies the host's current state, such as pressed or focused, into the drawable, then
		// invalidates the host so the next draw shows the matching selector image.
		hitStateDrawable.setState(parentView.getDrawableState());
		parentView.invalidate();
	}

	public void setSize(int w, int h) {
		// Until this is called the drawable keeps its default bounds of zero size, so drawing it
		// shows nothing.
		hitStateDrawable.setBounds(0, 0, w, h);
	}

	public void drawHighlight(Canvas canvas) {
		hitStateDrawable.draw(canvas);
	}

}
