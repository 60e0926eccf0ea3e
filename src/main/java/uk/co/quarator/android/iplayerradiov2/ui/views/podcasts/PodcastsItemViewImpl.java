/*
 * Shows one podcast series as a list row, with a title, an episode-count widget and an image, all
 * inflated from one layout into this RelativeLayout. Callers push data in through the setters. A
 * click anywhere on the row goes to a click listener built around this view, and that listener is
 * in the same package, so it can reach the series listener stored here.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.podcasts;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.podcasts.PodcastHighlightItemView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.podcasts.PodcastSeriesSelectedListener;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ItemsAvailableView;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class PodcastsItemViewImpl extends RelativeLayout implements PodcastHighlightItemView {
	private final TextView titleView;
	private final ItemsAvailableView availableEpisodesView;
	private final ImageView imageView;

	/**
	 * Package-private, so same-package classes such as the click listener handed this view can
	 * read it; null until setPodcastSeriesSelectedListener runs.
	 */
	PodcastSeriesSelectedListener seriesSelectedListener;
	/**
	 * An opaque object stored for whoever binds data to this row; this class never reads or calls
	 * it.
	 */
	private Object controller;

	public PodcastsItemViewImpl(Context context) {
		this(context, null, 0);
	}

	public PodcastsItemViewImpl(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PodcastsItemViewImpl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// attachToRoot is true, so the layout's children are added to this view and the
		// findViewById lookups below can find them.
		LayoutInflater.from(context).inflate(R.layout.m_podcast_list_item_view, this, true);
		titleView = (TextView) findViewById(R.id.podcast_title);
		availableEpisodesView = (ItemsAvailableView) findViewById(R.id.items_available_view);
		imageView = (ImageView) findViewById(R.id.image);

		// The listener covers the whole row, not just the title or image.
		setOnClickListener(new PodcastItemClickListener(this));
	}

	@Override
	public void setTitle(String title) {
		titleView.setText(title);
	}

	@Override
	public void setAvailableEpisodes(int count) {
		availableEpisodesView.setEpisodesAvailable(count);
	}

	@Override
	public void setImage(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
		// The image is shown at once here; setImageWithFade does not set VISIBLE itself and
		// instead passes the view to ViewUtils.fadeIn.
		imageView.setVisibility(VISIBLE);
	}

	@Override
	public void setImageWithFade(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
		ViewUtils.fadeIn((View) imageView);
	}

	@Override
	public void setPodcastSeriesSelectedListener(PodcastSeriesSelectedListener onSeriesSelectedListener) {
		this.seriesSelectedListener = onSeriesSelectedListener;
	}

	@Override
	public Object getController() {
		return controller;
	}

	@Override
	public void setController(Object controller) {
		this.controller = controller;
	}

}
