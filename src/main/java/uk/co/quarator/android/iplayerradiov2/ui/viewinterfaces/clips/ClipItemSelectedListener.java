/*
 * The callback takes no argument, so the listener must already know its clip.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.clips;

/**
 * Told when a clip of a list is chosen.
 */
public interface ClipItemSelectedListener {
    void onClipItemSelected();
}
