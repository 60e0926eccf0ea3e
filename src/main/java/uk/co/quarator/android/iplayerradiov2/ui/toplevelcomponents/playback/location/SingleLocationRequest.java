/*
 * Runs one single-shot location update with a 20-second timeout and reports its outcome through
 * the callbacks that were set. start registers the listener and schedules the timeout on the
 * Handler. The first location stops both and is delivered, while the timeout delivers
 * TimeoutException2 and then removes the listener. A request rejected with
 * IllegalArgumentException posts UpdateFailedException instead. Callbacks must be set before any
 * outcome arrives, because an outcome is dropped while its callback is null.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.location;

import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;

import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.SimpleLocationListener;

public final class SingleLocationRequest {

    private final LocationManager locationManager;
    /**
     * The Handler is bound to the looper of the thread that constructs the request, so that thread
     * must have one, and timeout and failure callbacks run there.
     */
    private final Handler handler = new Handler();
    private LocationListener listener;
    private LocationCallback locationCallback;
    private ErrorCallback errorCallback;
    private final Runnable timeoutTask = new TimeoutRunnable();

    public SingleLocationRequest(LocationManager locationManager) {
        this.locationManager = locationManager;
        this.listener = new SimpleLocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Stopping first cancels the pending timeout, so a timeout error cannot follow a
                // delivered location.
                SingleLocationRequest.this.stop();
                deliverLocation(location);
            }
        };
    }

    public void setLocationCallback(LocationCallback locationCallback) {
        this.locationCallback = locationCallback;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    public void start() {
        try {
            requestUpdate();
            scheduleTimeout();
        } catch (IllegalArgumentException e) {
            // Posting the failure instead of calling it inline means the caller's code after start
            // still runs before the error arrives.
            postTimeoutNotification();
        }
    }

    private void postTimeoutNotification() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onUpdateFailure();
            }
        });
    }

    // Gives up when no location arrives within 20 seconds
    private void scheduleTimeout() {
        handler.postDelayed(timeoutTask, 20000);
    }

    private void requestUpdate() {
        // A null looper makes the platform deliver the update on the calling thread's looper.
        locationManager.requestSingleUpdate(new Criteria(), listener, null);
    }

    private void stopUpdates() {
        locationManager.removeUpdates(listener);
    }

    private void cancelTimeout() {
        handler.removeCallbacks(timeoutTask);
    }

    public void stop() {
        stopUpdates();
        cancelTimeout();
    }

    private void deliverLocation(Location location) {
        if (locationCallback != null) {
            locationCallback.onLocation(location);
        }
    }

    public final class TimeoutException2 extends Exception {
    }

    private void deliverError(Exception error) {
        if (errorCallback != null) {
            errorCallback.onError(error);
        }
    }

    private void onTimeout() {
        deliverError(new TimeoutException2());
    }

    public final class UpdateFailedException extends Exception {
    }

    private void onUpdateFailure() {
        deliverError(new UpdateFailedException());
    }

    private class TimeoutRunnable implements Runnable {
        @Override
        public void run() {
            // The error is delivered before the listener is removed.
            onTimeout();
            stopUpdates();
        }
    }
}
