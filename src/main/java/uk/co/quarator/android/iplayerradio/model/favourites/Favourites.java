/*
 * Wraps a list of Favourite entries. getEntries returns the stored list itself, or null if none
 * was set.
 */
package uk.co.quarator.android.iplayerradio.model.favourites;

import java.util.List;

public class Favourites {

	private List<Favourite> entries;
	
	public List<Favourite> getEntries() {
		return entries;
	}
}
