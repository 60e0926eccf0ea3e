/*
 * Pairs a route id with the Cast device found for it, with equality and hashing based only on the
 * device.
 */
package uk.co.quarator.cast;

import com.google.android.gms.cast.CastDevice;

class CastDeviceEntry {

    private final RouteId route;
    private final CastDevice device;

    public CastDeviceEntry(RouteId route, CastDevice device) {
        this.route = route;
        this.device = device;
    }

    /**
     * Two entries are equal when they hold the same device object or devices with equal ids; the
     * route is ignored.
     */
    @Override
    public boolean equals(Object o) {
        CastDevice o1Device = ((CastDeviceEntry) o).device;
        return o1Device == device || o1Device.getDeviceId().equals(device.getDeviceId());
    }

    /**
     * Hashes the device id, using 0 when there is no device or no id, which matches id-based
     * equality.
     */
    @Override
    public int hashCode() {
        return device == null || device.getDeviceId() == null ? 0 : device.getDeviceId().hashCode();
    }
}
