/*
 * An overlay that tells each listener added through addListener when it shows and when it hides.
 */
package uk.co.quarator.smpan.ui.chrome;

/**
 * The player's controls overlay, whose listeners hear when it is shown or hidden.
 */
public interface ChromeScene {
    void addListener(Listener listener);

    interface Listener {
        void onShow();

        void onHide();
    }
}
