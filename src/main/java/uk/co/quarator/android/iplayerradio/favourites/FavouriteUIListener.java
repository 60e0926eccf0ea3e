/*
 * Callbacks a favourite control fires to request a get, add, delete or fetch-all.
 */
package uk.co.quarator.android.iplayerradio.favourites;

public interface FavouriteUIListener {
    public void onGet();
    public void onAdd();
    public void onDelete();
    public void onGetAll();
}
