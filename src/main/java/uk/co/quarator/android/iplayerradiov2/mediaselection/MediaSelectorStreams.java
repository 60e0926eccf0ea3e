/*
 * Finds a stream URL and its format through the media selector client and reports the outcome to a
 * LoadCallback. The programme and station loads build their requests with the request factory and
 * pass them through requestStreams. Both then share the callback from createCallback, which picks
 * the DASH media closest to the bitrate for the current stream quality. The download load builds
 * its own request that asks only for smooth, and picks the media closest to the bitrate for the
 * given DownloadBitrate. Every error the selector reports goes through reportError, and every
 * result reaches the LoadCallback from inside the MediaSelectorCallback.
 */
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
import uk.co.quarator.android.mediaselector.model.MediaSelection;
import uk.co.quarator.mediaselector.MediaIdentifier;
import uk.co.quarator.mediaselector.MediaSelectionException;
import uk.co.quarator.mediaselector.MediaSelectorCallback;
import uk.co.quarator.mediaselector.MediaSelectorClient;
import uk.co.quarator.mediaselector.MediaSelectorRequestBuilder;
import uk.co.quarator.mediaselector.MediaSet;
import uk.co.quarator.mediaselector.errors.HttpError;
import uk.co.quarator.mediaselector.errors.MediaSelectorError;
import uk.co.quarator.mediaselector.errors.NotFoundError;
import uk.co.quarator.mediaselector.servermodels.Connection;
import uk.co.quarator.mediaselector.servermodels.Media;

public final class MediaSelectorStreams implements MediaLoader {

	/**
	 * Turns a StreamQuality into the target Bitrate and is used only by the streaming callback.
	 */
	private final MediaSelectionClientFactory clientFactory;
	private final MediaSelectorClient mediaSelector;
	private final MediaSelectorSettings settings;
	private final QualitySettingsProvider settingsProvider;
    private final MediaSelectorRequestFactory requestFactory;
    /**
     * Sent as the transfer formats of every streaming request, and checked for the dash name when
     * a station request is built.
     */
    private final List<String> supportedFormats;
    /**
     * Turns a DownloadBitrate into the target Bitrate and is used only by the download load.
     */
    private final BitrateProvider mediaSelectorFactory;

    /**
     * Package-private, so instances are created from within this package; every collaborator is
     * stored as given.
     */
    MediaSelectorStreams(
            MediaSelectorClient mediaSelector,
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
        final MediaSelectorRequestBuilder externalId = requestFactory.buildProgrammeRequest(programmeVersionId);
        requestStreams(callback, externalId, false);
    }

    @Override
	public void load(StationOutletId stationId, final LoadCallback callback) {
        final MediaSelectorRequestBuilder externalStationId = requestFactory.buildStationRequest(stationId);
        requestStreams(callback, externalStationId, true);
    }

    private void requestStreams(final LoadCallback callback, final MediaSelectorRequestBuilder aggregateRequest, final boolean isStation) {
        // True only for a station when supportedFormats lacks "dash". For example, a station with
        // ["hls"] gives true, while a programme gives false whatever the formats are.
        boolean excludeDash = isStation && !supportedFormats.contains(StreamingFormat.dash.name());
        // The flag goes to getProtocolFor, which chooses the media set name for this request.
        final MediaSet protocol = MediaSet.of(settings.getProtocolFor(excludeDash));
        // The request from the factory gets the http protocol, the supported transfer formats and
        // the chosen media set before build() is called.
        final MediaSelectorRequestBuilder request = aggregateRequest
                .withProtocol("http")
                .withTransferFormats(supportedFormats)
                .withMediaSet(protocol);
		mediaSelector.request(request.build(), createCallback(callback));
	}

    private MediaSelectorCallback createCallback(final LoadCallback callback) {
        return new MediaSelectorCallback() {
            @Override
            public void onMediaSelected(MediaSelection response) {
                try {
                    // Quality is read when the response arrives, not when the request is sent, so
                    // a setting changed in between applies to this result.
                    final StreamQuality quality = settingsProvider.getSettings();
                    Bitrate bitrate = clientFactory.streamBitrateFor(quality);
                    Media modelResult = StreamSelector.selectDashClosest(response.getMedia(),bitrate);
                    // A null from selectDashClosest is reported through onError with no cause;
                    // nothing is thrown.
                    if (modelResult == null) {
                        callback.onError(new MediaSelectorException("No DASH media available from media selector library", (MediaSelectorError) null));
                        return;
                    }
                    // DashStreamPicker chooses which connection of the chosen media to use, and
                    // that connection's href and transfer format become the result.
                    Connection modelStream = new DashStreamPicker(modelResult.getConnections()).pickDashStream();
                    String modelFormat = modelStream.getTransferFormat();
                    // fromString maps an unrecognised transfer format to other instead of
                    // throwing.
                    callback.onSuccess(modelStream.getHref(), StreamingFormat.fromString(modelFormat));
                } catch (MediaSelectionException e) {
                    callback.onError(new MediaSelectorException(e));
                }
            }

            @Override
            public void onError(MediaSelectorError mediaSelectorError) {
                reportError(mediaSelectorError, callback);
            }
        };
    }


    @Override
	public void load(final ProgrammeVersionId programme, final LoadCallback callback, final DownloadBitrate downloadBitrate) {
        // The download request is built here from the programme's string value instead of through
        // the request factory. It uses getProtocol rather than the per-request flag.
        MediaIdentifier mediaId = MediaIdentifier.of(programme.stringValue());
        final MediaSet protocol = MediaSet.of(settings.getProtocol());
        // Only smooth is requested for downloads, whatever supportedFormats holds.
        final MediaSelectorRequestBuilder aggregateRequest = new MediaSelectorRequestBuilder(mediaId).withTransferFormats(Collections.singletonList("smooth"));
        final MediaSelectorRequestBuilder request = aggregateRequest
                .withProtocol("http")
                .withMediaSet(protocol);
        mediaSelector.request(request.build(), new MediaSelectorCallback() {
            @Override
            public void onMediaSelected(MediaSelection response) {
                try {
                    // The target bitrate comes from the DownloadBitrate argument, not from the
                    // stream quality setting.
                    final Bitrate bitrate = mediaSelectorFactory.bitrateFor(downloadBitrate);
                    Media closest = StreamSelector.selectClosest(response.getMedia(), bitrate);
                    if (closest == null) {
                        callback.onError(new MediaSelectorException("No media available from media selector library", (MediaSelectorError) null));
                        return;
                    }
                    // The first connection of the closest media is used, without DashStreamPicker.
                    Connection modelStream = closest.getConnections().get(0);
                    String mediaUrl = modelStream.getHref();
                    String mediaFormatStr = modelStream.getTransferFormat();
                    // Unlike fromString, valueOf throws IllegalArgumentException for a format
                    // outside the enum names, and the MediaSelectionException handler does not
                    // catch it.
                    callback.onSuccess(mediaUrl, StreamingFormat.valueOf(mediaFormatStr));
                } catch (MediaSelectionException e) {
                    callback.onError(new MediaSelectorException(e));
                }
            }

            @Override
            public void onError(MediaSelectorError mediaSelectorError) {
                reportError(mediaSelectorError, callback);
            }
        });
    }

    /*
     * HTTP 404 and not-found errors mark the media as expired, HTTP 403 as forbidden,
     * anything else is reported as a general media selector error.
     */
    private static void reportError(MediaSelectorError mediaSelectorError, LoadCallback callback) {
        // Example: an HttpError with status 500 leaves both flags false and gives a plain
        // MediaSelectorException through onError. Only the 404 case uses onExpired, so forbidden
        // and general errors differ only by exception type.
        boolean http404Error = false;
        boolean http403Error = false;
        if (mediaSelectorError instanceof HttpError) {
            final HttpError httpError = (HttpError) mediaSelectorError;
            final int statusCode = httpError.getStatusCode();
            http404Error = statusCode == 404;
            http403Error = statusCode == 403;
        }
        // A NotFoundError counts as expired even when it is not an HttpError.
        boolean typeConfirmed404 = http404Error || (mediaSelectorError instanceof NotFoundError);
        if (typeConfirmed404) {
            callback.onExpired(new ExpiredMediaException("Media selector library got 404 from server", mediaSelectorError));
        } else if(http403Error) {
            callback.onError(new ForbiddenMediaException("Media selector library got 403 from server", mediaSelectorError));
        } else {
            callback.onError(new MediaSelectorException("Error getting media from media selector library", mediaSelectorError));
        }
    }
}
