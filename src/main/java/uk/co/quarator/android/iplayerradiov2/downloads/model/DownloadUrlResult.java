/*
 * An immutable pair of strings set once in the constructor.
 */
package uk.co.quarator.android.iplayerradiov2.downloads.model;

/**
 * What a programme's download lookup finds: the programme version id, which is saved with the
 * download as its metadata and names the programme its DRM licence is asked for, and the media URL.
 */
public final class DownloadUrlResult {
    private final String metadata;
    private final String uri;

    public DownloadUrlResult(String metadata, String uri) {
        this.metadata = metadata;
        this.uri = uri;
    }

    public String getMetadata() {
        return metadata;
    }

    /**
     * Another name for getMetadata: both return the same field.
     */
    public String getProgrammeId() {
        return metadata;
    }

    public String getUri() {
        return uri;
    }
}
