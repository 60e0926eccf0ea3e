/*
 * Two no-argument callbacks; a card reports only which button was clicked.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.cards;

/**
 * Told when one of a card's action buttons is clicked.
 */
public interface CardActionListener {

    void onReadMoreClicked();

    void onShareClicked();
}
