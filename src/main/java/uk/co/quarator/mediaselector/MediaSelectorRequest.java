/*
 * Holds what to select in final fields and turns it into the selection URL; only this package can
 * construct it, through MediaSelectorRequestBuilder. toUrl writes base URL, media set and media
 * identifier as path segments, then the protocol and transfer formats as query parameters when
 * they are present.
 */
package uk.co.quarator.mediaselector;

import java.util.List;

/**
 * What to select: the media, the media set, and the protocol and transfer formats a connection
 * must have. Built by MediaSelectorRequestBuilder.
 */
public final class MediaSelectorRequest {
    private final MediaIdentifier mediaIdentifier;
    private final MediaSet mediaSet;
    private final String protocol;
    private final List<String> transferFormats;

    MediaSelectorRequest(MediaIdentifier mediaIdentifier, MediaSet mediaSet, String protocol, List<String> transferFormats) {
        this.mediaIdentifier = mediaIdentifier;
        this.mediaSet = mediaSet;
        this.protocol = protocol;
        this.transferFormats = transferFormats;
    }

    /**
     * The request's media set is used when it has one, else the configured default:
     * {baseUrl}/{mediaSet}/{id}?proto={protocol}&transferformat={format,format}.
     */
    String toUrl(String baseUrl, MediaSet defaultMediaSet) {
        // A media set on the request wins, and otherwise the configured default fills that path
        // segment.
        MediaSet set = mediaSet != null ? mediaSet : defaultMediaSet;
        StringBuilder url = new StringBuilder(baseUrl).append('/').append(set).append('/').append(mediaIdentifier);
        // The first parameter written gets '?' and later ones '&', so a request with formats but
        // no protocol still yields ?transferformat=dash.
        String separator = "?";
        if (protocol != null) {
            url.append(separator).append("proto=").append(protocol);
            separator = "&";
        }
        if (transferFormats != null && !transferFormats.isEmpty()) {
            url.append(separator).append("transferformat=");
            // Formats are comma-joined in list order, so [dash, hls] becomes
            // transferformat=dash,hls; an empty list adds no parameter at all.
            for (int i = 0; i < transferFormats.size(); i++) {
                url.append(i == 0 ? "" : ",").append(transferFormats.get(i));
            }
        }
        return url.toString();
    }

    String getProtocol() {
        return protocol;
    }

    List<String> getTransferFormats() {
        return transferFormats;
    }
}
