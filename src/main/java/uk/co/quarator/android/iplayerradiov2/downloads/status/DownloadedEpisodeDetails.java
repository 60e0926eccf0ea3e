/*
 * Adapts a downloaded podcast DownloadQueueItem to EpisodeDetails: titles, duration and station
 * come from a PodcastEpisodeData built once over the item's metadata, while file paths come from
 * the item's FileDownload tasks keyed by PodcastFileType names.
 */
package uk.co.quarator.android.iplayerradiov2.downloads.status;

import java.io.File;

import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadQueueItem;
import uk.co.quarator.android.iplayerradiov2.downloads.events.FileItem;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;

/**
 * Wrapper class for easier access to details for a downloaded podcast episode
 */
public class DownloadedEpisodeDetails implements EpisodeDetails {
    private DownloadQueueItem download;
    private PodcastEpisodeData episodeData;

    public DownloadedEpisodeDetails(DownloadQueueItem download) {
        this.download = download;
        episodeData = new PodcastEpisodeData(download.getMetadata());
    }

    @Override
    public String getPodcastId() {
        return download.getItemId();
    }

    @Override
    public String getImageFile() {
        FileItem fileItem = getImageDownload();
        // Returns null when the download has no IMAGE file task.
        return fileItem == null ? null : new File(fileItem.getFilePath()).toString();
    }

    private FileItem getImageDownload() {
        return download.getFileDownloads().get(PodcastFileType.IMAGE.name());
    }

    @Override
    public String getPodcastFile() {
        // Requires a PODCAST file task; unlike getImageFile there is no null branch.
        return download.getFileDownloads().get(PodcastFileType.PODCAST.name()).getFilePath().toString();
    }

    @Override
    public String getEpisodeTitle() {
        return episodeData.getEpisodeTitle();
    }

    @Override
    public long getDuration() {
        return episodeData.getDuration();
    }

    @Override
    public StationId getStationId() {
        return episodeData.getStationId();
    }

    @Override
    public String getSeriesTitle() {
        return episodeData.getSeriesTitle();
    }

    @Override
    public long getFileSize() {
        // Parses FILE_SIZE with Long.parseLong straight from metadata rather than through
        // episodeData, which uses Long.decode; both read the decimal strings
        // PodcastEpisodeData.toMap writes the same way.
        return PodcastEpisodeData.parseFileSize(download.getMetadata());
    }

    public PodcastEpisode toPodcastEpisode() {
        return episodeData.toPodcastEpisode();
    }
}
