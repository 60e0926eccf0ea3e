/*
 * Carries the result of ComscoreClient.computeTransition(): the kind of change, the delivery state
 * to report with it, and whether a new device id was made. Instances are immutable and can be
 * created only within the package.
 */
package uk.co.quarator.echo.comscore;

import uk.co.quarator.echo.enums.DeliveryState;
import uk.co.quarator.echo.enums.StateChangeType;

/**
 * What changed between the stored user state and a new session. The state change is null when
 * nothing changed.
 */
public class StateTransition {

    private final StateChangeType stateChange;
    private final DeliveryState deliveryState;
    /**
     * True for an upgrade or a user state change.
     */
    private final boolean deviceIdReset;

    StateTransition(StateChangeType stateChange, DeliveryState deliveryState, boolean deviceIdReset) {
        this.stateChange = stateChange;
        this.deliveryState = deliveryState;
        this.deviceIdReset = deviceIdReset;
    }

    public StateChangeType getStateChange() {
        return stateChange;
    }

    public DeliveryState getDeliveryState() {
        return deliveryState;
    }

    public boolean isDeviceIdReset() {
        return deviceIdReset;
    }
}
