/*
 * Wraps the ViewGroup that forms the favourite button and stands in for it as a
 * FavouriteButtonView.
 */
package uk.co.quarator.android.iplayerradiov2.ui.controls;

import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.favourites.FavouriteButtonView;

/**
 * Holds the favourite button of a programme card.
 */
public final class FavouriteButtonController implements FavouriteButtonView {

    /**
     * The button's view, fixed at construction and stored as given.
     */
    private final ViewGroup button;

    public FavouriteButtonController(ViewGroup button) {
        this.button = button;
    }
}
