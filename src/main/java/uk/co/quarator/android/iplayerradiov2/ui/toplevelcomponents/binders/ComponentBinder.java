/*
 * Contract for filling one list cell view from one model value.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders;

import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListScreenView;

public interface ComponentBinder<T> {
	void bind(ListScreenView view, T model);
}
