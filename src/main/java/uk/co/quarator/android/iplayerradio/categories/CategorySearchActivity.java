/*
 * Shows paged search results for one category and opens the chosen episode or brand. The category
 * comes from saved state, or else the launching intent, and page 1 is requested at once. Each
 * request enqueues a task on the task helper's queue; the helper's lifecycle calls are forwarded
 * from onCreate, onStop and onDestroy. The first response builds the adapter or shows the
 * no-results text. Later pages, asked for through the adapter's load-more callback, append rows or
 * hide the load-more row when empty. An error shows the offline warning, which the next request
 * hides.
 */
package uk.co.quarator.android.iplayerradio.categories;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.RadioNavActionBarActivity;
import uk.co.quarator.android.iplayerradio.episodeActivity.EpisodeActivity;
import uk.co.quarator.android.iplayerradio.model.Category;
import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradio.model.categoriessearch.SearchResult;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.FeedSupportCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.ServiceAccessorCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.TaskQueueActivityHelper;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.ModelServicesCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.search.SearchServicesCompat;
import uk.co.quarator.android.iplayerradio.stats.StatsManager;
import uk.co.quarator.android.iplayerradio.util.Log;
import uk.co.quarator.android.iplayerradio.util.Strings;
import uk.co.quarator.android.iplayerradio.view.OfflineWarningView;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;

/**
 * This class displays the search results for a category.
 */
public class CategorySearchActivity extends RadioNavActionBarActivity {

    private final static String TAG = CategorySearchActivity.class.getSimpleName();

    private FeedSupportCompat mFeedSupportCompat;

    private SearchResultsAdapter mCategorySearchListAdapter;

    /**
     * Category to search. It is restored from saved state when present, otherwise read from the
     * intent.
     */
    private Category mCategory;
    private String mCategoryName;
    private String mSuperCategoryName;

    /**
     * True from the moment a request is queued until its results arrive. It is reported to the
     * adapter through the load-more listener.
     */
    private boolean mLoading;

    private StatsManager mStatsManager;

    /**
     * Handle returned by the offline warning's show, passed back to hide before the next request.
     */
    private long mLoadFailedHandle;

    private OfflineWarningView mOfflineWarningView;

    /**
     * Owns the task queue used for the search requests and for the results adapter. Its onCreate
     * runs before the first request is made.
     */
    private TaskQueueActivityHelper mV2TaskHelper = new TaskQueueActivityHelper(this);

    /**
     * Next page number. It starts at 1 and is not saved to instance state, so a recreated activity
     * starts again from page 1.
     */
    private int mPageToLoad = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mV2TaskHelper.onCreate();
        mFeedSupportCompat = ServiceAccessorCompat.fromContext(this);

        if (savedInstanceState != null) {
            mCategory = savedInstanceState.getParcelable("category");
            mCategoryName = savedInstanceState.getString("categoryName");
            mSuperCategoryName = savedInstanceState.getString("superCategoryName");
        }

        // mCategory serves as the marker: only when saved state gave none are all three values
        // read from the intent.
        if (mCategory == null) {
            Intent intent = getIntent();
            mCategory = intent.getParcelableExtra("category");
            mCategoryName = intent.getStringExtra("categoryName");
            mSuperCategoryName = intent.getStringExtra("superCategoryName");
        }

        setContentView(R.layout.category_search);
        final TextView txtHeaderCategory = (TextView)findViewById(R.id.category_selected_header);
        txtHeaderCategory.setText(mCategoryName);
        mOfflineWarningView = OfflineWarningView.fromActivity(this);
        mStatsManager = StatsManager.getInstance(getApplicationContext());
        
        // Loading starts here and not in onStart, so coming back to a stopped activity does not
        // send the request again.
        searchCategories(mPageToLoad);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so each return to this screen records another view.
        mStatsManager.trackView(getString(R.string.radio_categories_categoryname_subcategoryname_page,
                Strings.appendDotIfNotEmpty(mSuperCategoryName), Strings.appendDotIfNotEmpty(mCategoryName)));
    }

    @Override
    protected String getTextTitle() {
        return getResources().getString(R.string.categories);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Turns on the up control that onOptionsItemSelected handles under android.R.id.home.
        getActionBarHelper().setUpEnabled(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("category", mCategory);
        outState.putString("categoryName", mCategoryName);
        outState.putString("superCategoryName", mSuperCategoryName);
    }

    @Override
    protected void onPause() { 
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mV2TaskHelper.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mV2TaskHelper.onDestroy();
    }

    /**
     * Links the adapter to this activity: asking for more calls onLoadMore, and isLoading reports
     * mLoading.
     */
    private SearchResultsAdapter.LoadMoreListener mLoadMoreListener = new SearchResultsAdapter.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            CategorySearchActivity.this.onLoadMore();
        }

        @Override
        public boolean isLoading() {
            return mLoading;
        }
    };

    protected void onLoadMore() {
        // The page number goes up before the request, so after page 1 the first load-more asks for
        // page 2.
        ++mPageToLoad;
        searchCategories(mPageToLoad);
    }

    public void onCategorySearchResultsReceived(List<SearchResult> programmesInCategory) {
        mLoading = false;
        // A null adapter means no non-empty response has been shown yet. An empty first response
        // leaves it null and only sets the no-results text, so a later response would take this
        // branch again.
        if (mCategorySearchListAdapter == null) {
            findViewById(R.id.category_search_spinner).setVisibility(View.GONE);
            if (programmesInCategory.size() == 0) {
                TextView noResultsText = ((TextView)findViewById(R.id.category_search_no_results));
                noResultsText.setText(R.string.no_results_for_category);
            }
            else {
                ListView listView = (ListView)findViewById(R.id.category_search_list);
                mCategorySearchListAdapter = new SearchResultsAdapter(this, mV2TaskHelper.getTaskQueue(), programmesInCategory);
                mCategorySearchListAdapter.setLoadMoreListener(mLoadMoreListener);
                listView.setAdapter(mCategorySearchListAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view,
                            int position, long id) {
                        CategorySearchActivity.this.onItemClick(position);
                    }
                });
            }
        } else {
            // An empty later page marks the end: the load-more row is hidden and nothing is
            // appended.
            if (programmesInCategory.size() == 0) {
                mCategorySearchListAdapter.hideLoadMoreRow();
            } else {
               mCategorySearchListAdapter.appendSearchResults(programmesInCategory);
            }
        }
    }

    private void onItemClick(int position) {
        // A null item is ignored, and any result not typed EPISODE is treated as a brand or
        // series.
        SearchResult result = mCategorySearchListAdapter.getItem(position);
        if (result != null) {
            if (result.getType() == SearchResult.Type.EPISODE) {
                Episode episode = result.getEpisode();
                onEpisodeClicked(episode);

            }
            else {
                onBrandOrSeriesClicked(result);
            }
        }
    }

    private void onEpisodeClicked(Episode episode) {
        final Intent i = new Intent(getApplicationContext(), EpisodeActivity.class);
        // The episode's masterbrand is passed as the station id.
        i.putExtra("stationId", episode.getMasterbrand());
        i.putExtra("episodeId", episode.getId());
        i.putExtra("episodeTitle", episode.getTitle());
        startActivity(i);
    }

    private void onBrandOrSeriesClicked(SearchResult result) {
        final Intent i = new Intent(getApplicationContext(), CategoriesEpisodesForBrandActivity.class);
        final String tlecId = result.getId();
        // The result id goes under the tlecId key, along with the current category name.
        i.putExtra("tlecId", tlecId);      
        i.putExtra(CategoriesFragment.BundleKeys.CATEGORY_NAME, mCategoryName);
        startActivity(i);
    }

    private void searchCategories(int pageToLoad) {
        // Clears any warning left by an earlier failed request before asking again.
        mOfflineWarningView.hide(mLoadFailedHandle);
        loadCategorySearch(mCategory, pageToLoad);
    }

    public void onRetrieveCategoriesFailed() {
        // Keeps the handle so the next searchCategories can hide this same warning.
        mLoadFailedHandle = mOfflineWarningView.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation to the parent activity, asking it to change tab
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                upIntent.setAction("change_tab");
                NavUtils.navigateUpTo(this, upIntent);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
 
    private void loadCategorySearch(Category category, int page) {
        // Set before the task is built, so isLoading reports true while this request is
        // outstanding. Only a successful result clears it.
        mLoading = true;

        SearchServicesCompat categoriesSearchServices = getV2CategoriesSearchServices();
        // Each call builds a new task for the given category and page number.
        ModelLoaderTask<List<SearchResult>> categorySearchTask = categoriesSearchServices.createCategorySearch(category, page);
        categorySearchTask.setOnModelLoadedListener(new OnModelLoadedListener<List<SearchResult>>() {
            @Override
            public void onModelLoaded(List<SearchResult> searchResults) {
                onCategorySearchResultsReceived(searchResults);
            }
        });
        categorySearchTask.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(ModelProviderException e) {
                Log.e(TAG, "error getting previous episodes with available until", e);
                onRetrieveCategoriesFailed();
            }
        });
        // Queued on the helper's queue, which is the same queue handed to the results adapter.
        categorySearchTask.enqueue(mV2TaskHelper.getTaskQueue());
    }

    private SearchServicesCompat getV2CategoriesSearchServices() {
        ModelServicesCompat modelServices = mFeedSupportCompat.getModelServices();
        return modelServices.getSearchServices();
    }

}
