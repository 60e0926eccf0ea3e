/*
 * Renders one clip in a programme list. Text fields go to a ProgrammeCellTextViews child, images
 * go through a ClipItemPresenter made for this view, and listening progress goes to a
 * PlaybackProgressView. The controller object is only stored for the binding code, and reset
 * clears the text and presenter state before new data is applied.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.programmelist.clips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.ui.e.progress.PlaybackProgressView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.clips.ClipItemSelectedListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.clips.ClipView;
import uk.co.quarator.android.iplayerradiov2.ui.views.programmelist.ClipItemPresenter;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.programmecelltextviews.ProgrammeCellTextViews;

public final class ClipItemView extends RelativeLayout implements ClipView {

	private final ProgrammeCellTextViews textViews;
	private final ClipItemPresenter presenter;
	private final PlaybackProgressView listenedToIndicator;
	private Object controller;

	public ClipItemView(Context context) {
		this(context, null);
	}

	public ClipItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClipItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.m_more_clips_item_view, this, true);
		textViews = (ProgrammeCellTextViews) findViewById(R.id.text_views);
		// Made after the layout is inflated into this view, so this view's children already exist
		// when the presenter receives it.
		presenter = new ClipItemPresenter(this);
		listenedToIndicator = (PlaybackProgressView) findViewById(R.id.listened_to_indicator);
	}
	
	@Override
	public void setVideoMediaType() {
		textViews.setMediaType(getContext().getString(uk.co.quarator.android.iplayerradio.R.string.video_label));
	}

	@Override
	public void setOnItemSelectedListener(final ClipItemSelectedListener listener) {
		// Each call installs a new click listener on the whole row, replacing the previous one;
		// that listener is given both this view and the caller's listener.
		setOnClickListener(new ClipItemClickListener(this, listener));
	}

	@Override
	public void setTitle(String displayTitle3) {
		textViews.setDisplayTitle(displayTitle3);
	}

	@Override
	public void setSubTitle(String displaySubTitle) {
		textViews.setDisplaySubTitle(displaySubTitle);
	}

	@Override
	public void setSynopsis(String synopsis) {
		textViews.setSynopsis(synopsis);
	}

	@Override
	public void setDuration(long duration) {
		textViews.setDuration(duration);
	}

	@Override
	public void setImageWithFade(BitmapHolder image) {
		presenter.setImageWithFade(image);
	}

	@Override
	public Object getController() {
		return controller;
	}

	@Override
	public void setController(Object controller) {
		this.controller = controller;
	}

	@Override
	public void reset() {
		// Clears text and presenter state only; the playback indicator and the click listener keep
		// their values, so progress has to be set again when new data is bound.
		textViews.reset();
		presenter.reset();
	}

	@Override
	public void setImage(BitmapHolder image) {
		presenter.setImage(image);
	}

	@Override
	public void setPlaybackProgress(float playbackProgress) {
		// The value is passed straight through, and this view does no range checking on it.
		listenedToIndicator.setPlaybackProgress(playbackProgress);
	}

}
