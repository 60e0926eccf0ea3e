/*
 * Holds its signed-out view and reads the view's ctaListener field on every tap, so a listener set
 * later still receives the tap as onEditClicked.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.favourites;

import android.view.View;

/**
 * Sign in button of the signed-out favourites view; the tap is passed on if a listener is set.
 */
final class SignInClickListener implements View.OnClickListener {

    private final FavouritesSignedOutViewImpl view;

    SignInClickListener(FavouritesSignedOutViewImpl view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.ctaListener != null) {
            view.ctaListener.onEditClicked();
        }
    }
}
