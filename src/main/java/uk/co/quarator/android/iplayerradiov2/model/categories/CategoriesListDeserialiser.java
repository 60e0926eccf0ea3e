/*
 * Holds a list of category entries and offers indexed access and a count, both read straight from
 * that list.
 */
package uk.co.quarator.android.iplayerradiov2.model.categories;

import java.util.List;

public final class CategoriesListDeserialiser {
	private List<CategoryDeserialiser> categories;

	public List<CategoryDeserialiser> getCategories() {
		return this.categories;
	}

	public CategoryDeserialiser getAt( int pos ) {
		return this.getCategories().get(pos);
	}

	public int getCount() {
		return this.getCategories().size();
	}
}
