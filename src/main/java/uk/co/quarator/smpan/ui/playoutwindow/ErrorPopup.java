/*
 * show takes the error's details and one callback for each button, and hide takes the popup away.
 */
package uk.co.quarator.smpan.ui.playoutwindow;

import uk.co.quarator.smpan.player.error.ErrorDetails;
import uk.co.quarator.smpan.ui.ActionListener;

/**
 * Tells the user of an error, with a button to dismiss it and one to retry.
 */
public interface ErrorPopup {
    void show(ErrorDetails errorDetails, ActionListener onButtonClick, ActionListener onRetryClick);

    void hide();
}
