/*
 * Contract for a list with an optional header. The list is notified when the header is shown or
 * hidden, and a listener gets the typed header view just before it appears.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list;

public interface HeaderAwareView<HEADER_VIEW_TYPE> {

    void setOnHeaderWillAppearListener(HeaderWillAppearListener<HEADER_VIEW_TYPE> listener);

    void onHeaderShown();

    void onHeaderHidden();

    public interface HeaderWillAppearListener<HEADER_VIEW_TYPE> {

        void onHeaderWillAppear(HEADER_VIEW_TYPE view);
    }
}
