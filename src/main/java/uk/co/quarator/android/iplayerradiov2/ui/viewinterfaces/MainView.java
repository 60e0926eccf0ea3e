/*
 * Top-level screen contract that switches between content and error states. It also hands out its
 * sub-views: the bottom bar, the bottom-bar drawer, the expanded actions, the navigation bar and
 * the top bar.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces;

import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac.PacExpandedActions;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac.PacView;

public interface MainView {
    void showContent();

    void showError();

    PlayerControlsView getBottomBar();

    PacView getBottomBarDrawer();

    PacExpandedActions getExpandedPac();

    NavigationBarView getNavigationBar();

    TopBarView getTopBar();
}
