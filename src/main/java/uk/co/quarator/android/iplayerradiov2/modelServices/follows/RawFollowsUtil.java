/*
 * Converts a parsed RawFollows page into a Page of Follow models: each result becomes one Follow
 * built from its titles, synopsis, pid, network short title, episode count and summary image URL
 * resolved at the requested resolution.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.follows;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.RecipeUrlResolver;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.favourites.Follow;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;

public final class RawFollowsUtil {
	public static final String IMAGE_SUMMARY_KEY = "image_summary";

	public static Page<Follow> createFollowsPage(RawFollows rawFollows, String imageResolution) {
		Page<Follow> followsList = new Page<Follow>();
		
		if (hasEntries(rawFollows)) {
			for (final RawFollows.Result result : rawFollows.results) {
				followsList.add(createFollows(result, imageResolution));
			}
		}
		// The total comes from the feed, not from the number of results added, so it reflects
		// every follow the feed counts and not just this page's entries.
		followsList.setTotalCount(rawFollows.total);
		return followsList;
	}
	
	private static Follow createFollows(RawFollows.Result result, String imageResolution) {
		int numberOfAvailableEpisodes = result.data.total_available_episodes;
		String url = new RecipeUrlResolver(getImageTemplateUrl(result.data.images)).resolve(imageResolution);
		String title = result.data.titles.display_title;
		String description = result.data.short_synopsis;
		TlecId tlecId = new TlecId(result.data.pid);
		String channel = result.data.network_summary.titles.short_title;
		return new Follow(numberOfAvailableEpisodes, url, title, description, tlecId, channel);
	}

	/**
	 * Returns the template URL of the first image whose type is image_summary, or null when none
	 * matches; that null is handed to RecipeUrlResolver as it is.
	 */
	private static String getImageTemplateUrl(final List<RawFollows.Result.Data.Image> imageList) {
		for (RawFollows.Result.Data.Image image : imageList) {
			if (image.type.equals(IMAGE_SUMMARY_KEY))
				return image.template_url;
		}
		return null;
	}

	private static boolean hasEntries(RawFollows rawFollows) {
		return rawFollows != null && !rawFollows.results.isEmpty();
	}
}
