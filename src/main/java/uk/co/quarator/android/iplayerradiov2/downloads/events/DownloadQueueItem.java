/*
 * Wraps one library Download together with a status and a progress value, and derives from it a
 * download type, a size in bytes, per-task views of its file and media transfers, and its
 * programme id and metadata. The type is classified from the download's tasks and cached. getSize
 * branches on that type and falls back to an estimate from play duration and the bitrate setting
 * when real lengths are missing. The item also supplies a factory that turns a completed download
 * into an on-demand or podcast play-queue entry.
 */
package uk.co.quarator.android.iplayerradiov2.downloads.events;

import java.util.HashMap;
import java.util.Map;

import uk.co.quarator.android.iplayerradiov2.application.SettingsProvider;
import uk.co.quarator.android.iplayerradiov2.downloads.model.DownloadItemReader;
import uk.co.quarator.android.iplayerradiov2.downloads.model.MetadataKey;
import uk.co.quarator.android.iplayerradiov2.downloads.status.DownloadedEpisodeDetails;
import uk.co.quarator.android.iplayerradiov2.downloads.status.EpisodeDetails;
import uk.co.quarator.android.iplayerradiov2.downloads.status.PodcastEpisodeData;
import uk.co.quarator.android.iplayerradiov2.downloads.status.PodcastFileType;
import uk.co.quarator.android.iplayerradiov2.downloads.ui.FileSizeEstimator;
import uk.co.quarator.android.iplayerradiov2.mediaselection.Bitrate;
import uk.co.quarator.android.iplayerradiov2.mediaselection.BitrateProvider;
import uk.co.quarator.android.iplayerradiov2.model.QueueableItem;
import uk.co.quarator.android.iplayerradiov2.model.UniqueId;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeBuilder;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.OnDemandPlayQueueEntry;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueEntry;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueEntryCreator;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PodcastPlayQueueEntry;
import uk.co.quarator.android.iplayerradiov2.ui.common.SizeFormatter;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings.download.DownloadBitrate;
import uk.co.quarator.download.Download;
import uk.co.quarator.download.Task;
import uk.co.quarator.download.transfer.FileDownload;

public class DownloadQueueItem implements QueueableItem, UniqueId {
    /**
     * getType picks these in the order Podcast, DrmStream, EnoughPodcast; the last is the fallback
     * for downloads with neither a PODCAST task nor a media stream task.
     */
    public enum DownloadType {Podcast, DrmStream, EnoughPodcast}
    public enum DownloadStatus {Incomplete, Failed, Deleted, Completed}

    private SettingsProvider appState;
    private BitrateProvider mediaResolver;

    private final Download item;
    private DownloadStatus status;
    private int progress;

    /**
     * Null until the first getType call, which computes and caches it.
     */
    private DownloadType type = null;

    DownloadQueueItem(final Download item, DownloadStatus status, BitrateProvider mediaResolver, SettingsProvider appState) {
        this.item = item;
        this.status = status;
        this.mediaResolver = mediaResolver;
        this.appState = appState;
    }

    public DownloadStatus getStatus() {
        return status;
    }

    public String getItemId() {
        return item.getId();
    }

    @Override
    public PlayQueueEntryCreator.PlayQueueEntryFactory getPlayQueueEntryFactory() {
        return new PlayQueueEntryFactoryImpl();
    }

    public long getSize() {
        long size = 0;
        // DrmStream example: two type-5 tasks of 3000000 and 0 bytes sum to 3000000, which is
        // returned; if both were 0 the sum is 0 and the estimate is used instead.
        switch (getType()) {
            case Podcast:
                size = getPodcastSize();
                break;
            case DrmStream:
                // Only type-5 tasks count here, so a DrmStream item whose media tasks are all type
                // 4 always gets an estimate.
                if (getMediaDownloads().isEmpty()) {
                    size = estimateSize();
                } else {
                    long downloadedSize = 0;
                    for (final DownloadHandle downloadHandle : getMediaDownloads().values()) {
                        long length = downloadHandle.getLength();
                        downloadedSize += length;
                    }

                    size = downloadedSize == 0 ? estimateSize() : downloadedSize;
                }
                break;
            case EnoughPodcast:
                // Assumes a task keyed "media_item" exists; for a missing key getStream returns
                // null here.
                size = getStream("media_item").getLength();
                break;
            default:
                size = 0;
                break;
        }
        return size;
    }

    public String getSizeText() {
        return SizeFormatter.formatMegabytes(getSize());
    }

    private long getPodcastSize() {
        // Parsed with Long.parseLong, so a missing or non-numeric FILE_SIZE throws
        // NumberFormatException.
        return PodcastEpisodeData.parseFileSize(item.getMetadata());
    }

    /**
     * PLAY_DURATION is in milliseconds: 60000 ms at 128000 bits per second gives 60 x 128000 / 8 =
     * 960000 bytes, plus 10% (96000) plus 1048576, so 2104576. A missing PLAY_DURATION throws
     * NumberFormatException.
     */
    private long estimateSize() {
        DownloadBitrate downloadBitrate = appState.getSettings();
        Bitrate bitrate = mediaResolver.bitrateFor(downloadBitrate);
        return FileSizeEstimator.estimateFileSize(Long.parseLong(item.getMetadata().get(MetadataKey.PLAY_DURATION.name())), bitrate);
    }

    public Map<String, String> getMetadata() {
        return item.getMetadata();
    }

    /**
     * Builds a new map on each call with only FileDownload tasks, each wrapped in a FileItem under
     * its task key, such as the PodcastFileType names DownloadedEpisodeDetails looks up.
     */
    public Map<String, FileItem> getFileDownloads() {
        final Map<String, FileItem> fileDownloads = new HashMap<String, FileItem>();
        for (final Map.Entry<String, Task> taskEntry : item.getTasks().entrySet()) {
            final Task task = taskEntry.getValue();
            if (task instanceof FileDownload) {
                final FileDownload fileDownload = (FileDownload) task;
                final FileItem downloadItem = new FileItem(fileDownload);
                fileDownloads.put(taskEntry.getKey(), downloadItem);
            }
        }

        return fileDownloads;
    }

    public Map<String, DownloadHandle> getMediaDownloads() {
        final Map<String, DownloadHandle> mediaDownloads = new HashMap<String, DownloadHandle>();
        for (final Map.Entry<String, Task> taskEntry : item.getTasks().entrySet()) {
            Task task = taskEntry.getValue();
            // Every type-5 task is cast to DownloadHandle, so each task of that type must
            // implement it.
            if (task.getType() == 5) {
                final DownloadHandle downloadHandle = (DownloadHandle) task;
                mediaDownloads.put(taskEntry.getKey(), downloadHandle);
            }
        }

        return mediaDownloads;
    }

    public DownloadType getType() {
        if (type == null) {
            // Podcast is tested first, so a download with both a PODCAST task and a media stream
            // is classed as Podcast; the cached result is not recomputed if the tasks later
            // change.
            if (isPodcast(item)) {
                type = DownloadType.Podcast;
            } else if (containsMediaStream(item)) {
                type = DownloadType.DrmStream;
            } else {
                type = DownloadType.EnoughPodcast;
            }
        }
        return type;
    }

    static boolean containsMediaStream(Download download) {
        for (Task task : download.getTasks().values()) {
            // task types 4 and 5 are media streams
            if (task.getType() == 4 || task.getType() == 5) {
                return true;
            }
        }
        return false;
    }

    static boolean isPodcast(Download download) {
        // Checks only for a task keyed by the PODCAST name, the key EpisodeDownloadRequest gives
        // the audio endpoint.
        return download.getTasks().containsKey(PodcastFileType.PODCAST.name());
    }

    public String getProgrammeId() {
        return item.getMetadata().get(MetadataKey.PROGRAMME_ID.name());
    }

    static String getItemProgrammeId(Download download) {
        return download.getMetadata().get(MetadataKey.PROGRAMME_ID.name());
    }

    public Map<String, String> getItemMetadata() {
        return this.item.getMetadata();
    }

    public boolean hasMediaStream() {
        return containsMediaStream(item);
    }

    @Override
    public String getUniqueId() {
        return getItemId();
    }

    /**
     * Changes the state of the item to failed.
     */
    public void markFailed() {
        this.status = DownloadStatus.Failed;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public Task getStream(String streamId) {
        return item.getTasks().get(streamId);
    }

    @Override
    public boolean hasGuidance() {
        // Only items with a media stream task are read through DownloadItemReader; all others
        // report no guidance.
        if (hasMediaStream()) {
            DownloadItemReader downloadItemReader = new DownloadItemReader(this);
            return downloadItemReader.hasGuidance();
        } else {
            return false;
        }
    }

    /**
     * Static and stateless: build works only on its argument, not on the item that made the
     * factory.
     */
    private static class PlayQueueEntryFactoryImpl implements PlayQueueEntryCreator.PlayQueueEntryFactory {
        @Override
        public PlayQueueEntry build(QueueableItem item) {
            // Returns null for anything that is not a Completed DownloadQueueItem, including
            // Incomplete, Failed and Deleted items.
            if (item instanceof DownloadQueueItem) {
                DownloadQueueItem downloadQueueItem = (DownloadQueueItem) item;
                if (downloadQueueItem.status == DownloadStatus.Completed) {
                    // Media-stream downloads become on-demand entries built from the stored
                    // entity; the rest become podcast entries keyed by the download id.
                    if (downloadQueueItem.hasMediaStream()) {
                        DownloadItemReader downloadItemReader = new DownloadItemReader(downloadQueueItem);
                        ProgrammeBuilder builder = new ProgrammeBuilder();
                        builder.setDownloadEntity(downloadItemReader);
                        return new OnDemandPlayQueueEntry(builder.build());
                    } else {
                        EpisodeDetails episodeDetails = new DownloadedEpisodeDetails(downloadQueueItem);
                        String seriesTitle = episodeDetails.getSeriesTitle();
                        String episodeTitle = episodeDetails.getEpisodeTitle();
                        return new PodcastPlayQueueEntry(episodeDetails.getPodcastId(), seriesTitle, episodeTitle);
                    }
                }
            }
            return null;
        }
    }
}
