/*
 * Contract a card presenter uses to wire up its action row.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.cards;

import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.favourites.FavouriteButtonView;

/**
 * A card's action row: favourite button, share and read more.
 */
public interface CardPanelActions {

    void setCardActionListener(CardActionListener cardActionListener);

    void revealReadMore();

    /**
     * Exposes the favourite button so it can be driven through its own view interface.
     */
    FavouriteButtonView getFavouriteButtonView();
}
