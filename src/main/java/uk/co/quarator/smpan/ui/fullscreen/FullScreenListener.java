/*
 * Callbacks that FullScreenController fires when full-screen playout is entered or exited.
 */
package uk.co.quarator.smpan.ui.fullscreen;

public interface FullScreenListener {

    void onEnter();

    void onExit();
}
