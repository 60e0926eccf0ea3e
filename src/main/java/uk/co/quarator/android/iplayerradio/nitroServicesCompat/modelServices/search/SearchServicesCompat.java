/*
 * Declares three ways to get a paged search loader task: by free text, by category, and by
 * category within a single station.
 */
package uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.search;

import java.util.List;

import uk.co.quarator.android.iplayerradio.model.Category;
import uk.co.quarator.android.iplayerradio.model.categoriessearch.SearchResult;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;

public interface SearchServicesCompat {

    ModelLoaderTask<List<SearchResult>> createSearch(String query, int page);

    ModelLoaderTask<List<SearchResult>> createCategorySearch(Category category, int page);

    ModelLoaderTask<List<SearchResult>> createNetworkCategorySearch(Category category, String stationId, int page);

}
