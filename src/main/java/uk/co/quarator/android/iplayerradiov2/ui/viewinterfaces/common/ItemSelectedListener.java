/*
 * Generic callback that reports a selected list item, passing its id object and position.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common;

public interface ItemSelectedListener<T> {
    void onItemSelected(T idObject, int position);
}
