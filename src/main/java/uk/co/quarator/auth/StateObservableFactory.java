package uk.co.quarator.auth;

import uk.co.quarator.echo.Session;
import uk.co.quarator.session.tracking.TrackingApi;

/**
 * Factory interface for constructing a {@link TrackingApi}
 */
public interface StateObservableFactory {
    /**
     * @param initialState initial state of the user
     * @return a {@link TrackingApi} that can track state changes to its user
     */
    public TrackingApi create(Session initialState);
}
