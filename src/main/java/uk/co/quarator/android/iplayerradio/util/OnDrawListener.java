/*
 * Callback interface with one method, onDraw, that returns a boolean.
 */
package uk.co.quarator.android.iplayerradio.util;

public interface OnDrawListener {
    public boolean onDraw();
}
