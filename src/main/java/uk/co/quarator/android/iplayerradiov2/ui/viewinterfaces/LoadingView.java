/*
 * Two-call view contract that shows or hides a loading display.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces;

public interface LoadingView {

    public void show();
    public void hide();
}
