/*
 * Groups the listener that receives edit and done taps for favourites.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.favourites;

public interface FavouritesActions {
    interface FavouritesActionListener {
        void onEditClicked();

        void onDoneClicked();
    }
}
