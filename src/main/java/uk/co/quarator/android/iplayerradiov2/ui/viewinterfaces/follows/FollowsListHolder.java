/*
 * Contract for a holder of the follows list that takes items as a LoadingView model and exposes
 * its ErrorListView.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.follows;

import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.LoadingView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ErrorListView;

public interface FollowsListHolder {
    ErrorListView getFollowsListView();

    void setFollowsItems(LoadingView viewModel);
}
