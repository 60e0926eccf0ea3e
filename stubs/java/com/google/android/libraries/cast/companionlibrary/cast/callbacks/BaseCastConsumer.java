package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for the cast companion library's BaseCastConsumer: what the cast manager tells about
 * devices and the cast session.
 */
public interface BaseCastConsumer {
    void onConnected();

    void onConnectionSuspended(int cause);

    void onConnectivityRecovered();

    void onCastDeviceDetected(MediaRouter.RouteInfo info);

    void onDisconnected();

    void onCastAvailabilityChanged(boolean castPresent);

    void onFailed(int resourceId, int statusCode);

    void onConnectionFailed(ConnectionResult result);

    void onDeviceSelected(CastDevice device);

    void onReconnectionStatusChanged(int status);

    void onUiVisibilityChanged(boolean visible);
}
