/*
 * Declares setters for the play-all and sort header state. They are the same flag, listener and
 * sort setters that PlayAllAdapter has under the same names.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.cell;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.SortableListView;
import uk.co.quarator.android.iplayerradiov2.ui.views.cell.SortOptions.SortOption;

public interface PlayAllHeaderView {
    void setHasPlayAll(boolean has);
    void setHasPlayAllAndSortBar(boolean has);
    void setHasSortOptions(boolean has);
    void setSettingsClickListener(SortableListView.SettingsClickListener listener);
    void setPlayAllClickListener(SortableListView.PlayAllClickListener listener);
    void setSortOptions(final List<SortOption> sortOptions);
    void setSelectedSortIndex(final int index);
}
