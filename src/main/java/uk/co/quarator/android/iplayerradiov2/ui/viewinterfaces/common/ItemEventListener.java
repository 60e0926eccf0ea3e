/*
 * Generic callback that reports an event on a list item, passing the item's id object and
 * position.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common;

public interface ItemEventListener<T> {
    void onItemEvent(T idObject, int position);
}
