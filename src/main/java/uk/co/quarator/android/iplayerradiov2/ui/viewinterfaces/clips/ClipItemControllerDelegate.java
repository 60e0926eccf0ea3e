/*
 * A list hands each clip view, with its index, to code that knows the clips.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.clips;

/**
 * Fills in the clip view shown at a position of a list.
 */
public interface ClipItemControllerDelegate {
    void bindItemView(ClipView itemView, int position);
}
