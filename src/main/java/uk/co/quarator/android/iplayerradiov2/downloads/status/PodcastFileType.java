package uk.co.quarator.android.iplayerradiov2.downloads.status;

/**
 * File types of downloads that make up a podcast (used for downloader identifiers and transfers)
 */
public enum PodcastFileType {
    /**
     * Constant names serve as task keys in the downloader, so renaming one breaks lookups of
     * existing downloads.
     */
    PODCAST,
    IMAGE;
}
