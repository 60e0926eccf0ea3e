/*
 * Builds search loader tasks without fetching anything itself. Each public method fills a feed
 * params object, looks up the matching feed class in the FeedManager, and wraps both in a
 * GetFeedModelTaskBase. The FeedManager also serves as the try-token factory. Category searches
 * split on the category's type: a GENRE category becomes an array of its own id plus the ids of
 * its direct narrower categories, while any other type is sent as a single format id.
 */
package uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.search;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.model.Category;
import uk.co.quarator.android.iplayerradio.model.categoriessearch.SearchResult;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.search.categorySearch.CategorySearchCompatFeed;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.search.categorySearch.NetworkCategorySearchCompatFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.GetFeedModelTaskBase;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.TryTokenFactory;
import uk.co.quarator.android.iplayerradiov2.modelServices.categoriesSearch.CategorySearchFeedParams;
import uk.co.quarator.android.iplayerradiov2.modelServices.categoriesSearch.NetworkCategorySearchFeedParams;
import uk.co.quarator.android.iplayerradiov2.modelServices.search.SearchFeedParams;

public class SearchServicesCompatImpl implements SearchServicesCompat {

    private static final String TAG = SearchServicesCompatImpl.class.getSimpleName();
    FeedManager mFeedManager;

    public SearchServicesCompatImpl(FeedManager feedManager) {
        mFeedManager = feedManager;
    }

    /**
     * Returns the FeedManager itself as the TryTokenFactory that every task built here receives.
     */
    TryTokenFactory getTryTokenFactory() {
        return mFeedManager;
    }

    @Override
    public ModelLoaderTask<List<SearchResult>> createSearch(String query, int page) {
        // storageHint is not set here, so the feed receives whatever value a new SearchFeedParams
        // starts with when it asks for the Config.
        final SearchFeedParams searchParams = new SearchFeedParams();
        searchParams.query = query;
        searchParams.page = page;
        ModelFeed feed = mFeedManager.getModelFeed(SearchFeedCompat.class);
        ModelLoaderTask<List<SearchResult>> feedModelTask = new GetFeedModelTaskBase<List<SearchResult>>(feed, searchParams, getTryTokenFactory());
        return feedModelTask;
    }

    @Override
    public ModelLoaderTask<List<SearchResult>> createCategorySearch(Category category, int page) {
        final ModelLoaderTask<List<SearchResult>> task;
        // Only GENRE takes the genre route; every other type, including a null type, sends the
        // category id as a format.
        if (category.getType() == Category.Type.GENRE) {
            final String[] genres = getGenresFromCategory(category);
            task = createCategoriesSearchByGenreTask(genres, page);
        } else {
            task = createCategoriesSearchByFormatTask(category.getId(), page);
        }
        return task;
    }

    /**
     * Example: a genre g1 with narrower g2 and g3 gives {g1, g2, g3}; with a null narrower list it
     * gives {g1}. Only one level of narrower categories is read.
     */
    private String[] getGenresFromCategory(Category category) {
        final List<String> genresList = new ArrayList<String>();
        genresList.add(category.getId());
        final ArrayList<Category> narrowers = category.getNarrower();
        if (narrowers != null) {
            for (Category narrower : narrowers) {
                genresList.add(narrower.getId());
            }
        }
        final String[] genres = genresList.toArray(new String[genresList.size()]);
        return genres;
    }

    /**
     * Leaves format as a new params object holds it. The feed picks the genre URL only for a
     * non-null, non-empty genres array, so an empty array here falls through to the format branch.
     */
    public ModelLoaderTask<List<SearchResult>> createCategoriesSearchByGenreTask(String[] genres, int page) {
        CategorySearchFeedParams params = new CategorySearchFeedParams();
        params.genres = genres;
        params.page = page;
        ModelFeed feed = mFeedManager.getModelFeed(CategorySearchCompatFeed.class);
        ModelLoaderTask<List<SearchResult>> feedModelTask = new GetFeedModelTaskBase<List<SearchResult>>(feed, params, getTryTokenFactory());
        return feedModelTask;
    }

    /**
     * Leaves genres as a new params object holds it. The feed uses this format only when genres is
     * null or empty.
     */
    public ModelLoaderTask<List<SearchResult>> createCategoriesSearchByFormatTask(String format, int page) {
        CategorySearchFeedParams params = new CategorySearchFeedParams();
        params.format = format;
        params.page = page;
        ModelFeed feed = mFeedManager.getModelFeed(CategorySearchCompatFeed.class);
        ModelLoaderTask<List<SearchResult>> feedModelTask = new GetFeedModelTaskBase<List<SearchResult>>(feed, params, getTryTokenFactory());
        return feedModelTask;
    }

    @Override
    public ModelLoaderTask<List<SearchResult>> createNetworkCategorySearch(Category category, String stationId, int page) {
        final ModelLoaderTask<List<SearchResult>> task;
        // Uses the same GENRE split as createCategorySearch, but carries stationId into params
        // that the network feed reads.
        if (category.getType() == Category.Type.GENRE) {
            final String[] genres = getGenresFromCategory(category);
            task = createNetworkCategorySearchByGenreTask(genres, page, stationId);
        } else {
            task = createNetworkCategorySearchByFormatTask(category.getId(), page, stationId);
        }
        return task;
    }

    /**
     * Same as the plain genre task, except that it uses NetworkCategorySearchFeedParams with
     * stationId and looks up the network feed class.
     */
    public ModelLoaderTask<List<SearchResult>> createNetworkCategorySearchByGenreTask(String[] genres, int page, String stationId) {
        NetworkCategorySearchFeedParams params = new NetworkCategorySearchFeedParams();
        params.genres = genres;
        params.page = page;
        params.stationId = stationId;
        ModelFeed feed = mFeedManager.getModelFeed(NetworkCategorySearchCompatFeed.class);
        ModelLoaderTask<List<SearchResult>> feedModelTask = new GetFeedModelTaskBase<List<SearchResult>>(feed, params, getTryTokenFactory());
        return feedModelTask;
    }

    /**
     * Same as the plain format task, except that it adds stationId and looks up the network feed
     * class.
     */
    public ModelLoaderTask<List<SearchResult>> createNetworkCategorySearchByFormatTask(String format, int page, String stationId) {
        NetworkCategorySearchFeedParams params = new NetworkCategorySearchFeedParams();
        params.format = format;
        params.page = page;
        params.stationId = stationId;
        ModelFeed feed = mFeedManager.getModelFeed(NetworkCategorySearchCompatFeed.class);
        ModelLoaderTask<List<SearchResult>> feedModelTask = new GetFeedModelTaskBase<List<SearchResult>>(feed, params, getTryTokenFactory());
        return feedModelTask;
    }
}
