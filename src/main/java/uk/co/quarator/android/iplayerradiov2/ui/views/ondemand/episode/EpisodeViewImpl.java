/*
 * Wraps an episode content view with a loading spinner and a failed-to-load panel, all inflated
 * from one layout. Content queries, clearing and resets are forwarded to the inner content view.
 * This class owns the switching between the three states. showLoading raises the spinner, hides
 * the content with INVISIBLE and removes the error panel with GONE. showContent and
 * showFailedToLoad then cross-fade from the spinner to the chosen view. The retry listener is
 * handed straight to the error panel, which callers can also fetch directly.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.ondemand.episode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.content.ContentController;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.ondemand.episode.EpisodeContentView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.ondemand.episode.EpisodeProgrammeView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.ondemand.episode.EpisodeView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.section.SectionView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class EpisodeViewImpl extends RelativeLayout implements EpisodeView {
	private final EpisodeContentView contentView;
	private final FailedToLoadViewImpl failedToLoadView;
	private final ProgressBar loadingSpinner;

	/** Constructor */
	public EpisodeViewImpl(final Context context) {
		this(context, null);
	}

	/** Constructor */
	public EpisodeViewImpl(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/** Constructor */
	public EpisodeViewImpl(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		// Inflating with attachToRoot true adds the layout's children under this RelativeLayout,
		// so the findViewById calls below search this view's own subtree.
		LayoutInflater.from(context).inflate(R.layout.m_episode_view, this, true);
		// The content view is typed by its interface but is cast to View wherever its visibility
		// changes, so the layout must supply a View that also implements EpisodeContentView.
		contentView = (EpisodeContentView) findViewById(R.id.episode_content_view_impl);
		failedToLoadView = (FailedToLoadViewImpl) findViewById(R.id.failed_to_load_view);
		loadingSpinner = (ProgressBar) findViewById(R.id.episode_view_loading_spinner);
	}

	@Override
	public EpisodeProgrammeView getEpisodeProgrammeView() {
		return contentView.getEpisodeProgrammeView();
	}

	@Override
	public SectionView getEpisodeDetailsView() {
		return contentView.getEpisodeDetailsView();
	}

	@Override
	public SectionView getEpisodeContentView() {
		return contentView.getEpisodeContentView();
	}

	@Override
	public void clearContent() {
		contentView.clearContent();
	}

	@Override
	public void showContentWithoutLoading() {
		contentView.showContentWithoutLoading();
	}

	@Override
	public void resetView() {
		contentView.resetView();
	}

	@Override
	public ContentController getEpisodeContentController() {
		return contentView.getEpisodeContentController();
	}

	@Override
	public void showLoading() {
		// Content is hidden with INVISIBLE, which keeps its space in the layout, while the error
		// panel is removed entirely with GONE.
		loadingSpinner.setVisibility(View.VISIBLE);
		((View) contentView).setVisibility(View.INVISIBLE);
		failedToLoadView.setVisibility(View.GONE);
	}

	@Override
	public void showContent() {
		// Both cross-fades start from the spinner. The error panel is not touched here, so it
		// keeps the visibility showLoading gave it.
		ViewUtils.crossFade(loadingSpinner, (View) contentView);
	}

	@Override
	public void showFailedToLoad() {
		ViewUtils.crossFade(loadingSpinner, failedToLoadView);
	}

	@Override
	public void setOnRetryClickerListener(final FailedToLoadView.RetryListener viewOnClickListener) {
		failedToLoadView.setRetryClickListener(viewOnClickListener);
	}

	@Override
	public FailedToLoadView getFailedToLoadView() {
		return failedToLoadView;
	}
}
