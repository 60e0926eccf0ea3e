/*
 * Shows the shows that match one category as a paged list, loading one page at a time through
 * background model-loader tasks. onCreateView restores the category, name and station id, and
 * onViewCreated starts at page 1. getV2CategorySearch builds each page's task from the search
 * services found in onCreate, and routes results to onCategorySearchResultsReceived and errors to
 * onRetrieveCategoriesFailed. The first non-empty page creates the adapter, and later pages are
 * appended to it. The adapter asks for more rows through mLoadMoreListener, which reads the shared
 * mLoading flag and advances mPageToLoad.
 */
package uk.co.quarator.android.iplayerradio.categories;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.model.Category;
import uk.co.quarator.android.iplayerradio.model.categoriessearch.SearchResult;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.FeedSupportCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.FragmentBase;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.ServiceAccessorCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.TaskQueueFragmentHelper;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.ModelServicesCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.search.SearchServicesCompat;
import uk.co.quarator.android.iplayerradio.util.Log;
import uk.co.quarator.android.iplayerradio.view.OfflineWarningView;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.ValidityChecker;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;

/**
 * Fragment containing a list of shows ("search results") that match a particular category.
 */
public class CategorySearchResultsFragment extends FragmentBase 
{
    public static final String TAG = CategorySearchResultsFragment.class.getName();
    
    private Category mCategory;
    private String mCategoryName;
    
    private String mStationId;

    private SearchResultsAdapter mCategorySearchListAdapter;
    private OnCategoryResultSelectedListener mOnCategoryResultSelectedListener;
    
    private OfflineWarningView mOfflineWarningView;
    /**
     * Handle returned by the offline warning's show(), passed back to hide() when the next page
     * request starts.
     */
    private long mLoadFailedHandle;
    /**
     * True from the start of each page request until its results arrive; the adapter reads it
     * through mLoadMoreListener.isLoading().
     */
    private boolean mLoading;
    private TaskQueueFragmentHelper mV2TaskHelper = new TaskQueueFragmentHelper(this);
    private FeedSupportCompat mFeedSupportCompat;
    /**
     * One-based number of the page most recently requested; for example, after page 1 has loaded,
     * onLoadMore raises it to 2 and requests page 2.
     */
    private int mPageToLoad = 1;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Fetched here because getV2SearchServices reads it for every page request, the first of
        // which comes from onViewCreated.
        mFeedSupportCompat = ServiceAccessorCompat.fromContext(getActivity());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle;
        // Saved state wins over the arguments, so values written by onSaveInstanceState under the
        // same three keys survive recreation.
        if (savedInstanceState != null) {
            bundle = savedInstanceState;
        } else
            bundle = getArguments();
        mCategory = bundle.getParcelable("category");
        mCategoryName = bundle.getString("categoryName");
        mStationId = bundle.getString("stationId");
        
        return inflater.inflate(R.layout.category_search, container, false);
    }
    
    public boolean hasView()
    {
        return getView() != null;
    }
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Looked up when attached, so it is ready before any load failure calls show() or a new
        // request calls hide().
        mOfflineWarningView = OfflineWarningView.fromActivity(activity); 
    }
    
    public void onCategorySearchResultsFailed()
    {
        mLoadFailedHandle = mOfflineWarningView.show();
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // hide the header
        view.findViewById(R.id.category_selected_header).setVisibility(View.GONE);
        // With no adapter, the next results are treated as a first page and a new adapter is built
        // for this new view.
        mCategorySearchListAdapter = null;
        // The fresh list starts again from page 1, so paging restarts with the new view.
        mPageToLoad = 1;
        searchCategories(mPageToLoad);
    }
    
    private void searchCategories(int pageToLoad)
    {
        mLoading = true;
        // Hides the warning left by an earlier failed request before this page is fetched.
        if (mOfflineWarningView != null)
            mOfflineWarningView.hide(mLoadFailedHandle);
        getV2CategorySearch(mCategory, pageToLoad, mStationId);
    }
    
    public void onRetrieveCategoriesFailed()
    {
        mLoadFailedHandle = mOfflineWarningView.show();
    }
    
    /**
     * loads the next page of results
     */
    protected void onLoadMore()
    {
        mPageToLoad++;
        searchCategories(mPageToLoad);
    }
    
    public void onCategorySearchResultsReceived(List<SearchResult> searchResults)
    {
        mLoading = false;
        // The spinner is hidden for every delivered page, whether empty or not.
        getView().findViewById(R.id.category_search_spinner).setVisibility(View.GONE);
        // No adapter yet means this is the first page for the current view: an empty page shows
        // the no-results text, and otherwise the list is built.
        if (mCategorySearchListAdapter == null)
        {
            if (searchResults.size() == 0)
            {
                ((TextView) getView().findViewById(R.id.category_search_no_results)).setText(R.string.no_results_for_category);
            } else
            {
                ListView listView = (ListView) getView().findViewById(R.id.category_search_list);
                // The adapter shares this fragment's task queue, the same queue the page requests
                // run on.
                mCategorySearchListAdapter = new SearchResultsAdapter(getActivity(), mV2TaskHelper.getTaskQueue(), searchResults);
                mCategorySearchListAdapter.setLoadMoreListener(mLoadMoreListener);
                listView.setAdapter(mCategorySearchListAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
     
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Forwards the row position to the fragment's own onItemClick.
                        CategorySearchResultsFragment.this.onItemClick(position);
                    }
                    
                });
            }

        } else
        {
            // On later pages, an empty result is taken as the end of the results, so the load-more
            // row is hidden instead of showing the no-results text.
            if (searchResults.size() == 0)
                mCategorySearchListAdapter.hideLoadMoreRow();
            else
                mCategorySearchListAdapter.appendSearchResults(searchResults);
        }
    }
     
    
    private void onItemClick(int position) {
        // Positions map straight to adapter items; with no listener set, clicks do nothing.
        SearchResult result = mCategorySearchListAdapter.getItem(position);
        if (mOnCategoryResultSelectedListener != null)
            mOnCategoryResultSelectedListener.onCategoryResultSelected(result);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only these three values are saved, not the loaded pages, so a recreated view starts
        // again from page 1.
        outState.putParcelable("category", mCategory);
        outState.putString("categoryName", mCategoryName);
        outState.putString("stationId", mStationId);
    }

    public void setOnCategoryResultSelectedListener(OnCategoryResultSelectedListener onCategoryResultSelectedListener) {
        this.mOnCategoryResultSelectedListener = onCategoryResultSelectedListener;
    }

    private void getV2CategorySearch(Category category, int page, String stationId)
    {
        final SearchServicesCompat searchServices = getV2SearchServices();
        // The page number is passed straight to the service, so page numbers stay one-based as
        // kept by mPageToLoad.
        ModelLoaderTask<List<SearchResult>> categorySearchTask = searchServices.createNetworkCategorySearch(category, stationId, page);
        
        categorySearchTask.setOnModelLoadedListener(new OnModelLoadedListener<List<SearchResult>>() {
            @Override
            public void onModelLoaded(List<SearchResult> model) {
                onCategorySearchResultsReceived(model);
            }
        });
        
        categorySearchTask.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(ModelProviderException e) {
                Log.e(TAG, "error getting previous episodes with available until", e);
                // Shows the offline warning and keeps its handle for the next request's hide().
                onRetrieveCategoriesFailed();
            }
        });
        
        categorySearchTask.setValidityChecker(new ValidityChecker() {
            @Override
            public boolean isValid() {
                // Results are dropped once the view is gone, because
                // onCategorySearchResultsReceived calls getView().findViewById and would otherwise
                // act on a null view.
                return getView() != null;
            }
        });
        
        categorySearchTask.enqueue(mV2TaskHelper.getTaskQueue());
    }

    private SearchServicesCompat getV2SearchServices() {
        final ModelServicesCompat modelServices = mFeedSupportCompat.getModelServices();
        final SearchServicesCompat searchServices = modelServices.getSearchServices();
        return searchServices;
    }
    
    /**
     * Links the adapter's load-more row to this fragment's paging and loading state.
     */
    private SearchResultsAdapter.LoadMoreListener mLoadMoreListener = new SearchResultsAdapter.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            CategorySearchResultsFragment.this.onLoadMore();
        }
        
        @Override
        public boolean isLoading() {
            return mLoading;
        }
    };
    
    public static interface OnCategoryResultSelectedListener
    {
        void onCategoryResultSelected(SearchResult result);
    }
}
