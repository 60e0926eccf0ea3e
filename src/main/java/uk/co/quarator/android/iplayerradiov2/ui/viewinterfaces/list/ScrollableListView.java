/*
 * PagedListView of ListScreenView cells with a play-all header. It adds scroll-to-top, top
 * padding, centring on an index and a fixed-size hint.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list;

import uk.co.quarator.android.iplayerradiov2.ui.views.cell.PlayAllHeaderView;

public interface ScrollableListView extends PagedListView<ListScreenView>, PlayAllHeaderView {

    void scrollToTop();

    void setListViewTopPadding(int paddingTop);

    void setCurrentViewAtCenter(int viewIndexToFocus);

    void setHasFixedSize(boolean b);

    void setScrollListener(ScrollListener scrollListener);

    /**
     * Unlike PagedListView.ViewScrollListener, this listener receives a total scroll amount as an
     * int.
     */
    public interface ScrollListener {
        void onScrolled(int totalScrollAmount);

    }
}
