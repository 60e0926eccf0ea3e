/*
 * Combines a scrollable list with the failed-to-load view, and switches among content, error and
 * loading states.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list;

import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;

public interface ErrorListView extends ScrollableListView , FailedToLoadView {
    void showContent();
    void showError();
    void showLoading();
}
