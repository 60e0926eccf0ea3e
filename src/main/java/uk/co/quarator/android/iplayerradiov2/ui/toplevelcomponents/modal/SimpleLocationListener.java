/*
 * Abstract base that gives empty bodies to the three LocationListener callbacks other than
 * onLocationChanged. Subclasses therefore implement just that one method and get no notice when a
 * provider is disabled or its status changes.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal;

import android.location.LocationListener;
import android.os.Bundle;

/**
 * A location listener that only needs onLocationChanged; provider and status changes are ignored.
 */
public abstract class SimpleLocationListener implements LocationListener {

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
