/*
 * Asks for fine location permission and remembers a denial so that permanent refusal can be
 * detected. requestLocationPermission stores the caller's listener and asks through the fragment's
 * activity with request code 1. The host must then forward onRequestPermissionsResult here, which
 * calls the stored listener, records granted or denied in AppSettings and resets the listener to
 * the do-nothing NONE. isPermanentlyDenied combines that stored denial with the platform's
 * rationale flag.
 */
package uk.co.quarator.android.iplayerradiov2.application.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import uk.co.quarator.android.iplayerradiov2.application.AppSettings;

@SuppressWarnings({"UnusedDeclaration"})
public class LocationPermissionManager {

    // NONE stands in whenever no request is pending, so a result that arrives without a request
    // calls only empty methods.
    private PermissionResultListener pendingCallback = PermissionResultListener.NONE;
    private AppSettings settings;

    public static interface PermissionResultListener {
        void onPermissionGranted();
        void onPermissionDenied();

        PermissionResultListener NONE = new PermissionResultListener() {
            @Override
            public void onPermissionGranted() {
                //empty method
            }

            @Override
            public void onPermissionDenied() {
                //empty method
            }
        };
    }

    public LocationPermissionManager(AppSettings settings){
        this.settings = settings;
    }

    public void requestLocationPermission(Fragment fragment, PermissionResultListener callback) {
        final FragmentActivity activity = fragment.getActivity();

        // Without an activity nothing is asked, the stored callback is left unchanged, and the new
        // callback is never called.
        if (activity != null) {
            pendingCallback = callback;

            ActivityCompat.requestPermissions(
                    activity,
                    new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                    1);
        }
    }

    public boolean hasLocationPermission(Context context){
        return PackageManager.PERMISSION_GRANTED
                == ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results with any other request code belong to other requests and are ignored.
        if (requestCode == 1) {
            // An empty grant array, as from a cancelled request, counts as not granted here.
            if (allGranted(grantResults)) {
                pendingCallback.onPermissionGranted();
                settings.setLocationPermissionDenied(false);
            } else {
                pendingCallback.onPermissionDenied();
                settings.setLocationPermissionDenied(true);
            }
            // Resetting afterwards drops the reference to the caller and stops a later result from
            // reaching it again.
            pendingCallback = PermissionResultListener.NONE;
        }
    }

    public boolean isPermanentlyDenied(Fragment fragment) {
        final FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            boolean shouldShowPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION);

            //If we've previously denied location permission but not got the option to ask for rationale then we've got permanent denial.
            return settings.isLocationPermissionDenied() && ! shouldShowPermissionRationale;
        } else {
            // With no activity the rationale flag can't be read, so a denial is never reported as
            // permanent.
            return false;
        }
    }

    private boolean allGranted(int[] grantResults) {
        // Starting from length > 0 makes an empty array false, then each element is ANDed in, so
        // {GRANTED, DENIED} gives false.
        boolean allGranted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            allGranted &= grantResult == PackageManager.PERMISSION_GRANTED;
        }
        return allGranted;
    }

}
