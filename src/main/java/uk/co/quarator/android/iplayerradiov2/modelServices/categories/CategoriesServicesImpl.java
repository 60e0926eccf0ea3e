/*
 * Builds category-loading tasks from a shared FeedManager, which serves both as the source of the
 * CategoriesFeed and as the ResponseProvider the loader needs.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.categories;

import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoader;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.ResponseProvider;

public final class CategoriesServicesImpl implements CategoriesServices {

	private final FeedManager feedManager;

	public CategoriesServicesImpl(final FeedManager feedManager) {
		this.feedManager = feedManager;
	}

	private ResponseProvider getTryTokenFactory() {
		return feedManager;
	}
	
	@Override
	public TaskQueue<Categories> createCategoriesTask() {
        // Each call returns a new ModelLoader with default FeedParams, over the feed the
        // FeedManager supplies.
        ModelFeed<Categories> catFeed = feedManager.getFeed(CategoriesFeed.class);
        return new ModelLoader<Categories>(catFeed, new ModelFeed.FeedParams(), getTryTokenFactory());
	}

}
