/*
 * Declares the receiver-application, remote-player, queue and text-track events; none has a
 * default body, so each implementer defines all of them.
 */
package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

import android.view.View;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.TextTrackStyle;

import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the cast companion library's VideoCastConsumer: besides the device and session
 * events, what the cast manager tells about the receiver application and its remote player.
 */
public interface VideoCastConsumer extends BaseCastConsumer {
    void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched);

    void onApplicationDisconnected(int errorCode);

    void onApplicationConnectionFailed(int errorCode);

    void onApplicationStopFailed(int errorCode);

    void onApplicationStatusChanged(String appStatus);

    void onVolumeChanged(double value, boolean isMute);

    void onMediaQueueOperationResult(int operationId, int statusCode);

    void onRemoteMediaPlayerMetadataUpdated();

    void onRemoteMediaPreloadStatusUpdated(MediaQueueItem item);

    void onRemoteMediaPlayerStatusUpdated();

    void onDataMessageSendFailed(int errorCode);

    void onDataMessageReceived(String message);

    void onUpcomingStopClicked(View view, MediaQueueItem upcomingItem);

    void onUpcomingPlayClicked(View view, MediaQueueItem upcomingItem);

    void onTextTrackStyleChanged(TextTrackStyle style);

    void onTextTrackEnabledChanged(boolean isEnabled);

    void onTextTrackLocaleChanged(Locale locale);

    void onMediaLoadResult(int statusCode);

    void onMediaQueueUpdated(List<MediaQueueItem> queueItems, MediaQueueItem item, int repeatMode, boolean shuffle);
}
