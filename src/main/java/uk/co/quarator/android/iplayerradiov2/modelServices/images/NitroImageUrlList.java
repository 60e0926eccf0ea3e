/*
 * Holds the Gson-parsed Nitro image list reply, nested as nitro, results and items, where each
 * item pairs a programme pid with an image template URL.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.images;

public final class NitroImageUrlList {
	public Nitro nitro;

	/**
	 * True only when nitro, results and items are all present and items has at least one entry.
	 */
	public boolean hasImages() {
		boolean hasImages = false;
		if (nitro != null && nitro.results != null) {
			hasImages = nitro.results.items != null && nitro.results.items.length > 0;
		}
		return hasImages;
	}

	
	public static class Nitro {
		public Results results;
	}
	
	public static class Results {
		public Item[] items;
	}

	public static class Item {
		public String pid;
		public String template_url;
	}
}
