/*
 * Fetches one device location for a host fragment, tied to the lifecycle of that host's activity.
 * The create callback obtains the LocationManager and the permission checker that requestLocation
 * depends on, so requests must come after it. The destroy callback stops any outstanding requests
 * and clears both. requestLocation asks for permission if needed, then reuses the best provider's
 * last known location when it is under ten minutes old. Otherwise it starts a
 * SingleLocationRequest, which stays in pendingRequests until it reports a location or an error.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;

import uk.co.quarator.android.iplayerradiov2.application.location.LocationPermissionManager;
import uk.co.quarator.android.iplayerradiov2.application.location.LocationPermissions;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;

public final class LocationProvider {

    private final BaseFragment host;
    private LocationPermissionManager permissionChecker;

    public LocationProvider(final BaseFragment fragment) {
        this.host = fragment;

        ActivityCallbacks lifeCycle = host.getActivityCallbacks();
        lifeCycle.addCreateListener(new ActivityCallbacks.ActivityCreateListener() {
            @Override
            public void onCreate(Bundle savedState) {
                obtainLocationManager();
                permissionChecker = LocationPermissions.fromContext(fragment.getContext());
            }
        });
        lifeCycle.addActivityStopListener(new ActivityCallbacks.ActivityStopListener() {
            @Override
            public void onDestroy() {
                // Stopping each request removes its location listener and its timeout, so no
                // callback reaches a caller after teardown.
                cancelPendingRequests();
                locationManager = null;
                permissionChecker = null;
            }
        });
    }

    private void cancelPendingRequests() {
        for (SingleLocationRequest request : pendingRequests) {
            request.stop();
        }
    }


    private static final String TAG = "uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.j.a.a";

    private ArrayList<SingleLocationRequest> pendingRequests = new ArrayList<SingleLocationRequest>();
    private LocationManager locationManager;


    public void requestLocation(final LocationCallback callback, final ErrorCallback errorCallback) {
        Context context = host.getContext();
        try {
            // A SecurityException thrown on this synchronous path goes to errorCallback, but the
            // permission-granted callback runs later, outside this try.
            if (permissionChecker.hasLocationPermission(context)) {
                requestLastKnownOrUpdate(callback, errorCallback);
            } else {
                permissionChecker.requestLocationPermission(host, new LocationPermissionManager.PermissionResultListener() {
                    @Override
                    public void onPermissionGranted() {
                        requestLastKnownOrUpdate(callback, errorCallback);
                    }

                    @Override
                    public void onPermissionDenied() {
                        // A denial reports a plain Exception with no message.
                        errorCallback.onError(new Exception());
                    }
                });
            }
        } catch (SecurityException e) {
            errorCallback.onError(e);
        }
    }

    private void requestLastKnownOrUpdate(final LocationCallback callback, final ErrorCallback errorCallback) {
        // Empty Criteria with enabledOnly false let getBestProvider pick a provider even if it is
        // disabled, and a null result means no provider exists.
        String bestProvider = locationManager.getBestProvider(new Criteria(), false);
        if (bestProvider == null) {
            errorCallback.onError(new Exception());
            return;
        }
        Location location = locationManager.getLastKnownLocation(bestProvider);
        // A missing or stale last known location falls through to a live one-shot request.
        if (isFresh(location)) {
            callback.onLocation(location);
        } else {
            startSingleUpdate(callback, errorCallback);
        }
    }

    private void startSingleUpdate(final LocationCallback callback, final ErrorCallback errorCallback) {
        final SingleLocationRequest request = new SingleLocationRequest(locationManager);
        request.setLocationCallback(new LocationCallback() {
            @Override
            public void onLocation(Location location) {
                // Each outcome removes the request from pendingRequests before it notifies the
                // caller, so the list holds only unfinished requests.
                pendingRequests.remove(request);
                callback.onLocation(location);
            }
        });
        request.setErrorCallback(new ErrorCallback() {
            @Override
            public void onError(Exception e) {
                pendingRequests.remove(request);
                errorCallback.onError(e);
            }
        });
        request.start();
        // The request is added after start. An immediate start failure is posted to the handler
        // rather than delivered inline, so its removal still runs after this add.
        pendingRequests.add(request);
    }

    private boolean isFresh(Location location) {
        return location != null && isWithinLimit(location);
    }

    // A last known location older than ten minutes is not reused
    private boolean isWithinLimit(Location location) {
        return locationAgeMillis(location) < (10 * 60 * 1000);
    }

    /**
     * A fix taken 300000 ms ago is fresh (300000 < 600000), but one taken 700000 ms ago is not. A
     * fix time in the future gives a negative age and counts as fresh.
     */
    private long locationAgeMillis(Location location) {
        long currentTime = System.currentTimeMillis();
        long locationTime = location.getTime();
        return currentTime - locationTime;
    }

    private void obtainLocationManager() {
        this.locationManager = (LocationManager) host.getActivity().getSystemService(Context.LOCATION_SERVICE);
    }
}
