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
import uk.co.quarator.mediaselector.d_2;
import uk.co.quarator.mediaselector.e.a;

public final class MediaSelectorFactory {

    public static MediaLoader createMediaLoader(final FeedManager feedManager, final TaskQueue taskQueue, final BitrateSelector bitrateSelector) {
        // Builds the media selector client config: debug logging, base url and client id, and a
        // transport that fetches through the app's feeds.
        d_2.a configBuilder = new d_2.a();
        configBuilder.a(new uk.co.quarator.mediaselector.b.c() {

            @Override
            public void a(uk.co.quarator.mediaselector.b.b message) {
                Logger.debug("MediaSelectorClient", message.a);
            }
        }).a(new MediaSelectorConfig(new StringIdSource() {
            @Override
            public String getId() {
                // Read on each call rather than captured, so a changed client id is picked up.
                return feedManager.getFeedContext().getClientId();
            }
        }, new ValueSource() {
            @Override
            public String getValue() {
                return feedManager.getFeedContext().getConfig().getMediaSelectorBaseUrlBuilder().getBaseUrl();
            }
        })).a(new uk.co.quarator.mediaselector.g() {

            @Override
            public void a(a request, uk.co.quarator.mediaselector.f callback) {
                fetchMediaSelection(request, callback, feedManager, taskQueue);
            }
        });

        MediaSelectorSettings mediaSelectorSettings = new MediaSelectorSettings() {

            @Override
            public String getProtocolFor(boolean isLive) {
                FeedContext feedContext = feedManager.getFeedContext();

                // Live always uses the legacy no-rewind media set; on demand uses the high set
                // with a network and the low set without.
                if (isLive) {
                    return feedContext.getConfig().getMediaSetLiveLegacyNoRewind();           
                } else if (feedContext.isNetworkAvailable()) {
                    return feedContext.getConfig().getMediaSetHi();
                } else {
                    return feedContext.getConfig().getMediaSetLo();
                }
            }

            @Override
            public String getProtocol() {
                return feedManager.getFeedContext().getConfig().getMediaSetDownloads();
            }
        };

        QualitySettingsProvider qualitySettingsProvider = new QualitySettingsProvider() {

            @Override
            public StreamQuality getSettings() {
                // Stream quality follows network availability alone: high when available, low
                // otherwise.
                if (feedManager.getFeedContext().isNetworkAvailable()) {
                    return StreamQuality.HIGH_STREAM;
                } else {
                    return StreamQuality.LOW_STREAM;
                }
            }
        };

        MediaSelectorRequestFactory mediaSelectorRequestFactory = new MediaSelectorRequestFactory() {
            @Override
            public uk.co.quarator.mediaselector.e.c buildProgrammeRequest(ProgrammeVersionId programmeVersionId) {
                uk.co.quarator.mediaselector.o selection = uk.co.quarator.mediaselector.o.a(programmeVersionId.stringValue());
                return new uk.co.quarator.mediaselector.e.c(selection);
            }

            @Override
            public uk.co.quarator.mediaselector.e.c buildStationRequest(StationOutletId stationOutletId) {
                uk.co.quarator.mediaselector.o selection = uk.co.quarator.mediaselector.o.a(stationOutletId.stringValue());
                return new uk.co.quarator.mediaselector.e.c(selection);
            }
        };
        
        // Computed once, here, so base urls reflect the config and ExoPlayer support at creation
        // time.
        List<String> supportedFormats = feedManager.getFeedContext().getConfig().getMediaSelectorBaseUrlBuilder().getBaseUrls(LocalMediaPlayerRouter.supportsExoplayer());
        // bitrateSelector is passed twice as it fills both the bitrate provider and client factory
        // roles.
        return new MediaSelectorStreams(configBuilder.a(), mediaSelectorSettings, qualitySettingsProvider,
                mediaSelectorRequestFactory, supportedFormats, bitrateSelector, bitrateSelector);
    }

    private static void fetchMediaSelection(a request, final uk.co.quarator.mediaselector.f callback, final FeedManager feedManager, final TaskQueue taskQueue) {
        MediaSelectorFeed.Params params = new MediaSelectorFeed.Params(request.a(), request.b());
        ModelFeed<String, MediaSelectorFeed.Params> modelFeed = feedManager.getFeed(MediaSelectorFeed.class);
        ModelLoader<String> modelLoader = new ModelLoader<String>(modelFeed, params, feedManager);
        // Any loaded response is accepted; no validity check runs on the result.
        modelLoader.setValidityChecker(ValidityCheck.ALWAYS_VALID);
        modelLoader.setOnModelLoadedListener(new ModelLoadedListener<String>() {
            @Override
            public void onModelLoaded(String result) {
                deliver(result);
            }

            public void deliver(String mediaUrl) {
                callback.a(mediaUrl);
            }
        });

        modelLoader.setOnErrorListener(new ErrorListener() {

            @Override
            public void onError(BaseDataException e) {
                // For HTTP failures the status code is reported first; the message callback
                // follows for every error type.
                if (e instanceof HttpStatusException) {
                    HttpStatusException stext = (HttpStatusException) e;
                    callback.a(stext.getStatusCode());
                }
                callback.b(e.getMessage());
            }
        });

        modelLoader.enqueue(taskQueue);
    }

}
