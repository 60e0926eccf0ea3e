/*
 * Callbacks for the four kinds of audio focus change the handler tells apart.
 */
package uk.co.quarator.smpan.audio.focus;

interface FocusCallbacks {
    void onFocusGained();
    void onFocusLostPermanently();
    void onFocusLostTransiently();
    void onFocusDucked();
}
