/*
 * Shape of the playlist object that Gson turns into JSON for the media player: a title and an
 * array holding exactly one item with a vpid and a duration.
 */
package uk.co.quarator.android.iplayerradiov2.playback;

class BBCMediaPlayerPlaylistGson {

	public BBCMediaPlayerPlaylistGson(String vpid, int duration, String title) {
		items = new Item[] { new Item(vpid, duration) };
		this.title = title;
	}

	@SuppressWarnings("unused")
	private Item[] items;

	@SuppressWarnings("unused")
	private String title;

	private static class Item {

		public Item(String vpid, int duration) {
			this.vpid = vpid;
			this.duration = duration;
		}

		@SuppressWarnings("unused")
		private final String vpid;

		@SuppressWarnings("unused")
		private final int duration;
	}
}
