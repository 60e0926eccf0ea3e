/*
 * Declares the one factory for tasks that load the category tree.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.categories;

import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue;

public interface CategoriesServices {

    TaskQueue<Categories> createCategoriesTask();

}
