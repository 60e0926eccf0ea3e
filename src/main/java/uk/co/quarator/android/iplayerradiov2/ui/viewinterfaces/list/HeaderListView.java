/*
 * Joins ErrorListView with HeaderAwareView for one header view type and adds no methods.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list;

public interface HeaderListView<HEADER_VIEW_TYPE> extends ErrorListView, HeaderAwareView<HEADER_VIEW_TYPE> {
}
