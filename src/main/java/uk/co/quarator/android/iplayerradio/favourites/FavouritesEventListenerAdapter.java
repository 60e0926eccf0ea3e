/*
 * No-op FavouritesEventListener whose methods all do nothing, so subclasses override only the
 * events they need.
 */
package uk.co.quarator.android.iplayerradio.favourites;

public class FavouritesEventListenerAdapter implements FavouritesUIController.FavouritesEventListener{
    @Override
    public void onAddRequested(String id) {
        //Empty implementation
    }

    @Override
    public void onDeleteRequested(String id) {
        //Empty implementation
    }

    @Override
    public void onGetRequested(String id) {
        //Empty implementation
    }

    @Override
    public void onGetAllRequested() {
        //Empty implementation
    }
}
