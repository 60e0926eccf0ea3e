/*
 * Draws a three-option sort menu (latest, A to Z, available episodes) and marks which option is in
 * use. Each option's click listener is a separate same-package class built around this view, so it
 * can reach the sort listener stored here. The select methods only restyle text and never call the
 * sort listener, so the chosen sort must be shown by calling them separately.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.podcasts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.podcasts.PodcastsSortView;
import uk.co.quarator.android.iplayerradiov2.ui.views.sort.PodcastsSortClickListener;

public final class PodcastsSortViewImpl extends LinearLayout implements PodcastsSortView {

	/**
	 * Package-private so the three click listeners handed this view can read it; null until
	 * setSortClickListener runs.
	 */
	PodcastsSortClickListener sortClickListener;

	private final TextView latestView;
	private final TextView azView;
	private final TextView availableEpisodesView;

	public PodcastsSortViewImpl(Context context) {
		this(context, null);
	}

	public PodcastsSortViewImpl(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PodcastsSortViewImpl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.m_podcasts_sort_menu, this, true);
		latestView = (TextView) findViewById(R.id.sort_latest);
		azView = (TextView) findViewById(R.id.sort_az);
		availableEpisodesView = (TextView) findViewById(R.id.sort_available_episodes);

		// Each option gets its own listener class, and each one is given this whole view rather
		// than the single TextView.
		latestView.setOnClickListener(new SortLatestClickListener(this));
		azView.setOnClickListener(new SortAzClickListener(this));
		availableEpisodesView.setOnClickListener(new SortAvailableClickListener(this));
	}

	@Override
	public void selectLatestSort() {
		// Each select method highlights one option and resets the other two, so after any of them
		// exactly one option carries sort_item_highlighted; before the first call, the styles are
		// whatever the inflated layout sets.
		latestView.setTextAppearance(getContext(), R.style.sort_item_highlighted);
		azView.setTextAppearance(getContext(), R.style.sort_item);
		availableEpisodesView.setTextAppearance(getContext(), R.style.sort_item);
	}

	@Override
	public void selectAzSort() {
		azView.setTextAppearance(getContext(), R.style.sort_item_highlighted);
		latestView.setTextAppearance(getContext(), R.style.sort_item);
		availableEpisodesView.setTextAppearance(getContext(), R.style.sort_item);
	}

	@Override
	public void selectAvailableSort() {
		availableEpisodesView.setTextAppearance(getContext(), R.style.sort_item_highlighted);
		azView.setTextAppearance(getContext(), R.style.sort_item);
		latestView.setTextAppearance(getContext(), R.style.sort_item);
	}

	@Override
	public void setSortClickListener(PodcastsSortClickListener sortClickListener) {
		this.sortClickListener = sortClickListener;
	}

}
