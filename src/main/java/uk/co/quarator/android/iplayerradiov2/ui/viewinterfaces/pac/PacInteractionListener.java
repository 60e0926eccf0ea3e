/*
 * Callbacks from the player bar and its drawer, one per gesture, and none carries arguments.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac;

/**
 * Told how the user handles the player bar and its drawer.
 */
public interface PacInteractionListener {

    /**
     * The bar was tapped while the drawer was closed.
     */
    void onBarClicked();

    /**
     * The chevron was tapped while the drawer was closed.
     */
    void onChevronClicked();

    /**
     * This is reported on a touch of the chevron, as distinct from onChevronClicked.
     */
    void onChevronTouched();

    /**
     * The drawer was dragged and let go, not from the chevron.
     */
    void onDrawerDragged();

    /**
     * The drawer was let go while moving down.
     */
    void onReleasedMovingDown();

    /**
     * Sent when handling of the volume control ends.
     */
    void onVolumeInteractionEnded();
}
