/*
 * Fetches the category list from CategoriesFeed with default params. The result reaches callers
 * only through setOnModelLoadedListener, because onModelLoaded is not overridden.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask;

import java.util.List;

import uk.co.quarator.android.iplayerradio.dataaccess.feeds.CategoriesFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.ModelFeed;
import uk.co.quarator.android.iplayerradio.model.Category;

public class GetCategoriesTask extends GetFeedModelTaskBase<List<Category>> {

    public GetCategoriesTask() {
        super(CategoriesFeed.class, new ModelFeed.Params());
    }

}
