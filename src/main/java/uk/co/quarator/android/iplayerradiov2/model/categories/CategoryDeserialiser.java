/*
 * Holds one category with its id, key, title and a list of strings, plus nested narrower
 * categories of the same type, which form a tree.
 */
package uk.co.quarator.android.iplayerradiov2.model.categories;

import java.util.ArrayList;

public final class CategoryDeserialiser {
	private String id;
	private String type;
	private String key;
	private String title;
	private ArrayList<String> ionCategories;
	private ArrayList<CategoryDeserialiser> narrower;

	public String getId() {
		return this.id;
	}
	
	public CategoryType getType() {
		// Only the exact value "genre" maps to GENRE; any other type string gives FORMAT.
		if (this.type.equals("genre")) return CategoryType.GENRE;
		return CategoryType.FORMAT;
	}
	
	public String getKey() {
		return this.key;
	}
	
	public String getTitle() {
		return this.title;
	}
	
	public ArrayList<String> getIonCategories() {
		return this.ionCategories;
	}
	
	public ArrayList<CategoryDeserialiser> getNarrower() {
		return this.narrower;
	}
	
}
