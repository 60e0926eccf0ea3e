/*
 * Receives the location that a successful location request produced.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.location;

import android.location.Location;

public interface LocationCallback {
    void onLocation(Location location);
}
