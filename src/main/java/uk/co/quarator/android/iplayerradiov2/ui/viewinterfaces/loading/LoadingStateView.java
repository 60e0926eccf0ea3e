/*
 * Three-state view contract: loading, content or error, with one call each.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.loading;

public interface LoadingStateView {
    void showLoading();
    void showContent();
    void showError();
}
