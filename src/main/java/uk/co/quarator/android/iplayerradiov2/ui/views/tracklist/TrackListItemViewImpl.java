/*
 * Row view that inflates the track row layout into itself, builds the presenter over that content
 * and draws a hit-state highlight on top of it.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.tracklist;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.e.tracklist.TrackListPresenter;

public final class TrackListItemViewImpl extends LinearLayout implements TrackListItemHost {

	private TrackListItemPresenter itemView;
	private final TrackListItemHighlighter highlighter;

	public TrackListItemViewImpl(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TrackListItemViewImpl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater.from(context).inflate(R.layout.m_tracklist_item, this, true);
		// The presenter looks up child views, so it must be created after the inflate.
		itemView = new TrackListItemPresenter(this);
		highlighter = new TrackListItemHighlighter(this);

		setOrientation(VERTICAL);
	}

	@Override
	public TrackListPresenter getTrackListItemView() {
		return itemView;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// This runs after super, so getDrawableState already reflects the new pressed or focused
		// state.
		highlighter.updateDrawableState();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Keeps the highlight bounds equal to the view's size.
		highlighter.setSize(w, h);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The highlight is drawn after the children, so it lies over them instead of under them.
		highlighter.drawHighlight(canvas);
	}
}
