/*
 * Operations that FullScreenPlayout and the mode behaviours call on the full-screen screen: close
 * it, and lock its orientation.
 */
package uk.co.quarator.smpan.ui.fullscreen;

public interface FullScreenView {

    void finish();

    void lockOrientation();

}
