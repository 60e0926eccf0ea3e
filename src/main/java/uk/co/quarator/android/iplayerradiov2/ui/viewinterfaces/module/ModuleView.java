/*
 * Contract for a titled content module that can be shown or hidden, reports see-all taps, and
 * exposes its ScrollableListView for the items.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.module;

import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.TapListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ScrollableListView;

public interface ModuleView {
    void showModule();

    void hideModule();

    void setModuleTitle(String title);

    void setSeeAllClickListener(TapListener myListener);

    ScrollableListView getRecyclerView();
}
