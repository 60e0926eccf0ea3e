/*
 * Contract for a favourites screen that takes its items as a LoadingView model and exposes an
 * ErrorListView for the list.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.favourites;

import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.LoadingView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ErrorListView;

public interface FavouritesView {

    void setFavouritesItems(LoadingView viewModel);

    ErrorListView getFavouritesListView();
}
