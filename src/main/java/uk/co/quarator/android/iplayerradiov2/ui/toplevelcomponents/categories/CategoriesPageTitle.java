/*
 * Builds the analytics page name for a category or subcategory list and the sort criteria reported
 * with it. Both factories format each category as its lowercased name plus its id, then wrap the
 * result in a page string resource. The constructor takes the current sort label into a one-entry
 * StringMap and watches a DaySelectorView; each time that view reports ready, a SortOrderMessage
 * carrying the title and criteria is passed to the fragment's handle. Visibility changes from the
 * owning fragment switch that view's active state.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.categories;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.AppSettings;
import uk.co.quarator.android.iplayerradiov2.lookup.SettingsLookup;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.DaySelectorView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.category.SortOrder2;
import uk.co.quarator.android.iplayerradiov2.util.StringMap;

/**
 * Builds the title sent as page into the Sort order/Category analytics reporting
 */
public final class CategoriesPageTitle {

	private final BaseFragment fragment;
	private StringMap sortCriteria;
	private DaySelectorView sortOptionsPresenter;
	private String title;

	public static CategoriesPageTitle createCategoryPage(BaseFragment fragment, String categoryName, String categoryId) {
		String title = buildCategoryTitle(fragment, categoryName, categoryId);
		return new CategoriesPageTitle(fragment, title);
	}

	/**
	 * Parent and child are formatted the same way and then combined in the sub_categories_page
	 * string.
	 */
	public static CategoriesPageTitle createSubcategoryPage(BaseFragment fragment, String categoryName, String categoryId, String subCategoryName,
			String subCategoryId) {
		String categorySid = formatCategoryId(fragment, categoryName, categoryId);
		String subcategorySid = formatCategoryId(fragment, subCategoryName, subCategoryId);
		String title = fragment.getActivity().getString(R.string.sub_categories_page, categorySid, subcategorySid);
		return new CategoriesPageTitle(fragment, title);
	}

	/**
	 * Falls back to the default-popular label when no category sort is stored; the value is read
	 * once, in the constructor, and the field is not assigned again.
	 */
	private StringMap createSortCriteria(BaseFragment fragment) {
		AppSettings settings = SettingsLookup.resolveSettings(fragment.getActivity());
		String key = fragment.getActivity().getString(R.string.sort_order_criteria);
		String sortOrderLabel = settings.hasCategorySort() ? getSortLabel(fragment, settings.getCategorySort()) : fragment.getActivity().getString(
				R.string.stat_default_popular);

		return new StringMap(key, sortOrderLabel);
	}

	/**
	 * Returns an empty string for any SortOrder2 value other than RELEASE, AZ and POPULAR.
	 */
	public static String getSortLabel(BaseFragment fragment, final SortOrder2 sortOrder) {
		switch (sortOrder) {
		case RELEASE:
			return fragment.getActivity().getString(R.string.stat_latest);
		case AZ:
			return fragment.getActivity().getString(R.string.stat_az);
		case POPULAR:
			return fragment.getActivity().getString(R.string.stat_popular);
		default:
			return "";
		}
	}

	private static String formatCategoryId(BaseFragment fragment, String categoryName, String categoryId) {
		// Only the name is lowercased; the id is passed through as given.
		return fragment.getActivity().getString(R.string.categories_sid, categoryName.toLowerCase(), categoryId);
	}

	private CategoriesPageTitle(BaseFragment fragment, String title) {
		this.fragment = fragment;
		this.sortCriteria = createSortCriteria(fragment);
		this.sortOptionsPresenter = new DaySelectorView(fragment);
		this.title = title;
		observeSortOptions();
	}

	private static String buildCategoryTitle(BaseFragment fragment, String categoryName, String categoryId) {
		String sid = formatCategoryId(fragment, categoryName, categoryId);
		return fragment.getActivity().getString(R.string.categories_page, sid);
	}

	private void observeSortOptions() {
		sortOptionsPresenter.setReadyListener(new DaySelectorView.ReadyListener() {

			@Override
			public void onReady() {
				postSortMessage();
			}
		});
	}

	private void postSortMessage() {
		// The page title travels in the message's sortOrder slot, with the criteria map alongside
		// it.
		fragment.handle(new SortOrderMessage(title, sortCriteria));
	}

	public void setSortOptionsEnabled(boolean isVisibleToUser) {
		sortOptionsPresenter.setActive(isVisibleToUser);
	}

}
