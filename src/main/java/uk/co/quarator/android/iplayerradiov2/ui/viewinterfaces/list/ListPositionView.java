package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list;

/**
 * Where a bound item sits in its list, for deciding start and end styling.
 */
public interface ListPositionView {
    int getPosition();

    boolean isAtStart();

    boolean isActive();
}
