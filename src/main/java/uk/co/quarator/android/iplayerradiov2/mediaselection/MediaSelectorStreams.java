package uk.co.quarator.android.iplayerradiov2.mediaselection;

import java.util.Collections;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.mediaselection.errors.ExpiredMediaException;
import uk.co.quarator.android.iplayerradiov2.mediaselection.errors.ForbiddenMediaException;
import uk.co.quarator.android.iplayerradiov2.mediaselection.errors.MediaSelectorException;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeVersionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationOutletId;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings.download.DownloadBitrate;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings.download.StreamQuality;
import uk.co.quarator.mediaselector.d_2;

/**
 * Resolves a playable stream URL and format for programmes, stations and downloads, reporting
 * results through a LoadCallback.
 */
public final class MediaSelectorStreams implements MediaLoader {

	private final MediaSelectionClientFactory clientFactory;
	private final d_2 mediaSelector;
	private final MediaSelectorSettings settings;
	private final QualitySettingsProvider settingsProvider;
    private final MediaSelectorRequestFactory requestFactory;
    private final List<String> supportedFormats;
    private final BitrateProvider mediaSelectorFactory;

    MediaSelectorStreams(
            d_2 mediaSelector,
            MediaSelectorSettings settings,
            QualitySettingsProvider settingsProvider,
            MediaSelectorRequestFactory requestFactory,
            List<String> supportedFormats,
            MediaSelectionClientFactory clientFactory, BitrateProvider mediaSelectorFactory) {
        this.mediaSelector = mediaSelector;
        this.settings = settings;
		this.settingsProvider = settingsProvider;
        this.requestFactory = requestFactory;
        this.supportedFormats = supportedFormats;
        this.clientFactory = clientFactory;
        this.mediaSelectorFactory = mediaSelectorFactory;
    }

    @Override
	public void load(ProgrammeVersionId programmeVersionId, final LoadCallback callback) {
        final uk.co.quarator.mediaselector.e.c externalId = requestFactory.buildProgrammeRequest(programmeVersionId);
        requestStreams(callback, externalId, false);
    }

    @Override
	public void load(StationOutletId stationId, final LoadCallback callback) {
        final uk.co.quarator.mediaselector.e.c externalStationId = requestFactory.buildStationRequest(stationId);
        requestStreams(callback, externalStationId, true);
    }

    private void requestStreams(final LoadCallback callback, final uk.co.quarator.mediaselector.e.c aggregateRequest, final boolean isStation) {
        // DASH is excluded only for station requests when the supported formats list lacks "dash";
        // programme requests never exclude it.
        boolean excludeDash = isStation && !supportedFormats.contains(StreamingFormat.dash.name());
        final uk.co.quarator.mediaselector.l protocol = uk.co.quarator.mediaselector.l.a(settings.getProtocolFor(excludeDash));
        final uk.co.quarator.mediaselector.e.c request = aggregateRequest
                .a("http")
                .a(supportedFormats)
                .a(protocol);
		// The request is sent asynchronously, so the callback may run after this method has
		// returned.
		mediaSelector.a(request.a(), createCallback(callback));
	}

    /**
     * The quality setting is read when the response arrives, not when the request is made, so a
     * change in between takes effect.
     */
    private uk.co.quarator.mediaselector.j createCallback(final LoadCallback callback) {
        return new uk.co.quarator.mediaselector.j() {
            @Override
            public void a(uk.co.quarator.mediaselector.i response) {
                try {
                    final StreamQuality quality = settingsProvider.getSettings();
                    Bitrate bitrate = clientFactory.createClient(quality);
                    // The chosen bitrate picks the closest DASH entry, then DashStreamPicker
                    // narrows it to one stream.
                    uk.co.quarator.mediaselector.c.a modelResult = StreamSelector.selectDashClosest(response.a(),bitrate);
                    uk.co.quarator.mediaselector.c.b modelStream = new DashStreamPicker(modelResult.a()).pickDashStream();
                    String modelFormat = modelStream.d();
                    // An unknown format string falls back to StreamingFormat.other instead of
                    // throwing.
                    callback.onSuccess(modelStream.a(), StreamingFormat.fromString(modelFormat));
                } catch (uk.co.quarator.mediaselector.n e) {
                    callback.onError(new MediaSelectorException(e));
                }
            }

            @Override
            public void a(uk.co.quarator.mediaselector.d.a.a mediaSelectorError) {
                reportError(mediaSelectorError, callback);
            }
        };
    }


    @Override
	public void load(final ProgrammeVersionId programme, final LoadCallback callback, final DownloadBitrate downloadBitrate) {
        uk.co.quarator.mediaselector.o mediaId = uk.co.quarator.mediaselector.o.a(programme.stringValue());
        final uk.co.quarator.mediaselector.l protocol = uk.co.quarator.mediaselector.l.a(settings.getProtocol());
        final uk.co.quarator.mediaselector.e.c aggregateRequest = new uk.co.quarator.mediaselector.e.c(mediaId).a(Collections.singletonList("smooth"));
        final uk.co.quarator.mediaselector.e.c request = aggregateRequest
                .a("http")
                .a(protocol);
        mediaSelector.a(request.a(), new uk.co.quarator.mediaselector.j() {
            @Override
            public void a(uk.co.quarator.mediaselector.i response) {
                try {
                    final Bitrate bitrate = mediaSelectorFactory.bitrateFor(downloadBitrate);
                    // Takes the first entry of the closest match; an empty list throws
                    // IndexOutOfBoundsException, which this catch does not handle.
                    uk.co.quarator.mediaselector.c.b modelStream = (uk.co.quarator.mediaselector.c.b) StreamSelector.selectClosest(response.a(), bitrate).a().get(0);
                    String mediaUrl = modelStream.a();
                    String mediaFormatStr = modelStream.d();
                    // valueOf throws IllegalArgumentException for unknown names, unlike fromString
                    // used for streaming.
                    callback.onSuccess(mediaUrl, StreamingFormat.valueOf(mediaFormatStr));
                } catch (uk.co.quarator.mediaselector.n e) {
                    callback.onError(new MediaSelectorException(e));
                }
            }

            @Override
            public void a(uk.co.quarator.mediaselector.d.a.a mediaSelectorError) {
                reportError(mediaSelectorError, callback);
            }
        });
    }

    /*
     * HTTP 404 and not-found errors mark the media as expired, HTTP 403 as forbidden,
     * anything else is reported as a general media selector error.
     */
    private static void reportError(uk.co.quarator.mediaselector.d.a.a mediaSelectorError, LoadCallback callback) {
        boolean http404Error = false;
        boolean http403Error = false;
        if (mediaSelectorError instanceof uk.co.quarator.mediaselector.d.a.c) {
            final uk.co.quarator.mediaselector.d.a.c httpError = (uk.co.quarator.mediaselector.d.a.c) mediaSelectorError;
            final int statusCode = httpError.a();
            http404Error = statusCode == 404;
            http403Error = statusCode == 403;
        }
        // A not-found error type counts as expired even without an HTTP status code.
        boolean typeConfirmed404 = http404Error || (mediaSelectorError instanceof uk.co.quarator.mediaselector.d.a.d);
        if (typeConfirmed404) {
            callback.onExpired(new ExpiredMediaException("Media selector library got 404 from server", mediaSelectorError));
        } else if(http403Error) {
            callback.onError(new ForbiddenMediaException("Media selector library got 403 from server", mediaSelectorError));
        } else {
            callback.onError(new MediaSelectorException("Error getting media from media selector library", mediaSelectorError));
        }
    }
}
