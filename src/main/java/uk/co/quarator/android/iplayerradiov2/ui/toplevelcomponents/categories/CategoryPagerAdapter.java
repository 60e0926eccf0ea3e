/*
 * Pages a category as one list fragment for the category itself, followed by one for each child
 * category. Position 0 is the parent with the supplied title, and position n maps to child n - 1;
 * three children give four pages, and position 2 shows child 1.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.categories;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import uk.co.quarator.android.iplayerradiov2.modelServices.categories.Category;

public final class CategoryPagerAdapter extends FragmentStatePagerAdapter {

	@SuppressWarnings("unused")
	private static final String TAG = "d";

	private final Category category;
	private final CharSequence title;

	public CategoryPagerAdapter(FragmentManager fm, Category category, CharSequence title) {
		super(fm);
		this.category = category;
		this.title = title;
	}

	@Override
	public Fragment getItem(int position) {

		// Every page is told sub navigation is shown as soon as one child exists.
		final boolean subNavDisplayed = getCount() > 1;
		if (position == 0) {
			return CategoryListFragment.newInstance(category.getId(), category.getTitle(), subNavDisplayed);
		}
		// Child pages still carry the parent's id and title alongside their own.
		Category subCategory = category.getChildCategories().getCategory(position - 1);
		return CategoryListFragment.newSubcategoryInstance(category.getId(), category.getTitle(), subCategory.getId(), subCategory.getTitle(),
				subNavDisplayed);
	}

	@Override
	public int getCount() {
		return category.getChildCategories().getCount() + 1;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (position == 0) {
			return title;
		} else {
			return category.getChildCategories().getCategory(position - 1).getTitle();
		}
	}
}
