/*
 * Collects the optional parts of a selection request around a required media identifier and passes
 * them to MediaSelectorRequest's package-private constructor.
 */
package uk.co.quarator.mediaselector;

import java.util.List;

/**
 * Builds a MediaSelectorRequest for one media item; each setter returns the builder.
 */
public final class MediaSelectorRequestBuilder {
    private final MediaIdentifier mediaIdentifier;
    private MediaSet mediaSet;
    private String protocol;
    private List<String> transferFormats;

    public MediaSelectorRequestBuilder(MediaIdentifier mediaIdentifier) {
        this.mediaIdentifier = mediaIdentifier;
    }

    public MediaSelectorRequestBuilder withProtocol(String protocol) {
        this.protocol = protocol;
        return this;
    }

    public MediaSelectorRequestBuilder withTransferFormats(List<String> transferFormats) {
        this.transferFormats = transferFormats;
        return this;
    }

    public MediaSelectorRequestBuilder withMediaSet(MediaSet mediaSet) {
        this.mediaSet = mediaSet;
        return this;
    }

    /**
     * Anything not set stays null: the protocol or transfer format parameter is then left out of
     * the URL, and the configured default media set is used; the formats list is passed on as
     * given.
     */
    public MediaSelectorRequest build() {
        return new MediaSelectorRequest(mediaIdentifier, mediaSet, protocol, transferFormats);
    }
}
