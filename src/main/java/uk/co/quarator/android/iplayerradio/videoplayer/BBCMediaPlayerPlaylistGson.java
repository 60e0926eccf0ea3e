/*
 * Holds the data Gson turns into the playlist JSON: a title and an items array built with exactly
 * one entry carrying the given vpid and duration.
 */
package uk.co.quarator.android.iplayerradio.videoplayer;

// GSON POJO
class BBCMediaPlayerPlaylistGson {
    private Item[] items;
    private String title;

    public BBCMediaPlayerPlaylistGson(String vpid, int duration, String title) {
        final Item item = new Item(vpid, duration);
        items = new Item[]{item};
        this.title = title;
    }

    private static class Item {
        private final String vpid;
        private final int duration;

        public Item(String vpid, int duration) {
            this.vpid = vpid;
            this.duration = duration;
        }
    }
}
