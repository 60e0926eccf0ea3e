/*
 * Holds one favourite entry as Gson fills it from the favourites JSON, with each field named after
 * its JSON key; RawFavouritesUtil copies these fields into a Favourite.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.favourites;

public final class RawFavourites$Entry {
    public int available_episodes;
    public String image_url;
    public String toplevel_container_title;
    public String toplevel_container_synopsis;
    public String toplevel_container_id;

    final RawFavourites outer;

    public RawFavourites$Entry(RawFavourites favourites) {
        this.outer = favourites;
    }
}
