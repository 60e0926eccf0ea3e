package uk.co.quarator.android.iplayerradiov2.ui.e.homefeed;

import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ErrorListView;

/**
 * Interface for a view that shows a generic list.
 */
public interface HomeGenericView {
    /**
     * Loading state for a view whose content is an ErrorListView.
     */
    void showLoading();

    /**
     * The list that shows the generic content and its own error state.
     */
    ErrorListView getGenericListView();
}
