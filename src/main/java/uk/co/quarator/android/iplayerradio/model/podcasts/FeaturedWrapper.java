/*
 * Wraps a single Featured value held in a field named featured.
 */
package uk.co.quarator.android.iplayerradio.model.podcasts;

public class FeaturedWrapper {
	private Featured featured;
	public Featured getFeatured() {
		return featured;
	}
}
