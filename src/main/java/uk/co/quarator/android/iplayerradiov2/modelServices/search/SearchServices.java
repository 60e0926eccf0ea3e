/*
 * Declares the search operations. Three category listings (latest, A to Z, most popular) each
 * return a ServiceTask for one page of programmes, run on the queue the caller passes. A debouncer
 * serves search-as-you-type suggestions.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.search;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.searchsuggest.SearchResultItem;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.searchsuggest.dispatch.SearchDebouncer;

public interface SearchServices {
	ServiceTask<Page<Programme>> createCategorySearchLatestTask(String categoryId, int page, TaskQueue queue);
	ServiceTask<Page<Programme>> createCategorySearchAzTask(String categoryId, int page, TaskQueue queue);
	public ServiceTask<Page<Programme>> createCategorySearchMostPopularTask(String categoryId, int page, TaskQueue queue);
	SearchDebouncer<List<SearchResultItem>> getSearchAsYouTypeManager(TaskQueue localBackgroundTask);
}
