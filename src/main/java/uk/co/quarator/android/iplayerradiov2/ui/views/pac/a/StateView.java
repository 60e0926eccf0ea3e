/*
 * Receives each ViewState that PlaybackStatePresenter decides should be displayed.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.pac.a;

public interface StateView {
    void render(ViewState viewState);
}
