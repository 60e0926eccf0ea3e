/*
 * A highlights screen that shows one of four children: a loading spinner, the highlights list, a
 * failed-to-load view or a no-features message. The children are looked up after inflation. Each
 * show method hides the children it does not want and cross-fades from the spinner to the one it
 * does. List-level calls such as counts, listeners and playback progress are forwarded unchanged
 * to the list.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.highlights;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.ItemEventListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.highlights.HighlightsItemView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.highlights.HighlightsListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.highlights.HighlightsView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.PagedListView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class HighlightsViewImpl extends RelativeLayout implements HighlightsView
{
	/**
	 * This is held as the list interface but cast to View for visibility changes, so the layout
	 * element must be a View that implements HighlightsListView.
	 */
	private HighlightsListView featuredView;
	private View loadingSpinner;
	private FailedToLoadViewImpl failedView;
	private View noFeaturesMessage;
	
	public HighlightsViewImpl(Context context)
	{
		this(context, null);
	}
	
	public HighlightsViewImpl(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public HighlightsViewImpl(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		
		// Every method below uses these fields, so it must not be called before inflation has
		// finished.
		loadingSpinner = findViewById(R.id.loading_spinner);
		featuredView = (HighlightsListView) findViewById(R.id.featured_view_content);
		failedView = (FailedToLoadViewImpl) findViewById(R.id.failed_to_load_view);
		noFeaturesMessage = findViewById(R.id.no_features_message);
	}

	@Override
	public void setPromotionCount(int promotionCount)
	{
		featuredView.setPromotionCount(promotionCount);
	}
	
	@Override
	public void showLoading()
	{
		// Every other child is hidden directly, because the cross-fades only touch the spinner and
		// a single target.
		loadingSpinner.setVisibility(View.VISIBLE);
		((View) featuredView).setVisibility(View.GONE);
		failedView.setVisibility(View.GONE);
		noFeaturesMessage.setVisibility(View.GONE);
	}
	
	@Override
	public void showContent()
	{
		// Hidden first, because crossFade only deals with the spinner and the list.
		failedView.setVisibility(View.GONE);
		noFeaturesMessage.setVisibility(View.GONE);
		ViewUtils.crossFade(loadingSpinner, (View) featuredView);
	}
	
	@Override
	public void showProgress()
	{
		featuredView.showProgress();
	}

	@Override
	public void hideProgress()
	{
		featuredView.hideProgress();
	}

	@Override
	public void setOnViewScrollListener(PagedListView.ViewScrollListener listener)
	{
		featuredView.setOnViewScrollListener(listener);
	}

	@Override
	public void setOnViewWillAppearListener(ItemEventListener<HighlightsItemView> listener)
	{
		featuredView.setOnViewWillAppearListener(listener);
	}
	
	@Override
	public void updateProgress(PlayableId audioId, Progress progress)
	{
		featuredView.updateProgress(audioId, progress);
	}
	
	@Override
	public void showFailedToLoad()
	{
		// Only the spinner and the failed view are touched here, and the other children keep their
		// current visibility.
		ViewUtils.crossFade(loadingSpinner, failedView);
	}

	@Override
	public void setOnRetryClickerListener(FailedToLoadView.RetryListener listener)
	{
		failedView.setRetryClickListener(listener);
	}

	@Override
	public void showNoFeatures()
	{
		// The failed view is hidden so a screen shown after a retry displays only the message.
		failedView.setVisibility(View.GONE);
		ViewUtils.crossFade(loadingSpinner, noFeaturesMessage);
	}
	
	@Override
	public FailedToLoadView getFailedToLoadView()
	{
		return failedView;
	}
}
