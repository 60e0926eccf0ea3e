/*
 * Contract for a list of cells of type T that loads in steps. Counts are pushed in, and insertions
 * and removals are reported as counts. A bind listener fills each cell with its ListPositionView.
 * Loading-more, end and clear states complete it, and scrolling goes to a listener.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list;

public interface PagedListView<T> {
    void showLoadingMore();
    void setCurrentCount(int itemCount);
    void setOnBindViewListener(BindViewListener<T> bindViewListener);
    void setTotalCount(int count);
    void hideLoadingMore();
    void onItemsInserted(int count);
    void onItemsRemoved(int count);
    void setOnViewScrollListener(ViewScrollListener viewScrollListener);
    void clear();
    void showEnd();

    public interface BindViewListener<T> {
        /**
         * Called for each cell with the view and its slot, so a binder can check isReused or
         * isActive before filling it.
         */
        void onBindView(T view, ListPositionView position);
    }

    public interface ViewScrollListener {
        void onScrolled();
    }
}
