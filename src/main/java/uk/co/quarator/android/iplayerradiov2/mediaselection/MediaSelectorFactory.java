/*
 * Assembles a MediaLoader by wiring a media selector client to the app's feed manager and task
 * queue. The client logs through the app Logger, reads its client id and base URL from the current
 * config on each use, and sends its HTTP fetches through the feed loader on the task queue.
 * Anonymous settings objects choose the media set and stream quality from the config and the wifi
 * state at call time. The supported transfer formats, by contrast, are read once when the loader
 * is created. All of this goes into a MediaSelectorStreams together with the bitrate selector.
 */
package uk.co.quarator.android.iplayerradiov2.mediaselection;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.HttpStatusException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoader;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ValidityCheck;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeVersionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationOutletId;
import uk.co.quarator.android.iplayerradiov2.modelServices.mediaselector.MediaSelectorFeed;
import uk.co.quarator.android.iplayerradiov2.playback.service.switchablemediaplayer.LocalMediaPlayerRouter;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings.download.StreamQuality;
import uk.co.quarator.android.iplayerradiov2.util.Logger;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Idv5Config;
import uk.co.quarator.mediaselector.MediaIdentifier;
import uk.co.quarator.mediaselector.MediaSelectorClient;
import uk.co.quarator.mediaselector.MediaSelectorLogger;
import uk.co.quarator.mediaselector.MediaSelectorRequestBuilder;
import uk.co.quarator.mediaselector.MediaSelectorTransport;
import uk.co.quarator.mediaselector.TransportCallback;
import uk.co.quarator.mediaselector.TransportRequest;

public final class MediaSelectorFactory {

    /**
     * Each anonymous helper holds the feedManager reference and queries it lazily, so the returned
     * loader follows config and connectivity changes without being rebuilt.
     */
    public static MediaLoader createMediaLoader(final FeedManager feedManager, final TaskQueue taskQueue, final BitrateSelector bitrateSelector) {
        MediaSelectorClient.Builder configBuilder = new MediaSelectorClient.Builder();
        configBuilder.withLogger(new MediaSelectorLogger() {

            @Override
            public void log(MediaSelectorLogger.LogMessage message) {
                // Only the message text is logged, at debug level, under a fixed tag.
                Logger.debug("MediaSelectorClient", message.message);
            }
        }).withConfiguration(new MediaSelectorConfig(new StringIdSource() {
            @Override
            public String getId() {
                // Read on each call rather than captured, so a changed client id is picked up. The
                // app's client id is the one the config gives for sign-in.
                Idv5Config idv5Config = feedManager.getFeedContext().getConfig().getIdv5Config();
                // Returns null instead of throwing when the config has no Idv5 section.
                return idv5Config == null ? null : idv5Config.clientId;
            }
        }, new ValueSource() {
            @Override
            public String getValue() {
                // The base URL query is rebuilt from the config builder on each request.
                return feedManager.getFeedContext().getConfig().getMediaSelectorBaseUrlBuilder().buildQuery();
            }
        })).withTransport(new MediaSelectorTransport() {

            @Override
            public void fetch(TransportRequest request, TransportCallback callback) {
                // The transport does no HTTP itself; it hands the request to the feed loader
                // below.
                fetchMediaSelection(request, callback, feedManager, taskQueue);
            }
        });

        MediaSelectorSettings mediaSelectorSettings = new MediaSelectorSettings() {

            @Override
            public String getProtocolFor(boolean isLive) {
                FeedContext feedContext = feedManager.getFeedContext();

                // Live always uses the legacy no-rewind media set; on demand uses the high set
                // on wifi and the low set otherwise.
                if (isLive) {
                    return feedContext.getConfig().getMediaSetLiveLegacyNoRewind();           
                } else if (feedContext.isWifiConnected()) {
                    return feedContext.getConfig().getMediaSetHi();
                } else {
                    return feedContext.getConfig().getMediaSetLo();
                }
            }

            @Override
            public String getProtocol() {
                // Downloads use their own media set, whatever the wifi state.
                return feedManager.getFeedContext().getConfig().getMediaSetDownloads();
            }
        };

        QualitySettingsProvider qualitySettingsProvider = new QualitySettingsProvider() {

            @Override
            public StreamQuality getSettings() {
                // Stream quality follows the wifi connection alone: high on wifi, low
                // otherwise.
                if (feedManager.getFeedContext().isWifiConnected()) {
                    return StreamQuality.HIGH_STREAM;
                } else {
                    return StreamQuality.LOW_STREAM;
                }
            }
        };

        // Both builders wrap only the id's string value as the media identifier, so programme and
        // station requests differ only in which id they carry.
        MediaSelectorRequestFactory mediaSelectorRequestFactory = new MediaSelectorRequestFactory() {
            @Override
            public MediaSelectorRequestBuilder buildProgrammeRequest(ProgrammeVersionId programmeVersionId) {
                MediaIdentifier selection = MediaIdentifier.of(programmeVersionId.stringValue());
                return new MediaSelectorRequestBuilder(selection);
            }

            @Override
            public MediaSelectorRequestBuilder buildStationRequest(StationOutletId stationOutletId) {
                MediaIdentifier selection = MediaIdentifier.of(stationOutletId.stringValue());
                return new MediaSelectorRequestBuilder(selection);
            }
        };
        
        // Unlike the other settings, this is evaluated once here: the format list, chosen by
        // whether ExoPlayer is supported, stays fixed for the life of this loader.
        List<String> supportedFormats = feedManager.getFeedContext().getConfig().getMediaSelectorBaseUrlBuilder().getTransferFormats(LocalMediaPlayerRouter.supportsExoplayer());
        // The same BitrateSelector fills two arguments because it implements both BitrateProvider
        // and MediaSelectionClientFactory.
        return new MediaSelectorStreams(configBuilder.build(), mediaSelectorSettings, qualitySettingsProvider,
                mediaSelectorRequestFactory, supportedFormats, bitrateSelector, bitrateSelector);
    }

    /**
     * Fetches the request URL with the request's headers through MediaSelectorFeed, then passes
     * the body string or the failure back to the transport callback.
     */
    private static void fetchMediaSelection(TransportRequest request, final TransportCallback callback, final FeedManager feedManager, final TaskQueue taskQueue) {
        MediaSelectorFeed.Params params = new MediaSelectorFeed.Params(request.getUrl(), request.getHeaders());
        ModelFeed<String> modelFeed = feedManager.getFeed(MediaSelectorFeed.class);
        ModelLoader<String> modelLoader = new ModelLoader<String>(modelFeed, params, feedManager);
        modelLoader.setValidityChecker(ValidityCheck.ALWAYS_VALID);
        modelLoader.setOnModelLoadedListener(new ModelLoadedListener<String>() {
            @Override
            public void onModelLoaded(String result) {
                // The loaded body string goes to onResponse unchanged.
                deliver(result);
            }

            public void deliver(String mediaUrl) {
                callback.onResponse(mediaUrl);
            }
        });

        modelLoader.setOnErrorListener(new ErrorListener() {

            @Override
            public void onError(BaseDataException e) {
                // An HTTP status failure reports its code first and then still calls onFailure;
                // other failures call only onFailure, so every error reaches onFailure.
                if (e instanceof HttpStatusException) {
                    HttpStatusException stext = (HttpStatusException) e;
                    callback.onStatusCode(stext.getStatusCode());
                }
                callback.onFailure(e.getMessage());
            }
        });

        // Returns once the loader is queued; the callback fires from the listeners above when the
        // loader completes.
        modelLoader.enqueue(taskQueue);
    }

}
