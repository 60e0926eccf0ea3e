/*
 * Binds one model of type T into a list cell, given the cell's list position for reuse and
 * activity checks.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders;

import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListPositionView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListScreenView;

public interface CellBinder<T> {
	void bind(ListScreenView cell, T model, ListPositionView position);
}
