/*
 * Shows search results by switching between a loading spinner, a RecyclerView of results and a
 * failed-to-load view. The adapter reaches back into this view through
 * SearchResultsAdapterCallback. bindQueryHeader fills the header from the stored query name and
 * result count, so both setters must store their value before the header is rebound. reset sets
 * the count to 0 and shows the list. Playback progress is pushed straight to the controllers of
 * rows that are currently bound, not through an adapter rebind.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.search;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.search.SearchResultController;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.ItemEventListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.search.SearchResultItem;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.search.SearchResultsView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.OrientationHelper;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class SearchResultsViewImpl extends RelativeLayout implements SearchResultsView {


	private final ProgressBar loadingSpinner;
	private final RecyclerView recyclerView;
	private final SearchResultsAdapter adapter;
	private final FailedToLoadViewImpl failedToLoadView;
	
	private String queryName;
	private int resultsCount;
	private ItemEventListener viewWillAppearListener;

	public SearchResultsViewImpl(Context context) {
		this(context, null);
	}

	public SearchResultsViewImpl(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SearchResultsViewImpl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// attachToRoot is true, so the layout's views become children of this view and the
		// findViewById calls below can find them.
		LayoutInflater.from(context).inflate(R.layout.m_search_list, this, true);

		RecyclerView list = (RecyclerView) findViewById(R.id.search_list);
		// Clears the will-not-draw flag so the list's own drawing is not skipped.
		list.setWillNotDraw(false);
		// The list direction comes from the attributes this view was created with.
		int orientation = OrientationHelper.getOrientation(context, attrs);
		list.setLayoutManager(new LinearLayoutManager(context, orientation, false));
		ProgressBar spinner = (ProgressBar) findViewById(R.id.loading_spinner);
		failedToLoadView = (FailedToLoadViewImpl) findViewById(R.id.failed_to_load_view);
		
		loadingSpinner = spinner;
		recyclerView = list;
		adapter = new SearchResultsAdapter(new SearchResultsAdapterCallback(this));
		recyclerView.setAdapter(adapter);

	}


	@Override
	public void reset() {
		setResultsCount(0);
		showResults();
	}

	@Override
	public void setOnViewWillAppearListener(ItemEventListener listener) {
		viewWillAppearListener = listener;
	}

	@Override
	public void showLoading() {
		// The error view fades out while the spinner replaces the list at once.
		ViewUtils.fadeOut(failedToLoadView);
		loadingSpinner.setVisibility(VISIBLE);
		recyclerView.setVisibility(GONE);
	}

	@Override
	public void showResults() {
		failedToLoadView.setVisibility(GONE);
		// The error view is dropped at once and the spinner cross-fades into the list.
		ViewUtils.crossFade(loadingSpinner, recyclerView);
	}

	@Override
	public void setQueryName(String queryName) {
		this.queryName = queryName;
		refreshFirstItem();
	}

	@Override
	public void setResultsCount(int results) {
		// Stored before the header is notified because bindQueryHeader reads resultsCount when
		// position 0 is rebound.
		resultsCount = results;
		refreshFirstItem();
		adapter.setResultsCount(results);
	}
	
	// The first item is the query header, which shows the query name and result count
	private void refreshFirstItem() {
		adapter.notifyItemChanged(0);
	}

	
	@Override
	public void showError() {
		ViewUtils.crossFade(loadingSpinner, failedToLoadView);
	}
	
	@Override
	public void setRetryClickListener(FailedToLoadView.RetryListener listener) {
		failedToLoadView.setRetryClickListener(listener);
	}
	
	@Override
	public FailedToLoadView getFailedToLoadView() {
		return failedToLoadView;
	}
	
	@Override
	public void updatePlaybackProgress(PlayableId playableId, float percentPlayed) {
		// Loops over every adapter position, but only positions with a laid-out holder are
		// touched; findViewHolderForAdapterPosition returns null for the rest.
		for( int x=0; x < adapter.getItemCount(); x++ ){			
			final SearchResultViewHolder holder = (SearchResultViewHolder) recyclerView.findViewHolderForAdapterPosition(x);
			if(holder != null && holder.item != null) {
				Object controller = holder.item.getController();
				// A null controller, or one of another type, fails the instanceof check and the
				// row is skipped.
				if(controller instanceof SearchResultController) {
					((SearchResultController) controller).updatePlaybackProgress(playableId, percentPlayed);
				}
			}
		}
		
	}
	
	@Override
	public void scrollToTop() {
		recyclerView.scrollToPosition(0);
	}
	
	private void onItemWillAppear(SearchResultItem item, int pos) {
		if(viewWillAppearListener != null) {
			viewWillAppearListener.onItemEvent(item, pos);
		}
	}

	final void bindQueryHeader(SearchQueryViewHolder queryHolder) {
		queryHolder.queryText.setText(queryName);
		// With 3 results the count view shows 3 and the no-results view is hidden. With 0 the
		// roles swap. INVISIBLE rather than GONE keeps the header's layout the same in both cases.
		if(resultsCount > 0) {
			queryHolder.resultsCountView.setVisibility(VISIBLE);
			queryHolder.noResultsView.setVisibility(INVISIBLE);
		} else {
			queryHolder.resultsCountView.setVisibility(INVISIBLE);
			queryHolder.noResultsView.setVisibility(VISIBLE);
		}
		// The count is set even when it is zero, so the hidden count view never keeps an old
		// number.
		queryHolder.resultsCountView.setItemsAvailable(resultsCount);
	}

}
