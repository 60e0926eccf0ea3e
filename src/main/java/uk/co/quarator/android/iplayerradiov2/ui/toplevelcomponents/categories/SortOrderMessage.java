/*
 * Immutable message pairing a page title, held as sortOrder, with a sort criteria map;
 * CategoriesPageTitle creates it and SortOrderTracker's handler consumes it.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.categories;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.util.StringMap;

public final class SortOrderMessage extends BaseMessage {
	private final String sortOrder;
	private final StringMap sortCriteria;

	SortOrderMessage(String sortOrder, StringMap sortCriteria) {
		this.sortOrder = sortOrder;
		this.sortCriteria = sortCriteria;
	}

	public String getSortOrder() {
		return sortOrder;
	}

	public StringMap getSortCriteria() {
		return sortCriteria;
	}
}
