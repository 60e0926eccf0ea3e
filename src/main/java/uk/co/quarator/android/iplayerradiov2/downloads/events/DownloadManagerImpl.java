/*
 * Adapts the download engine to the app's DownloadManager. The constructor adds three queue
 * conditions (network policy, any connection, MSI not mandatory), removes downloads that hold a
 * type-4 task, checks the queue if allowed, and then sets a DownloadEventPublisher as the engine
 * observer that listeners attach to. Queries read the engine's three lists, getDownloads,
 * getRunningDownloads and getPausedDownloads, and wrap each Download as a DownloadQueueItem tagged
 * Completed, Incomplete or Failed in that order. The mobileAllowed flag is state shared with
 * PausableCondition; changing it always calls checkQueue afterwards.
 */
package uk.co.quarator.android.iplayerradiov2.downloads.events;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import uk.co.quarator.android.iplayerradiov2.application.SettingsProvider;
import uk.co.quarator.android.iplayerradiov2.application.msi.MsiManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.DetailedDataException;
import uk.co.quarator.android.iplayerradiov2.downloads.DownloadListener;
import uk.co.quarator.android.iplayerradiov2.downloads.enough.DownloadDetails;
import uk.co.quarator.android.iplayerradiov2.downloads.model.DownloadItemReader;
import uk.co.quarator.android.iplayerradiov2.downloads.model.MetadataKey;
import uk.co.quarator.android.iplayerradiov2.downloads.model.ProgrammeDownloadSource;
import uk.co.quarator.android.iplayerradiov2.downloads.status.DownloadedEpisodeDetails;
import uk.co.quarator.android.iplayerradiov2.downloads.status.EpisodeDetails;
import uk.co.quarator.android.iplayerradiov2.downloads.status.EpisodeDownloadRequest;
import uk.co.quarator.android.iplayerradiov2.mediaselection.BitrateProvider;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;
import uk.co.quarator.download.Condition;
import uk.co.quarator.download.Download;
import uk.co.quarator.download.Metadata2;
import uk.co.quarator.download.Task;

/**
 * Adapts the download engine to DownloadManager; the mobileAllowed flag and pausable together decide
 * whether the queue may run.
 */
public final class DownloadManagerImpl implements DownloadManager {

    private static final String TAG = "uk.co.quarator.android.iplayerradiov2.downloads.e.f";
    private final uk.co.quarator.download.DownloadEngine downloadManager;
    private final ImageSizeSource imageSizeSource;
    private final BitrateProvider bitrateProvider;
    private SettingsProvider settingsProvider;
    private Pausable pausable;
    private final DownloadEventPublisher publisher;
    /**
     * Starts false, so until allowDownloadsOnMobile is called PausableCondition passes only on
     * Wi-Fi.
     */
    private boolean mobileAllowed = false;

    /**
     * Conditions are added before the startup removal and queue check, so the first check already
     * applies them. The publisher is created and set as observer last, after that first check.
     */
    DownloadManagerImpl(uk.co.quarator.download.DownloadEngine downloadManager, Pausable pausable,
            ImageSizeSource imageSizeSource, BitrateProvider bitrateProvider,
            SettingsProvider settingsProvider, MsiManager msiManager) {
        this.downloadManager = downloadManager;
        this.pausable = pausable;
        this.imageSizeSource = imageSizeSource;
        this.bitrateProvider = bitrateProvider;
        this.settingsProvider = settingsProvider;
        // PausableCondition is an inner, non-static class, so it reads this instance's
        // mobileAllowed and pausable each time the engine asks.
        this.downloadManager.addCondition(new PausableCondition());
        this.downloadManager.addCondition(new PausedCondition(pausable));
        this.downloadManager.addCondition(new MsiCondition(msiManager));
        removeFailedDownloads();
        // isDownloadAllowed returns isMobileAllowedOrWifi, so the queue is checked here only when mobile is allowed or on
        // Wi-Fi.
        if (isDownloadAllowed()) {
            checkQueue();
        }
        publisher = new DownloadEventPublisher(bitrateProvider, this.settingsProvider);
        this.downloadManager.setObserver(publisher);
    }

    private void removeFailedDownloads() {
        for (String s : findFailedIds()) {
            downloadManager.remove(s);
        }
    }

    // Ids of all known downloads that contain a task of type 4
    private String[] findFailedIds() {

        // The three lists are joined into one, and the inner loop stops at the first type-4 task,
        // so each Download in the joined list adds its id at most once.
        List<String> ids = new ArrayList<String>();

        List<Download> running = downloadManager.getRunningDownloads();
        List<Download> waiting = downloadManager.getDownloads();
        List<Download> failed = downloadManager.getPausedDownloads();

        List<Download> allActive = new ArrayList<Download>();
        allActive.addAll(running);
        allActive.addAll(waiting);
        allActive.addAll(failed);

        for (Download download : allActive) {
            Map<String, Task> tasks = download.getTasks();
            Collection<Task> values = tasks.values();
            for (Task task : values) {
                if (task.getType() == 4) {
                    ids.add(download.getId());
                    break;
                }
            }
        }

        // When no download matches, the array is empty and removeFailedDownloads removes nothing.
        return ids.toArray(new String[ids.size()]);
    }

    @Override
    public void addRequest(Metadata2 metadata) {
        downloadManager.enqueue(metadata);
    }

    @Override
    public void addProgramme(Programme programme) {
        // A Programme is wrapped in ProgrammeDownloadSource before it is queued. enqueueDrm does
        // the same for a DownloadItemReader when a failed item is requeued.
        downloadManager.enqueue(new ProgrammeDownloadSource(programme));
    }

    @Override
    public void addPodcastEpisode(PodcastEpisode podcastEpisode) {
        // The image size is read at enqueue time and stored in the request, so later changes from
        // imageSizeSource don't affect downloads already queued.
        String size = imageSizeSource.getSize();
        EpisodeDownloadRequest request = new EpisodeDownloadRequest(podcastEpisode, size);
        addRequest(request);
    }

    @Override
    public void addDownloadListener(DownloadListener listener) {
        publisher.addListener(listener);
    }

    @Override
    public void removeDownloadListener(DownloadListener listener) {
        publisher.removeListener(listener);
    }

    @Override
    public boolean isDownloading(String id) {
        return downloadManager.isCompleted(id);
    }

    /**
     * Both helpers draw only from getActiveDownloads, that is the engine's getDownloads list, so
     * running and paused downloads are never searched here. Expired media-stream items have
     * already been dropped.
     */
    private List<EpisodeDetails> getPodcastDownloads() {
        List<DownloadQueueItem> allDownloads = getActiveDownloads();
        return toPodcastEpisodes(allDownloads);
    }

    private List<DownloadItemReader> getDrmDownloads() {
        List<DownloadQueueItem> allDownloads = getActiveDownloads();
        return toDrmDownloads(allDownloads);
    }

    @Override
    public DownloadItemReader getEntity(String id) {
        DownloadItemReader entity = null;
        // Rebuilds the full DRM list on each call and scans it in order, so the first download
        // whose item id matches is the one returned.
        for (DownloadItemReader download : getDrmDownloads()) {
            String itemId = download.getItemId();
            // Matches the given id against each download's item id, not its programme id, and
            // returns null when nothing matches.
            if (itemId.equals(id)) {
                entity = download;
                break;
            }
        }
        return entity;
    }

    @Override
    public EpisodeDetails getEpisodeDetails(String podcastId) throws DetailedDataException {
        // Returns the first podcast or EnoughPodcast entry with this podcast id, and throws rather
        // than returning null when none is found.
        for (EpisodeDetails episode : getPodcastDownloads()) {
            if (episode.getPodcastId().equals(podcastId)) {
                return episode;
            }
        }
        throw new DetailedDataException("No podcast found for id " + podcastId);
    }

    @Override
    public List<DownloadQueueItem> getActiveDownloads() {
        List<Download> downloads = downloadManager.getDownloads();
        // Items from getDownloads are tagged Completed. toQueueItems drops expired media-stream
        // items, so an expired DRM download is left out here even while the engine still holds it.
        return toQueueItems(downloads, DownloadQueueItem.DownloadStatus.Completed);
    }

    @Override
    public List<DownloadQueueItem> getCompletedDownloads() {
        // Items from getRunningDownloads are tagged Incomplete and filtered for expiry the same
        // way.
        List<Download> downloads = downloadManager.getRunningDownloads();
        return toQueueItems(downloads, DownloadQueueItem.DownloadStatus.Incomplete);
    }

    @Override
    public List<DownloadQueueItem> getFailedDownloads() {
        // Items from getPausedDownloads are tagged Failed; remove, and the last step of
        // findEntity, read this list.
        List<Download> downloads = downloadManager.getPausedDownloads();
        return toQueueItems(downloads, DownloadQueueItem.DownloadStatus.Failed);
    }

    @Override
    public void cancel(String id) {
        downloadManager.remove(id);
    }

    @Override
    public void remove(String id) {
        // Searches only the paused list. The first item with this id that has a media stream is
        // queued again as a new ProgrammeDownloadSource built from its reader. An id that is
        // missing, or whose item has no media stream, leaves the engine unchanged.
        for (DownloadQueueItem item : getFailedDownloads()) {
            if (item.getItemId().equals(id) && item.hasMediaStream()) {
                enqueueDrm(new DownloadItemReader(item));
                break;
            }
        }
    }

    private void enqueueDrm(DownloadItemReader entity) {
        ProgrammeDownloadSource downloadSource = new ProgrammeDownloadSource(entity);
        downloadManager.enqueue(downloadSource);
    }

    @Override
    public void addEpisode(DownloadedEpisodeDetails details) {
        // Goes back through addPodcastEpisode, so the image size is read again from
        // imageSizeSource at this point.
        addPodcastEpisode(details.toPodcastEpisode());
    }

    @Override
    public void addFile(String url, DownloadCallback callback)
            throws DownloadNotFoundException {
        // The url is used as a download id for findQueueItem. When none of the three lists holds
        // it, the checked DownloadNotFoundException is thrown and the callback is never called.
        DownloadQueueItem item = findQueueItem(url);
        if (item == null) {
            throw new DownloadNotFoundException();
        } else {
            dispatch(callback, item);
        }
    }

    @Override
    public int getCount() {
        // Adds up the raw sizes of all three engine lists; unlike the query methods it does not go
        // through toQueueItems, so expired items are counted too.
        return downloadManager.getDownloads().size() + downloadManager.getRunningDownloads().size() +
                downloadManager.getPausedDownloads().size();
    }

    private void dispatch(DownloadCallback callback, DownloadQueueItem item) {

        // DrmStream items reach onDownloadChanged as a DownloadItemReader; Podcast and
        // EnoughPodcast items reach onStatusChanged as different detail types; any other type gets
        // no callback.
        switch (item.getType()) {
            case DrmStream:
                callback.onDownloadChanged(new DownloadItemReader(item));
                break;
            case Podcast:
                callback.onStatusChanged(new DownloadedEpisodeDetails(item));
                break;
            case EnoughPodcast:
                callback.onStatusChanged(new DownloadDetails(item));
                break;
            default:
                break;
        }

    }

    /**
     * Searches getDownloads (Completed), then running (Incomplete), then paused (Failed), and the
     * first list with a match decides the status. It returns null when no list has the id. Expired
     * items are not filtered here.
     */
    private DownloadQueueItem findQueueItem(String id) {
        Download download = findDownload(id, downloadManager.getDownloads());
        DownloadQueueItem item = null;
        if (download != null) {
            item = new DownloadQueueItem(download,
                    DownloadQueueItem.DownloadStatus.Completed, bitrateProvider, settingsProvider);
        } else {
            download = findDownload(id, downloadManager.getRunningDownloads());
            if (download == null) {
                download = findDownload(id, downloadManager.getPausedDownloads());
                if (download != null) {
                    item = new DownloadQueueItem(download,
                            DownloadQueueItem.DownloadStatus.Failed, bitrateProvider,
                            settingsProvider);
                }
            } else {
                item = new DownloadQueueItem(download,
                        DownloadQueueItem.DownloadStatus.Incomplete, bitrateProvider,
                        settingsProvider);
            }

        }
        return item;
    }

    private Download findDownload(String id, List<Download> downloads) {
        for (Download item : downloads) {
            // The id must not be null, since id.equals would throw a NullPointerException; a
            // download with a null id simply doesn't match.
            if (id.equals(item.getId())) {
                return item;
            }
        }
        return null;
    }

    @Override
    public boolean isDeleted(String downloadId) {
        for (Download download : downloadManager.getPausedDownloads()) {
            if (download.getId().equals(downloadId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isCompleted(String id) {
        return downloadManager.isRunning(id);
    }

    @Override
    public boolean isFailed(String s) {
        return downloadManager.isQueued(s);
    }

    @Override
    public void clear() {
        // Only triggers a queue check and removes nothing.
        checkQueue();
    }

    @Override
    public void allowDownloadsOnMobile() {
        // The flag is set before checkQueue, so PausableCondition already sees the new value
        // during that check.
        mobileAllowed = true;
        checkQueue();
    }

    @Override
    public void restrictDownloadsToWifi() {
        mobileAllowed = false;
        checkQueue();
    }

    private void checkQueue() {
        downloadManager.checkQueue();
    }

    private List<DownloadQueueItem> toQueueItems(List<Download> downloads,
            DownloadQueueItem.DownloadStatus status) {
        List<DownloadQueueItem> queue = new ArrayList<DownloadQueueItem>();
        for (Download download : downloads) {
            DownloadQueueItem item = new DownloadQueueItem(download, status, bitrateProvider,
                    settingsProvider);
            // Only items with a media stream are checked for expiry; all other items are always
            // kept.
            if (item.hasMediaStream()) {
                if (!(new DownloadItemReader(item).isExpired())) {
                    queue.add(item);
                }
            } else {
                queue.add(item);
            }
        }
        return queue;
    }

    /**
     * Podcast items become DownloadedEpisodeDetails and EnoughPodcast items become
     * DownloadDetails; all other types, DrmStream among them, are skipped.
     */
    private List<EpisodeDetails> toPodcastEpisodes(List<DownloadQueueItem> allDownloads) {
        List<EpisodeDetails> podcasts = new ArrayList<EpisodeDetails>();
        for (DownloadQueueItem current : allDownloads) {
            if (current.getType() == DownloadQueueItem.DownloadType.Podcast) {
                DownloadedEpisodeDetails episode = new DownloadedEpisodeDetails(current);
                podcasts.add(episode);
            } else if (current.getType() == DownloadQueueItem.DownloadType.EnoughPodcast) {
                podcasts.add(new DownloadDetails(current));
            }
        }
        return podcasts;
    }

    /**
     * Keeps only items with a media stream, each wrapped in a DownloadItemReader.
     */
    private List<DownloadItemReader> toDrmDownloads(List<DownloadQueueItem> allDownloads) {
        List<DownloadItemReader> podcasts = new ArrayList<DownloadItemReader>();
        for (DownloadQueueItem current : allDownloads) {
            if (current.hasMediaStream()) {
                DownloadItemReader episode = new DownloadItemReader(current);
                podcasts.add(episode);
            }
        }
        return podcasts;
    }

    @Override
    public DownloadItemReader getCompletedEntity(String programmeId)
            throws DetailedDataException {

        // Looks only in the getDownloads list; findEntity also searches the other two lists.
        return findDrmDownload(programmeId,
                downloadManager.getDownloads(),
                DownloadQueueItem.DownloadStatus.Completed);

    }

    /**
     * The static DownloadQueueItem checks run before a full item is built, so only candidates are
     * wrapped. An expired match is skipped and the scan goes on, so a later unexpired download
     * with the same programme id can still be returned. If nothing is found it throws.
     */
    private DownloadItemReader findDrmDownload(String programmeId, List<Download> downloads,
            DownloadQueueItem.DownloadStatus status) throws DetailedDataException {
        for (Download download : downloads) {

            boolean match = DownloadQueueItem.containsMediaStream(download);

            if (match) {
                String id = DownloadQueueItem.getItemProgrammeId(download);
                if (id.equals(programmeId)) {
                    DownloadQueueItem queueItem = new DownloadQueueItem(download, status,
                            bitrateProvider, settingsProvider);
                    DownloadItemReader reader = new DownloadItemReader(queueItem);
                    if (!reader.isExpired()) {
                        return reader;
                    }
                }
            }
        }

        throw new DetailedDataException();
    }

    @Override
    public DownloadItemReader findEntity(String programmeId) throws DetailedDataException {
        // Tries the lists in the same order as findQueueItem, and each miss is caught to move on
        // to the next. For example, a programme found only in the paused list causes two caught
        // exceptions and returns a reader with Failed status. A miss in all three lists sends the
        // third exception to the caller.
        DownloadItemReader reader;
        try {
            reader = findDrmDownload(programmeId,
                    downloadManager.getDownloads(),
                    DownloadQueueItem.DownloadStatus.Completed);
        } catch (DetailedDataException e1) {
            try {
                reader = findDrmDownload(programmeId,
                        downloadManager.getRunningDownloads(),
                        DownloadQueueItem.DownloadStatus.Incomplete);
            } catch (DetailedDataException e2) {
                reader = findDrmDownload(programmeId,
                        downloadManager.getPausedDownloads(),
                        DownloadQueueItem.DownloadStatus.Failed);
            }
        }
        return reader;
    }

    @Override
    public void deleteAll() {
        // Completed and running downloads go through cancelAllIn, which cancels only expired
        // media-stream items, while every paused download is cancelled. The paused list is copied
        // into a local list before cancel calls remove, so the loop doesn't depend on whether the
        // engine's list reflects removals.
        List<Download> completed = downloadManager.getDownloads();
        List<Download> incomplete = downloadManager.getRunningDownloads();
        List<Download> paused = new ArrayList<>();
        paused.addAll(downloadManager.getPausedDownloads());

        cancelAllIn(completed);
        cancelAllIn(incomplete);
        for (Download download : paused) {
            cancel(download.getId());
        }
    }

    @Override
    public void retryFailed() {
        downloadManager.checkQueue();
    }

    @Override
    public boolean isDownloadAllowed() {
        return isMobileAllowedOrWifi();
    }

    @Override
    public DownloadHandle getDownloadItem(String decisionId) {

        // Finds the item across all three lists and returns the media download stored under the
        // STREAM key name; the result is null when no queue item has this id.
        DownloadQueueItem item = findQueueItem(decisionId);
        return item != null ?
                item.getMediaDownloads().get(MetadataKey.STREAM.name()) : null;
    }

    /**
     * Ids are collected first and cancelled afterwards, so the list is not changed during the
     * scan. Each id is looked up again through findQueueItem, so its status comes from the first
     * list that holds it.
     */
    private void cancelAllIn(List<Download> downloads) {
        List<String> toRemove = new ArrayList<String>();
        for (Download incompleteDownload : downloads) {
            DownloadQueueItem item = findQueueItem(incompleteDownload.getId());
            if (item != null) {
                if (item.hasMediaStream()) {
                    DownloadItemReader reader = new DownloadItemReader(item);
                    if (reader.isExpired()) {
                        toRemove.add(incompleteDownload.getId());
                    }
                }
            }
        }
        for (String id : toRemove) {
            cancel(id);
        }
    }

    /**
     * Supplies the size string stored in each EpisodeDownloadRequest at enqueue time.
     */
    public static interface ImageSizeSource {

        String getSize();

    }

    /**
     * Holds the whole queue while the MsiManager reports MSI as mandatory.
     */
    private static class MsiCondition implements Condition {

        private MsiManager msiManager;

        public MsiCondition(MsiManager msiManager) {
            this.msiManager = msiManager;
        }

        @Override
        public boolean isSatisfied() {
            return !msiManager.isMandatory();
        }
    }

    /**
     * Enforces the Wi-Fi policy: on mobile data with mobileAllowed false, this condition fails.
     */
    class PausableCondition implements Condition {

        @Override
        public boolean isSatisfied() {
            return isMobileAllowedOrWifi();
        }

    }

    /**
     * Requires any connection. With mobileAllowed true but no connection at all, PausableCondition
     * passes and this one still fails.
     */
    private static class PausedCondition implements Condition {

        private final Pausable pausable;

        public PausedCondition(Pausable pausable) {
            this.pausable = pausable;
        }

        @Override
        public boolean isSatisfied() {
            return pausable.isConnected();
        }

    }

    private boolean isMobileAllowedOrWifi() {
        // True when downloads on mobile are allowed through allowDownloadsOnMobile or when the Wi-Fi check passes.
        return mobileAllowed || pausable.isOnWifi();
    }

}
