/*
 * Package-private click handler that reads the card's listener field at click time, so a listener
 * set or replaced after construction is still used.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.cards;

import android.view.View;

/**
 * Passes a click on the read-more button to the card's listener, if one is set.
 */
final class ReadMoreClickListener implements View.OnClickListener {

    private final CardPanelActionsImpl card;

    ReadMoreClickListener(CardPanelActionsImpl card) {
        this.card = card;
    }

    @Override
    public void onClick(View view) {
        // While no listener is set, clicks are dropped.
        if (card.cardActionButtonsListener != null) {
            card.cardActionButtonsListener.onReadMoreClicked();
        }
    }
}
