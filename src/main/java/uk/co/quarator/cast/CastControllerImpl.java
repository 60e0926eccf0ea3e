/*
 * Adapts the Cast companion library's video manager into the app's own CastController API. The
 * constructor turns a CastConfig into manager settings and feature flags, then registers this
 * object as a VideoCastConsumer so the manager's callbacks reach it. Those callbacks fan out to
 * typed listener lists for connection, playback state, metadata, volume, completion, failure and
 * availability. Commands such as castMedia, play, pause, seek and volume go straight to the
 * manager, and its connection exceptions are rewrapped as CastException2. Discovered routes are
 * cached by RouteId and dropped when Cast availability goes away.
 */
package uk.co.quarator.cast;

import android.content.Context;
import android.content.Intent;
import android.support.v7.media.MediaRouter;
import android.util.Log;
import android.view.View;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.TextTrackStyle;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.libraries.cast.companionlibrary.BBCCastStatsCallback;
import com.google.android.libraries.cast.companionlibrary.BBCStatsEnabledVideoCastControllerActivity;
import com.google.android.libraries.cast.companionlibrary.BBCStatsEnabledVideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.android.libraries.cast.companionlibrary.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

import uk.co.quarator.Duration;

public class CastControllerImpl implements CastController, VideoCastConsumer {

    private static final String logTag = "k";

    /**
     * Both maps are keyed by the same RouteId, filled together in onCastDeviceDetected and cleared
     * together in onCastAvailabilityChanged.
     */
    private final Map<RouteId, Object> deviceEntries = new HashMap<>();
    private final Map<RouteId, MediaRouter.RouteInfo> routes = new HashMap<>();

    private final CastBackend config = new CastBackendFactory().createBackend();
    private final BBCStatsEnabledVideoCastManager castManager;

    /**
     * Copy-on-write lists let a listener add or remove listeners while a dispatch loop is running,
     * because each loop iterates over a snapshot.
     */
    private List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private List<StateListener> playbackListeners = new CopyOnWriteArrayList<>();
    private List<MetadataListener> metadataListeners = new CopyOnWriteArrayList<>();
    private List<ProgressListener> volumeListeners = new CopyOnWriteArrayList<>();
    private List<PlaybackCompletedListener> completionListeners = new CopyOnWriteArrayList<>();
    private List<PlaybackFailedListener> failureListeners = new CopyOnWriteArrayList<>();
    private List<ValueListener> availabilityListeners = new CopyOnWriteArrayList<>();

    /**
     * Private so that instances come only from create; building one initializes the shared manager
     * and subscribes to its callbacks.
     */
    private CastControllerImpl(final Context context, CastConfig castConfig) {

        // A null stats callback or activity class in the config falls back to the library's no-op
        // callback and default controller activity.
        BBCCastStatsCallback statsCallback = castConfig.getStatsCallback() != null ? castConfig.getStatsCallback() : BBCCastStatsCallback.NULL;
        Class controllerActivity = castConfig.getActivityClass() != null ? castConfig.getActivityClass() : BBCStatsEnabledVideoCastControllerActivity.class;

        castManager = BBCStatsEnabledVideoCastManager.initialize(context,
                castConfig.getCastAppId(),
                controllerActivity,
                "urn:x-cast:uk.co.quarator.cast",
                statsCallback,
                castConfig.isDrmEnabled());
        castManager.setNextPreviousVisibilityPolicy(1);
        castManager.setCastControllerImmersive(false);

        // Flags are ORed into one mask and passed to enableFeatures once, so each enabled option
        // adds its bit independently.
        int features = 0;
        if (castConfig.isTrackingEnabled()) {
            // enforceCallingOrSelfPermission throws a SecurityException when the permission is
            // missing, so enabling tracking without both manifest entries fails construction here.
            context.enforceCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE,
                    "In order to enable wifiReconnectService, you must include the ACCESS_NETWORK_STATE permission in your manifest");
            context.enforceCallingOrSelfPermission(android.Manifest.permission.ACCESS_WIFI_STATE,
                    "In order to enable wifiReconnectService, you must include the ACCESS_WIFI_STATE permission in your manifest");
            // wifi reconnect feature flag
            features |= 8;
        }

        if(castConfig.isAutoPlay()) {
            features = features | 2 | 4;
        }

        if(castConfig.isLiveStream()) {
            features |= 1;
        }

        castManager.enableFeatures(features);
        // Whether the receiver stops on disconnect follows the debug flag of the config.
        castManager.setStopOnDisconnect(castConfig.isDebug());
        // Registered last, after all settings are applied, so callbacks only start once the
        // manager is fully configured.
        castManager.addVideoCastConsumer(this);
    }

    public static CastController create(final Context context, CastConfig castConfig) {
        return new CastControllerImpl(context, castConfig);
    }

    /**
     * The button is registered both for base cast callbacks and as a media-route button;
     * removeCastButton undoes only the first registration.
     */
    @Override
    public void setCastButton(BBCCastButton button) {
        castManager.addBaseCastConsumer(button);
        castManager.addMediaRouterButton(button);
    }

    @Override
    public void removeCastButton(BBCCastButton button) {
        castManager.removeBaseCastConsumer(button);
    }

    /**
     * Increments the manager's UI counter; disconnect below decrements the same counter, so calls
     * should be paired.
     */
    @Override
    public void init() {
        castManager.incrementUiCounter();
    }

    /**
     * Only lowers the UI counter and does not end the session; stop is the method that disconnects
     * the manager.
     */
    @Override
    public void disconnect() {
        castManager.decrementUiCounter();
    }

    @Override
    public void onApplicationConnected(ApplicationMetadata applicationMetadata, String s, boolean b) {
        for (ConnectionListener listener : connectionListeners) {
            listener.onConnected();
        }
    }

    @Override
    public void onApplicationDisconnected(int i) {

    }

    @Override
    public void onApplicationConnectionFailed(int i) {
        Log.d(logTag, "onAppConnectionFailed " + i);

    }

    @Override
    public void onApplicationStopFailed(int i) {
        Log.d(logTag, "onAppStopFailed " + i);

    }

    @Override
    public void onApplicationStatusChanged(String status) {
        Log.d(logTag, "onAppStatusChanged " + status);
    }

    /**
     * Forwards the volume value and the boolean flag unchanged to every volume listener.
     */
    @Override
    public void onVolumeChanged(double value, boolean b) {
        for (ProgressListener listener : volumeListeners) {
            listener.onProgress(value, b);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onDeviceSelected(CastDevice castDevice) {

    }

    @Override
    public void onReconnectionStatusChanged(int i) {

    }

    @Override
    public void onMediaQueueOperationResult(int operationId, int status) {

    }

    /**
     * Reads the current media info from the manager; a connection or JSON failure is only printed,
     * and no metadata listener is told.
     */
    @Override
    public void onRemoteMediaPlayerMetadataUpdated() {

        try {
            MediaInfo mediaInfo = castManager.getRemoteMediaInformation();
            if (mediaInfo != null) {
                notifyMetadataUpdated(mediaInfo);
            } else {
                notifyMetadataEmpty();
            }
        } catch (TransientNetworkDisconnectionException | NoConnectionException | JSONException e) {
            e.printStackTrace();
        }
    }

    private void notifyMetadataEmpty() {
        for (MetadataListener listener : metadataListeners) {
            listener.onMetaDataUpdatedEmpty();
        }
    }

    /**
     * Maps the media info once and hands the same metadata object to every listener; if mapping
     * throws, no listener is called.
     */
    private void notifyMetadataUpdated(MediaInfo mediaInfo) throws JSONException {
        BBCCastMetadata metadata = CastMetadataMapper.toMetadata(mediaInfo);
        for (MetadataListener listener : metadataListeners) {
            listener.onMetaDataUpdated(metadata);
        }
    }

    @Override
    public void onRemoteMediaPreloadStatusUpdated(MediaQueueItem mediaQueueItem) {

    }

    /**
     * Translates the receiver's player state into listener calls; any state not in the four cases
     * below produces no notification.
     */
    @Override
    public void onRemoteMediaPlayerStatusUpdated() {
        MediaStatus mediaStatus = castManager.getMediaStatus();
        switch (mediaStatus.getPlayerState()) {
            case MediaStatus.PLAYER_STATE_IDLE:
                notifyIdle();
                // An idle player always gets onIdle first; completion is reported in addition only
                // when the idle reason is finished, not for errors or interruptions.
                if (isFinished()) {
                    notifyPlaybackCompleted();
                }
                break;
            case MediaStatus.PLAYER_STATE_BUFFERING:
                notifyBuffering();
                break;
            case MediaStatus.PLAYER_STATE_PLAYING:
                notifyPlaying();
                break;
            case MediaStatus.PLAYER_STATE_PAUSED:
                notifyPaused();
                break;
        }
    }

    private boolean isFinished() {
        return castManager.getIdleReason() == MediaStatus.IDLE_REASON_FINISHED;
    }

    private void notifyPlaybackCompleted() {
        for (PlaybackCompletedListener listener : completionListeners) {
            listener.onPlaybackCompleted();
        }
    }

    private void notifyBuffering() {
        for (StateListener listener : playbackListeners) {
            listener.onBuffering();
        }
    }

    private void notifyPaused() {
        for (StateListener listener : playbackListeners) {
            listener.onPaused();
        }
    }

    private void notifyPlaying() {
        for (StateListener listener : playbackListeners) {
            listener.onPlaying();
        }
    }

    private void notifyIdle() {
        for (StateListener listener : playbackListeners) {
            listener.onIdle();
        }
    }

    @Override
    public void onUiVisibilityChanged(boolean b) {

    }

    @Override
    public void onDataMessageSendFailed(int errorId) {
        Log.d(logTag, "onDataMessageSendFailed " + errorId);
    }

    @Override
    public void onDataMessageReceived(String message) {
        Log.d(logTag, "onDataMessageReceived " + message);
    }

    @Override
    public void onUpcomingStopClicked(View view, MediaQueueItem mediaQueueItem) {

    }

    @Override
    public void onUpcomingPlayClicked(View view, MediaQueueItem mediaQueueItem) {

    }

    @Override
    public void onTextTrackStyleChanged(TextTrackStyle textStyle) {
        Log.d(logTag, "onTextTrackStyleChanged " + textStyle);
    }

    @Override
    public void onTextTrackEnabledChanged(boolean isEnabled) {
        Log.d(logTag, "onTextTrackEnabledChanged " + isEnabled);
    }

    @Override
    public void onTextTrackLocaleChanged(Locale locale) {
        Log.d(logTag, "onTextTrackLocaleChanged " + locale);
    }

    @Override
    public void onMediaLoadResult(int statusCode) {
        Log.d(logTag, "onMediaLoadResult " + statusCode);
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onMediaQueueUpdated(List<MediaQueueItem> queueItems, MediaQueueItem item, int repeatMode, boolean shuffle) {
        Log.d(logTag, "onMediaQueueUpdated ");
    }

    @Override
    public void onDisconnected() {
        for (ConnectionListener listener : connectionListeners) {
            listener.onDisconnected();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Derives a RouteId from the route and stores both the route and a device entry built from the
     * route's extras bundle; a repeated route overwrites the earlier entry under an equal key.
     */
    @Override
    public void onCastDeviceDetected(MediaRouter.RouteInfo routeInfo) {
        RouteId routeId = new RouteId(routeInfo);
        routes.put(routeId, routeInfo);
        CastDeviceEntry entry = new CastDeviceEntry(routeId, CastDevice.getFromBundle(routeInfo.getExtras()));
        deviceEntries.put(routeId, entry);
    }

    @Override
    public void onCastAvailabilityChanged(boolean castPresent) {
        // Losing availability empties both caches before listeners are told, so listeners never
        // observe stale routes when notified of false.
        if (!castPresent) {
            routes.clear();
            deviceEntries.clear();
        }

        for (ValueListener listener : availabilityListeners) {
            listener.onValueChanged(castPresent);
        }
    }

    @Override
    public void onConnectivityRecovered() {

    }

    /**
     * Failure listeners fire only when the manager's idle reason is an error; other failed
     * operations are ignored here.
     */
    @Override
    public void onFailed(int resourceId, int statusCode) {
        if (castManager.getIdleReason() == MediaStatus.IDLE_REASON_ERROR) {
            for (PlaybackFailedListener listener : failureListeners) {
                listener.onPlaybackFailed();
            }
        }
    }

    /**
     * Passes launch as false, so no controller activity is started and only the load step runs;
     * returns whether a load was actually issued.
     */
    @Override
    public boolean castMedia(Context context, BBCCastMetadata bbcCastMetadata, Duration duration) throws CastException2 {
        return launchAndLoad(context, bbcCastMetadata, false, duration);
    }

    /**
     * With launch set, the media info is bundled into an Intent for the manager's target activity
     * before loading.
     */
    private boolean launchAndLoad(Context context,final BBCCastMetadata metadata, final boolean launch, Duration position) throws CastException2 {
        if (launch) {
            Intent intent = new Intent(context, castManager.getTargetActivity());
            intent.putExtra("media", Utils.mediaInfoToBundle(CastMetadataMapper.toMediaInfo(metadata)));
            context.startActivity(intent);
        }

        try {
            // Loading is skipped when the receiver is already playing the same content: for
            // example, if the receiver shows content id X and the metadata's media id is X,
            // nothing is sent and false is returned.
            if (!isAlreadyLoaded(metadata)) {
                // Autoplay is on, and the start position is converted to int milliseconds for the
                // manager.
                castManager.loadMedia(CastMetadataMapper.toMediaInfo(metadata), true, (int) position.getMillis());
                return true;
            }
        } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
            throw new CastException2(e);
        }
        return false;
    }

    /**
     * Both getters convert the manager's millisecond values into Duration and turn connection
     * failures into CastException2 so callers handle one exception type.
     */
    @Override
    public Duration getDuration() throws CastException2 {
        try {
            return Duration.ofMillis(castManager.getMediaDuration());
        } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
            throw new CastException2(e);
        }

    }

    @Override
    public Duration getPosition() throws CastException2 {
        try {
            return Duration.ofMillis(castManager.getCurrentMediaPosition());
        } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
            throw new CastException2(e);
        }
    }

    @Override
    public void play() throws CastException2 {
        try {
            // Calls the manager's play to resume or start playback.
            castManager.play();
        } catch (CastException | TransientNetworkDisconnectionException | NoConnectionException e) {
            throw new CastException2(e);
        }
    }

    @Override
    public void pause() throws CastException2 {
        try {
            castManager.pause();
        } catch (CastException | TransientNetworkDisconnectionException | NoConnectionException e) {
            throw new CastException2(e);
        }
    }

    /**
     * Seeks to the given position and starts playback in one manager call, again passing the
     * position as int milliseconds.
     */
    @Override
    public void load(Duration duration) throws CastException2 {
        try {
            castManager.seekAndPlay((int) duration.getMillis());

        } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
            throw new CastException2(e);
        }
    }

    @Override
    public void setVolume(double value) throws CastException2 {

        try {
            castManager.setVolume(value);
        } catch (CastException | TransientNetworkDisconnectionException | NoConnectionException e) {
            throw new CastException2(e);
        }
    }

    /**
     * Listener registration simply appends; adding the same listener twice makes it receive each
     * event twice.
     */
    @Override
    public void addStateListener(StateListener listener) {
        playbackListeners.add(listener);
    }

    @Override
    public void addMetadataListener(MetadataListener listener) {
        metadataListeners.add(listener);
    }

    @Override
    public void addConnectionListener(ConnectionListener listener) {
        connectionListeners.add(listener);
    }

    @Override
    public void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    @Override
    public void addPlaybackFailedListener(PlaybackFailedListener playbackFailedListener) {
        failureListeners.add(playbackFailedListener);
    }

    @Override
    public void addValueListener(ValueListener valueListener) {
        availabilityListeners.add(valueListener);
    }

    @Override
    public void removeValueListener(ValueListener valueListener) {
        availabilityListeners.remove(valueListener);
    }

    @Override
    public void addPlaybackCompletedListener(PlaybackCompletedListener playbackCompletedListener) {
        completionListeners.add(playbackCompletedListener);
    }

    @Override
    public String getDeviceName() {
        return castManager.getDeviceName();
    }

    /**
     * Ends the cast session through the manager, unlike disconnect, which only adjusts the UI
     * counter.
     */
    @Override
    public void stop() {
        castManager.disconnect();
    }

    @Override
    public boolean isConnected() {
        return castManager.isConnected();
    }

    /**
     * True only when the player is not idle, remote media info exists and its content id equals
     * the metadata's media id; a connection exception yields false, so the caller then attempts a
     * load.
     */
    private boolean isAlreadyLoaded(final BBCCastMetadata metadata) {
        try {
            return !isIdle()
                    && castManager.getRemoteMediaInformation() != null
                    && castManager.getRemoteMediaInformation().getContentId().equals(metadata.getMediaId());
        } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
            return false;
        }
    }

    /**
     * A missing media status counts as idle, so with no status the media is treated as not loaded.
     */
    private boolean isIdle() {
        MediaStatus mediaStatus = castManager.getMediaStatus();
        return mediaStatus == null || mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_IDLE;
    }
}
