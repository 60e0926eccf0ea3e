package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list;

/**
 * The slot a bound item sits in: its position, whether it was reused and whether it is still active.
 */
public interface ListPositionView {
    int getPosition();

    boolean isReused();

    boolean isActive();
}
