/*
 * Shows or hides a loading indicator as MainPresenter's state changes.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity;

interface LoadingView {
    void showLoading();
    void hideLoading();
}
