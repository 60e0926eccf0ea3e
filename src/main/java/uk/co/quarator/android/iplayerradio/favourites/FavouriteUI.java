/*
 * Contract for a favourite toggle control: its visibility, displayed state and request listener.
 */
package uk.co.quarator.android.iplayerradio.favourites;

public interface FavouriteUI {
    public void setVisible(boolean visible, boolean animated);
    public void setState(FavouriteButtonState state);
    public void setListener(FavouriteUIListener listener);
}
