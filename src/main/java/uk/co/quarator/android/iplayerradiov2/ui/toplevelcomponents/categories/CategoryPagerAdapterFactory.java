/*
 * Callback through which the category controller obtains a pager adapter for a given Category.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.categories;

import android.support.v4.view.PagerAdapter;

import uk.co.quarator.android.iplayerradiov2.modelServices.categories.Category;

public interface CategoryPagerAdapterFactory {
	PagerAdapter createPagerAdapter(Category category);
}
