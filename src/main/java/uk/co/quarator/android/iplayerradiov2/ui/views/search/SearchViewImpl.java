/*
 * Hosts a support-library SearchView and the results list from its layout. Query text events go to
 * SearchQueryTextListener, and a SearchBoxController drives the search box, told when this view
 * attaches and detaches. Callers get the results through SearchResultsViewWrapper instead of the
 * list itself. resultCount is saved and restored with the view state, so the box's active state is
 * set again after a restore.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.search.SearchPageView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.search.SearchQueryListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.search.SearchResultsView;

public final class SearchViewImpl extends RelativeLayout implements SearchPageView {
	
	private static final String TAG = SearchViewImpl.class.getSimpleName();
	final SearchView searchView;
	final SearchBoxController presenter = new SearchBoxController();
	final SearchResultsView searchResultsView;
	private final SearchResultsViewWrapper resultsListener = new SearchResultsViewWrapper(this);
	SearchQueryListener searchQueryListener;
	
	/**
	 * Last recorded number of results; updateVisibility makes the box active only when this is 0.
	 */
	int resultCount = 0;
	
	public SearchViewImpl(Context context) {
		this(context, null);
	}
	
	public SearchViewImpl(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SearchViewImpl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.m_search_view, this, true);
		searchView = (SearchView) findViewById(R.id.search_view);
		
		// The box starts expanded and focusable, so its text field is usable without tapping an
		// icon. It is left INVISIBLE here, and nothing in this class shows it.
		searchView.setIconified(false);
		searchView.setIconifiedByDefault(false);
		searchView.setFocusable(true);
		searchView.setFocusableInTouchMode(true);
		searchView.setVisibility(INVISIBLE);
		
		searchView.setQueryHint(context.getString(R.string.search_hint));
		
		searchView.setOnQueryTextListener(new SearchQueryTextListener(this));
		searchResultsView = (SearchResultsView) findViewById(R.id.search_list_view);
		
		// Starts active, which matches the initial resultCount of 0.
		presenter.setActive(true);
		// The presenter's container is the search box's parent, so the presenter can be wired only
		// after the layout is inflated and searchView is found.
		presenter.setContainer((ViewGroup) searchView.getParent());
		presenter.setSearchView(searchView);
	}
	
	@Override
	protected Parcelable onSaveInstanceState() {
		// The superclass state is nested under "child_state", and onRestoreInstanceState unwraps
		// it from there. The Bundle cast there depends on this method having produced the state.
		Bundle bundle = new Bundle();
		bundle.putInt("result_count", resultCount);
		bundle.putParcelable("child_state", super.onSaveInstanceState());
		return bundle;
	}
	
	@Override
	protected void onRestoreInstanceState(Parcelable inState) {
		Bundle bundle = (Bundle) inState;
		resultCount = bundle.getInt("result_count", 0);
		// The restored count sets the box's active state before the superclass restores its own
		// state.
		updateVisibility();
		super.onRestoreInstanceState(bundle.getParcelable("child_state"));
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		presenter.onAttached();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		presenter.onDetached();
	}

	@Override
	public void setSearchQueryListener(SearchQueryListener searchQueryListener) {
		this.searchQueryListener = searchQueryListener;
	}


	@Override
	public SearchResultsView getSearchResultsView() {
		return resultsListener;
	}

	// The search box stays active only while there are no results
	final void updateVisibility() {
		presenter.setActive(resultCount == 0);
	}
	
}
