/*
 * Presents a queued download as EpisodeDetails: identifiers, file locations and size come from the
 * DownloadQueueItem's streams, while titles and duration come from an EpisodeInfo that
 * MetadataMapper builds once, in the constructor, from the item's metadata.
 */
package uk.co.quarator.android.iplayerradiov2.downloads.enough;

import java.io.File;
import java.net.URI;

import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadQueueItem;
import uk.co.quarator.android.iplayerradiov2.downloads.status.EpisodeDetails;

public final class DownloadDetails implements EpisodeDetails {
    private final EpisodeInfo metadata;
    private final DownloadQueueItem item;

    public DownloadDetails(final DownloadQueueItem item) {
        this.item = item;
        metadata = MetadataMapper.toEpisodeInfo(item.getMetadata());
    }

    @Override
    public String getPodcastId() {
        return item.getItemId();
    }

    @Override
    public String getImageFile() {
        // File(URI) accepts only absolute file: URIs and throws IllegalArgumentException
        // otherwise, so the image stream's destination must be a local file.
        return toFilePath(findItem("image_item").getDestinationUri());
    }

    private String toFilePath(final URI uri) {
        return new File(uri).toString();
    }

    @Override
    public String getPodcastFile() {
        // Unlike getImageFile, this returns the destination URI's string form with its scheme, not
        // a file path.
        return findItem("media_item").getDestinationUri().toString();
    }

    private FileCopyTask findItem(final String itemId) {
        // Throws ClassCastException if the stream under this id is not a FileCopyTask.
        return (FileCopyTask) item.getStream(itemId);
    }

    @Override
    public String getEpisodeTitle() {
        return metadata.getEpisodeTitle();
    }

    @Override
    public long getDuration() {
        return metadata.getDurationMillis();
    }

    @Override
    public StationId getStationId() {
        return StationId.NULL;
    }

    @Override
    public String getSeriesTitle() {
        return metadata.getPodcastTitle();
    }

    @Override
    public long getFileSize() {
        return item.getStream("media_item").getLength();
    }
}
