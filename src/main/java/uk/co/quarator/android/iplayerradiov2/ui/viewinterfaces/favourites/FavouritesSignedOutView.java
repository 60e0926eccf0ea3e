/*
 * Show and hide toggle the whole view; both buttons report through one FavouritesActionListener
 * from FavouritesActions.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.favourites;

/**
 * Shown in place of the favourites while signed out, with sign in and register buttons.
 */
public interface FavouritesSignedOutView {

    void show();

    void hide();

    /**
     * Sign in is reported as edit, register as done.
     */
    void setBBCIdCTAListener(FavouritesActions.FavouritesActionListener ctaListener);
}
