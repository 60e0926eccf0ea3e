/*
 * Indexed, searchable list of categories, each able to hold child categories.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.categories;

public interface Categories {

	final static int NOT_FOUND = -1;
	
	public int findIndex(String categoryId);

	public int getCount();

	public Category getCategory(int i);

}
