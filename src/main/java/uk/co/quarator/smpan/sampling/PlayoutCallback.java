/*
 * Callback with one method that takes no arguments, registered on a PlayoutController.
 */
package uk.co.quarator.smpan.sampling;

public interface PlayoutCallback {
    void onEvent();
}
