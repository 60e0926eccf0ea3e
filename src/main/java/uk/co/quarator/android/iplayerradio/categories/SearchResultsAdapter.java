/*
 * Backs a list with two view types: result rows from a private copy of the results, plus one
 * trailing row while mShowLoadMoreRow is true. Binding that trailing row is itself what triggers
 * paging: getView calls the listener, which is expected to answer later with appendSearchResults,
 * or with hideLoadMoreRow once there are no more pages. Both methods notify the list, so row
 * counts and view types are worked out again.
 */
package uk.co.quarator.android.iplayerradio.categories;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.model.categoriessearch.SearchResult;
import uk.co.quarator.android.iplayerradiov2.backgroundtask.BackgroundTaskQueue;

/**
 * The results of a category search, a page at a time: each result shows its title and synopsis,
 * and a last "load more" row asks the LoadMoreListener for the next page when it comes into view
 * (unless a page is loading already), until hideLoadMoreRow says there are no more.
 */
public class SearchResultsAdapter extends BaseAdapter {

    public interface LoadMoreListener {
        void onLoadMore();

        boolean isLoading();
    }

    private static final int TYPE_RESULT = 0;
    private static final int TYPE_LOAD_MORE = 1;

    private final Context mContext;
    private final List<SearchResult> mResults;
    private LoadMoreListener mLoadMoreListener;
    private boolean mShowLoadMoreRow = true;

    /**
     * The results are copied, so later changes to the caller's list do not reach the adapter.
     */
    public SearchResultsAdapter(Context context, BackgroundTaskQueue taskQueue, List<SearchResult> results) {
        mContext = context;
        mResults = new ArrayList<SearchResult>(results);
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        mLoadMoreListener = loadMoreListener;
    }

    public void appendSearchResults(List<SearchResult> results) {
        mResults.addAll(results);
        notifyDataSetChanged();
    }

    public void hideLoadMoreRow() {
        mShowLoadMoreRow = false;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // E.g. 20 results with more to come give 21 rows, and position 20 is the load more row.
        return mResults.size() + (mShowLoadMoreRow ? 1 : 0);
    }

    /**
     * @return the result at this position, or null for the load more row
     */
    @Override
    public SearchResult getItem(int position) {
        return position < mResults.size() ? mResults.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the list recycle load more rows and result rows separately, since they use
        // different layouts.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < mResults.size() ? TYPE_RESULT : TYPE_LOAD_MORE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (getItemViewType(position) == TYPE_LOAD_MORE) {
            View row = convertView != null ? convertView
                    : inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            ((TextView) row.findViewById(android.R.id.text1)).setText(R.string.load_more);
            // The isLoading check keeps repeated binds of this row, as the list redraws, from
            // asking for the same page twice. Without a listener the row only shows its label.
            if (mLoadMoreListener != null && !mLoadMoreListener.isLoading()) {
                mLoadMoreListener.onLoadMore();
            }
            return row;
        }
        View row = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        // Only positions below the result count reach here, because getItemViewType sends the rest
        // to the branch above.
        SearchResult result = mResults.get(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(result.getTitle());
        ((TextView) row.findViewById(android.R.id.text2)).setText(result.getSynopsis());
        return row;
    }
}
