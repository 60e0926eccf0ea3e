/*
 * Builds a request URL from the request and the configuration, and hands it to the transport with
 * an optional client id header. The transport's callbacks are then turned into an outcome for the
 * caller's callback. A parsed body goes through select before reaching onMediaSelected. An
 * unparseable body, or a transport failure typed by the last status code the transport reported,
 * becomes an error. The client keeps no state between requests, because the status code lives in
 * the per-request callback object. Instances come only from Builder, which passes its fields
 * through without checks.
 */
package uk.co.quarator.mediaselector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.quarator.android.mediaselector.model.MediaSelection;
import uk.co.quarator.android.mediaselector.model.MediaSelectionParser;
import uk.co.quarator.mediaselector.errors.HttpError;
import uk.co.quarator.mediaselector.errors.MediaSelectorError;
import uk.co.quarator.mediaselector.errors.NotFoundError;
import uk.co.quarator.mediaselector.servermodels.Connection;
import uk.co.quarator.mediaselector.servermodels.Media;

/**
 * Asks the media selector for a media item and hands back the media whose connections match the
 * request, each media's connections in priority order (lowest number first).
 */
public final class MediaSelectorClient {
    private final MediaSelectorConfiguration configuration;
    private final MediaSelectorTransport transport;
    private final MediaSelectorLogger logger;

    private MediaSelectorClient(MediaSelectorConfiguration configuration, MediaSelectorTransport transport, MediaSelectorLogger logger) {
        this.configuration = configuration;
        this.transport = transport;
        this.logger = logger;
    }

    /**
     * Needs configuration and transport to be set, since both are used here without a null check;
     * the logger may be null.
     */
    public void request(final MediaSelectorRequest request, final MediaSelectorCallback callback) {
        String url = request.toUrl(configuration.getBaseUrl(), configuration.getDefaultMediaSet());
        Map<String, String> headers = new HashMap<>();
        if (configuration.getClientId() != null) {
            headers.put("X-Client-Id", configuration.getClientId());
        }
        log("Requesting " + url);
        transport.fetch(new TransportRequest(url, headers), new TransportCallback() {
            // Starts at 0 for each request. onFailure reads whatever onStatusCode last stored, so
            // 0 means the transport reported no status.
            private int statusCode;

            @Override
            public void onResponse(String body) {
                MediaSelection selection;
                try {
                    // Only IllegalArgumentException from the parser is caught. It becomes an
                    // error, and the return keeps onMediaSelected from also being called.
                    selection = MediaSelectionParser.parse(body);
                } catch (IllegalArgumentException e) {
                    log("Unreadable media selection: " + e.getMessage());
                    callback.onError(new MediaSelectorError("Unreadable media selection", e));
                    return;
                }
                callback.onMediaSelected(select(selection, request));
            }

            @Override
            public void onStatusCode(int statusCode) {
                this.statusCode = statusCode;
            }

            @Override
            public void onFailure(String message) {
                log("Media selection failed: " + statusCode + " " + message);
                // For example, 404 gives NotFoundError, 503 gives HttpError(503, message), and a
                // failure with no reported status gives a plain MediaSelectorError.
                if (statusCode == 404) {
                    callback.onError(new NotFoundError(message));
                } else if (statusCode != 0) {
                    callback.onError(new HttpError(statusCode, message));
                } else {
                    callback.onError(new MediaSelectorError(message));
                }
            }
        });
    }

    /**
     * Keeps the connections of the requested protocol and transfer formats (either may be left
     * open), sorted by priority; media left with no connection are dropped.
     */
    private static MediaSelection select(MediaSelection selection, MediaSelectorRequest request) {
        List<Media> offered;
        try {
            // A selection with no media makes getMedia throw. It is then handed back unfiltered,
            // so the caller still gets onMediaSelected rather than an error.
            offered = selection.getMedia();
        } catch (MediaSelectionException e) {
            return selection;
        }
        List<Media> selected = new ArrayList<>();
        for (Media media : offered) {
            List<Connection> connections = new ArrayList<>();
            if (media.getConnections() != null) {
                for (Connection connection : media.getConnections()) {
                    // A null protocol accepts every connection, and a null or empty format list
                    // accepts every transfer format. For example, protocol "https" with formats
                    // ["hls"] keeps only connections that match both.
                    boolean protocolMatches = request.getProtocol() == null || request.getProtocol().equals(connection.getProtocol());
                    boolean formatMatches = request.getTransferFormats() == null || request.getTransferFormats().isEmpty() || request.getTransferFormats().contains(connection.getTransferFormat());
                    if (protocolMatches && formatMatches) {
                        connections.add(connection);
                    }
                }
            }
            // A media item with nothing left after filtering is dropped. The survivors are rebuilt
            // with their bitrate and the filtered list, so the offered objects are left unchanged.
            if (!connections.isEmpty()) {
                Collections.sort(connections, BY_PRIORITY);
                selected.add(new Media(media.getBitrate(), connections));
            }
        }
        // Media keep their offered order, and an empty result is still returned as a selection,
        // not as an error.
        return new MediaSelection(selected);
    }

    /**
     * A connection without a priority comes after every numbered one.
     */
    private static final Comparator<Connection> BY_PRIORITY = new Comparator<Connection>() {
        @Override
        public int compare(Connection lhs, Connection rhs) {
            // Integer.compare avoids the overflow a subtraction would hit against MAX_VALUE, and
            // Collections.sort is stable, so equal priorities keep their offered order. For
            // example, priorities "2", none and "1" sort to 1, 2, none.
            return Integer.compare(priorityOf(lhs), priorityOf(rhs));
        }

        private int priorityOf(Connection connection) {
            // The priority string is parsed again on every comparison, and a missing priority
            // counts as MAX_VALUE.
            return connection.getPriority() == null ? Integer.MAX_VALUE : Integer.parseInt(connection.getPriority());
        }
    };

    private void log(String message) {
        if (logger != null) {
            logger.log(new MediaSelectorLogger.LogMessage(message));
        }
    }

    /**
     * Every setter returns the builder for chaining, and build checks nothing, so any part left
     * unset reaches the client as null.
     */
    public static final class Builder {
        private MediaSelectorConfiguration configuration;
        private MediaSelectorTransport transport;
        private MediaSelectorLogger logger;

        public Builder withLogger(MediaSelectorLogger logger) {
            this.logger = logger;
            return this;
        }

        public Builder withConfiguration(MediaSelectorConfiguration configuration) {
            this.configuration = configuration;
            return this;
        }

        public Builder withTransport(MediaSelectorTransport transport) {
            this.transport = transport;
            return this;
        }

        public MediaSelectorClient build() {
            return new MediaSelectorClient(configuration, transport, logger);
        }
    }
}
