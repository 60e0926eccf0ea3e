/*
 * Adds no members, so search results use the ErrorListView contract unchanged.
 */
package uk.co.quarator.android.iplayerradiov2.ui.e.search;

import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ErrorListView;

public interface SearchResultsView extends ErrorListView {

}
