/*
 * Holds the on-air content and a failed-to-load view and passes every content getter through to
 * the content. showPromoLoading makes the content visible, puts it into its loading state, hides
 * the failed view and clears the loadingStarted flag. showPromoError cross-fades from content to
 * the failed view only once between two loading calls. The retry listener is handed to the failed
 * view.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.onair;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.herocell.SynopsisView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.module.ModuleView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.promo.PromoErrorView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.promo.PromoViews;
import uk.co.quarator.android.iplayerradiov2.ui.e.tracklist.TrackListView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class OnAirViewImpl extends RelativeLayout implements PromoErrorView {

	private final FailedToLoadViewImpl failedView;
	private final PromoViews contentView;
	/**
	 * Set to true once the error cross-fade has run and cleared by showPromoLoading, so repeated
	 * errors do not start the fade again.
	 */
	private boolean loadingStarted = false;

	public OnAirViewImpl(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OnAirViewImpl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.on_air_view, this, true);
		contentView = (PromoViews) findViewById(R.id.on_air_content_view);
		failedView = (FailedToLoadViewImpl) findViewById(R.id.failed_to_load_view);
	}

	@Override
	public void setOnRetryClickerListener(FailedToLoadView.RetryListener retryListener) {
		failedView.setRetryClickListener(retryListener);
	}

	@Override
	public FailedToLoadViewImpl getFailedToLoadView() {
		return failedView;
	}

	@Override
	public SynopsisView getHeroCellView() {
		return contentView.getHeroCellView();
	}

	@Override
	public ModuleView getMoreEpisodesView() {
		return contentView.getMoreEpisodesView();
	}

	@Override
	public ModuleView getClipsView() {
		return contentView.getClipsView();
	}

	@Override
	public TrackListView getTrackListView() {
		return contentView.getTrackListView();
	}

	@Override
	public ModuleView getSeriesView() {
		return contentView.getSeriesView();
	}

	@Override
	public void showPromoError() {
		if (!this.loadingStarted) {
			this.loadingStarted = true;
			// The cast is needed because PromoViews is an interface; the inflated child must be
			// both a View and a PromoViews.
			ViewUtils.crossFade((View)contentView, failedView);
		}
	}

	@Override
	public void showPromoLoading() {
		((View)contentView).setVisibility(VISIBLE);
		contentView.showPromoLoading();
		// Hides the failed view and clears the flag, so the next error can cross-fade again.
		resetState();
	}

	@Override
	public void showPromoContent() {
		// The failed view is not touched here; only showPromoLoading hides it.
		contentView.showPromoContent();
	}

	private void resetState() {
		this.loadingStarted = false;
		failedView.setVisibility(GONE);
	}
}
