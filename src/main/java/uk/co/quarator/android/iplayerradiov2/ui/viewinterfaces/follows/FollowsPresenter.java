/*
 * Start and stop hooks for a follows presenter.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.follows;

public interface FollowsPresenter {
    void onFollowsStop();

    void onFollowsStart();
}
