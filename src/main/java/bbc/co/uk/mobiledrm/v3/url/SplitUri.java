package bbc.co.uk.mobiledrm.v3.url;

import java.net.URI;

/**
 * Result of UriSplitter; subtitlesUri is null when the query had no subtitles parameter.
 */
public final class SplitUri {
    public final URI mediaUri;
    public final URI subtitlesUri;

    public SplitUri(URI mediaUri, URI subtitlesUri) {
        this.mediaUri = mediaUri;
        this.subtitlesUri = subtitlesUri;
    }
}
