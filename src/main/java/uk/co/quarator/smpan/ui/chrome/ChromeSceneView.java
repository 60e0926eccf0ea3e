/*
 * Two commands that show or hide the view of the controls overlay.
 */
package uk.co.quarator.smpan.ui.chrome;

/**
 * The view of the controls overlay.
 */
public interface ChromeSceneView {
    void show();

    void hide();
}
