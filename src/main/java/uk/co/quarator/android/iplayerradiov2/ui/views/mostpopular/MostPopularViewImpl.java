/*
 * A most-popular screen that wraps the list view with a loading spinner, a no-results view and a
 * failed-to-load view. It inflates its layout in the constructor and switches between these
 * children with cross-fades from the spinner. Counts, listeners, padding and playback progress are
 * forwarded unchanged to the list view.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.mostpopular;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.categories.CategoryItemView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.ItemEventListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.mostpopular.MostPopularView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.PagedListView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class MostPopularViewImpl extends RelativeLayout implements MostPopularView
{
	private static final String TAG = MostPopularViewImpl.class.getSimpleName();
	
	/**
	 * These fields can be final because the layout is inflated and searched inside the
	 * constructor.
	 */
	private final MostPopularContentViewImpl contentView;
	private final View loadingSpinner;
	private final View noResultsView;
	private final FailedToLoadViewImpl failedView;
	
	public MostPopularViewImpl(Context context)
	{
		this(context, null);
	}
	
	public MostPopularViewImpl(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public MostPopularViewImpl(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		LayoutInflater.from(context).inflate(R.layout.m_most_popular_view, this, true);
		
		// This cast requires the layout's most_popular_content element to be a
		// MostPopularContentViewImpl.
		contentView = (MostPopularContentViewImpl) findViewById(R.id.most_popular_content);
		loadingSpinner = findViewById(R.id.loading_spinner);
		noResultsView = findViewById(R.id.no_results);
		failedView = (FailedToLoadViewImpl) findViewById(R.id.failed_to_load_view);
	}
	
	@Override
	public void setOnViewScrollListener(PagedListView.ViewScrollListener listener)
	{
		contentView.setOnViewScrollListener(listener);
	}

	@Override
	public void setOnViewWillAppearListener(ItemEventListener<CategoryItemView> listener)
	{
		contentView.setOnViewWillAppearListener(listener);
	}
	
	@Override
	public void showNoResults()
	{
		// The failed view is hidden first, so a retry that finds nothing shows only the no-results
		// view.
		failedView.setVisibility(View.GONE);
		ViewUtils.crossFade(loadingSpinner, noResultsView);
	}

	@Override
	public void showProgress()
	{
		contentView.showProgress();
	}

	@Override
	public void hideProgress()
	{
		contentView.hideProgress();
	}

	@Override
	public void updateProgress(PlayableId clipId, Progress progress)
	{
		contentView.updateProgress(clipId, progress);
	}
	
	@Override
	public void setTotalCount(int totalCount)
	{
		// The list view ignores this value.
		contentView.setTotalCount(totalCount);
	}
	
	@Override
	public void setCurrentCount(int currentCount)
	{
		contentView.setCurrentCount(currentCount);
	}

	@Override
	public void showContent()
	{
		// Only the spinner and the list are cross-faded here, and other children keep their
		// current visibility.
		ViewUtils.crossFade(loadingSpinner, contentView);
	}

	/**
	 * noResultsView is hidden here too, so a view shown by an earlier showNoResults does not stay
	 * visible.
	 */
	@Override
	public void showLoading()
	{
		loadingSpinner.setVisibility(View.VISIBLE);
		contentView.setVisibility(View.GONE);
		failedView.setVisibility(View.GONE);
		noResultsView.setVisibility(View.GONE);
	}
	
	@Override
	public void showFailed()
	{
		// The failed view becomes the visible result in place of the spinner.
		ViewUtils.crossFade(loadingSpinner, failedView);
	}

	@Override
	public void setOnRetryClickerListener(FailedToLoadView.RetryListener listener)
	{
		failedView.setRetryClickListener(listener);
	}

	@Override
	public FailedToLoadView getFailedToLoadView()
	{
		return failedView;
	}

    public void setListViewTopPadding(int paddingTop)
    {
        // The padding is applied to the inner RecyclerView, not to this wrapper.
        contentView.setListViewTopPadding(paddingTop);
    }
}
