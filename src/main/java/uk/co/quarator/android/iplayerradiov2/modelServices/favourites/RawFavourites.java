/*
 * Paging counts and the entries list, as Gson parses them from the favourites JSON.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.favourites;

import java.util.List;

public final class RawFavourites {
	public int total;
	public int page;
	public int limit;
	public List<RawFavourites$Entry> entries;
}
