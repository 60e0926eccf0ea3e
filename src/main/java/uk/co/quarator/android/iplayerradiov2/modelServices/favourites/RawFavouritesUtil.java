/*
 * Converts parsed RawFavourites into the app's Favourite list, with one Favourite per entry, kept
 * in entry order. A null input, a null entries list or an empty one each give a new empty list
 * rather than null.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.favourites;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.favourites.Favourite;

public final class RawFavouritesUtil {
	public static List<Favourite> createFavouriteList(RawFavourites rawFavourites) {
		List<Favourite> favourites = new ArrayList<Favourite>();
		if(hasEntries(rawFavourites)) {
			for(RawFavourites$Entry rawFavourite : rawFavourites.entries) {
				favourites.add(createFavourite(rawFavourite));
			}
		}
		
		return favourites;
	}
	
	/**
	 * The JSON fields map onto the Favourite constructor in this order: episode count, image URL,
	 * title, synopsis as description, and container id.
	 */
	private static Favourite createFavourite(RawFavourites$Entry rawFavourite) {
		int episodes = rawFavourite.available_episodes;
		String imageUrl = rawFavourite.image_url;
		String title = rawFavourite.toplevel_container_title;
		String description = rawFavourite.toplevel_container_synopsis;
		String tlecId = rawFavourite.toplevel_container_id;
		
		return new Favourite(episodes, imageUrl, title, description, tlecId);
	}

	private static boolean hasEntries(RawFavourites rawFavourites) {
		return rawFavourites != null && rawFavourites.entries != null && !rawFavourites.entries.isEmpty();
	}
}
