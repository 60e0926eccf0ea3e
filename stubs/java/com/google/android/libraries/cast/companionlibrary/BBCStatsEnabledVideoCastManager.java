package com.google.android.libraries.cast.companionlibrary;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.BaseCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the cast companion library's video cast manager, with the stats callback. A cast
 * device and Google Play services are not rebuilt here, so discovery finds no device and no
 * session ever starts: while the UI is shown the consumers hear that no cast device is present,
 * every command that needs a session throws NoConnectionException, and there is no remote media
 * or player status.
 */
public class BBCStatsEnabledVideoCastManager {
    private static BBCStatsEnabledVideoCastManager instance;

    private final Class<?> targetActivity;
    private final BBCCastStatsCallback statsCallback;
    private final List<BaseCastConsumer> baseConsumers = new CopyOnWriteArrayList<BaseCastConsumer>();
    private final List<VideoCastConsumer> videoConsumers = new CopyOnWriteArrayList<VideoCastConsumer>();
    private int uiCounter;

    private BBCStatsEnabledVideoCastManager(Class<?> targetActivity, BBCCastStatsCallback statsCallback) {
        this.targetActivity = targetActivity;
        this.statsCallback = statsCallback;
    }

    /**
     * Makes the one manager of the process; a later call returns the first one. The receiver
     * application id, data namespace and DRM flag would go to a session, and none starts.
     */
    public static synchronized BBCStatsEnabledVideoCastManager initialize(Context context, String applicationId,
            Class<?> targetActivity, String dataNamespace, BBCCastStatsCallback statsCallback, boolean drmEnabled) {
        if (instance == null) {
            instance = new BBCStatsEnabledVideoCastManager(targetActivity, statsCallback);
        }
        return instance;
    }

    public static synchronized BBCStatsEnabledVideoCastManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("the cast manager is not initialized");
        }
        return instance;
    }

    public BBCCastStatsCallback getBBCCastStatsCallback() {
        return statsCallback;
    }

    public Class<?> getTargetActivity() {
        return targetActivity;
    }

    /**
     * The controller UI settings and features below shape a session, and none starts.
     */
    public void setNextPreviousVisibilityPolicy(int policy) {
    }

    public void setCastControllerImmersive(boolean immersive) {
    }

    public void enableFeatures(int features) {
    }

    public void setStopOnDisconnect(boolean stopOnDisconnect) {
    }

    public void addVideoCastConsumer(VideoCastConsumer consumer) {
        // A null consumer is stored, here and in addBaseCastConsumer; the companion library
        // ignores a null consumer.
        videoConsumers.add(consumer);
        tellAvailability(consumer);
    }

    public void addBaseCastConsumer(BaseCastConsumer consumer) {
        baseConsumers.add(consumer);
        tellAvailability(consumer);
    }

    public void removeBaseCastConsumer(BaseCastConsumer consumer) {
        baseConsumers.remove(consumer);
    }

    /**
     * There is no route to choose, so the button gets no selector.
     */
    public void addMediaRouterButton(MediaRouteButton button) {
    }

    /**
     * The first UI to show starts discovery, which finds no device.
     */
    public synchronized void incrementUiCounter() {
        uiCounter++;
        if (uiCounter == 1) {
            for (BaseCastConsumer consumer : videoConsumers) {
                consumer.onCastAvailabilityChanged(false);
            }
            for (BaseCastConsumer consumer : baseConsumers) {
                consumer.onCastAvailabilityChanged(false);
            }
        }
    }

    public synchronized void decrementUiCounter() {
        if (uiCounter > 0) {
            uiCounter--;
        }
    }

    private synchronized void tellAvailability(BaseCastConsumer consumer) {
        if (uiCounter > 0) {
            consumer.onCastAvailabilityChanged(false);
        }
    }

    public boolean isConnected() {
        return false;
    }

    public String getDeviceName() {
        return null;
    }

    /**
     * No session, so nothing to leave.
     */
    public void disconnect() {
    }

    public MediaStatus getMediaStatus() {
        return null;
    }

    public int getIdleReason() {
        return MediaStatus.IDLE_REASON_NONE;
    }

    public MediaInfo getRemoteMediaInformation() {
        // Each session command throws NoConnectionException at once and never
        // TransientNetworkDisconnectionException, which the companion library throws while a
        // suspended session reconnects.
        throw new NoConnectionException();
    }

    public void loadMedia(MediaInfo media, boolean autoPlay, int position) {
        throw new NoConnectionException();
    }

    public long getMediaDuration() {
        throw new NoConnectionException();
    }

    public long getCurrentMediaPosition() {
        throw new NoConnectionException();
    }

    public void seekAndPlay(int position) {
        throw new NoConnectionException();
    }

    public void play() throws CastException {
        throw new NoConnectionException();
    }

    public void stop() throws CastException {
        throw new NoConnectionException();
    }

    public void pause() throws CastException {
        throw new NoConnectionException();
    }

    public void setVolume(double volume) throws CastException {
        throw new NoConnectionException();
    }
}
