/*
 * Wraps a MediaRouter route's id string so routes can be compared and hashed by that id alone.
 * equals, hashCode and toString all use the string, and a route with a null id would fail in
 * hashCode.
 */
package uk.co.quarator.cast;

import android.support.v7.media.MediaRouter;

public class RouteId {
    private final String routeId;

    RouteId(MediaRouter.RouteInfo route) {
        routeId = route.getId();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof RouteId) {
            return ((RouteId) o).routeId.equals(this.routeId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return routeId.hashCode();
    }

    @Override
    public String toString() {
        return routeId;
    }
}
