/*
 * Defines the operations for queueing and tracking downloads: adding episodes, programmes, podcast
 * episodes or Metadata2 requests, attaching files to a download by id, querying active, completed,
 * failed and deleted items, switching between Wi-Fi-only and mobile downloading, and registering
 * DownloadListener callbacks. EMPTY implements every method with no side effects, so it can be
 * passed where a DownloadManager is required but nothing should happen. EMPTY is an anonymous
 * class inside the interface, so any method added to the interface must also be implemented there
 * or this file stops compiling.
 */
package uk.co.quarator.android.iplayerradiov2.downloads.events;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.DetailedDataException;
import uk.co.quarator.android.iplayerradiov2.downloads.DownloadListener;
import uk.co.quarator.android.iplayerradiov2.downloads.model.DownloadItemReader;
import uk.co.quarator.android.iplayerradiov2.downloads.status.DownloadedEpisodeDetails;
import uk.co.quarator.android.iplayerradiov2.downloads.status.EpisodeDetails;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;
import uk.co.quarator.download.Metadata2;

public interface DownloadManager {

    /**
     * Each command here does nothing and each query returns null, false or 0, so callers holding
     * EMPTY must null-check list and entity results rather than expect empty collections.
     */
    public static final DownloadManager EMPTY = new DownloadManager() {
        // This override has no throws clause, so addFile on EMPTY never raises
        // DownloadNotFoundException.
        @Override
        public void addFile(String downloadId, DownloadCallback callback) {

        }

        @Override
        public void addDownloadListener(DownloadListener downloadListener) {

        }

        @Override
        public void addEpisode(DownloadedEpisodeDetails episodeDownload) {

        }

        @Override
        public void addProgramme(Programme programme) {

        }

        @Override
        public void addPodcastEpisode(PodcastEpisode episode) {

        }

        @Override
        public void addRequest(Metadata2 request) {

        }

        // Java allows an override to drop the checked exception, so EMPTY answers every id with
        // null instead of throwing DetailedDataException.
        @Override
        public EpisodeDetails getEpisodeDetails(String id) {
            return null;
        }

        @Override
        public void restrictDownloadsToWifi() {

        }

        @Override
        public void removeDownloadListener(DownloadListener downloadListener) {

        }

        @Override
        public void allowDownloadsOnMobile() {

        }

        @Override
        public void cancel(String downloadId) {

        }

        // Returns null, not an empty list, as do getCompletedDownloads and getFailedDownloads
        // below.
        @Override
        public List<DownloadQueueItem> getActiveDownloads() {
            return null;
        }

        @Override
        public boolean isDownloading(String id) {
            return false;
        }

        @Override
        public List<DownloadQueueItem> getCompletedDownloads() {
            return null;
        }

        @Override
        public boolean isCompleted(String id){
            return false;
        }

        @Override
        public List<DownloadQueueItem> getFailedDownloads() {
            return null;
        }

        @Override
        public boolean isFailed(String id) {
            return false;
        }

        @Override
        public void deleteAll() {

        }

        // Like isDownloading, isCompleted and isFailed, this reports false for any id, so no id
        // has any status in EMPTY.
        @Override
        public boolean isDeleted(String id){
            return false;
        }

        @Override
        public void retryFailed() {

        }

        @Override
        public int getCount() {
            return 0;
        }

        // Downloads are reported as not allowed, and restrictDownloadsToWifi and
        // allowDownloadsOnMobile are no-ops, so this answer never changes on EMPTY.
        @Override
        public boolean isDownloadAllowed() {
            return false;
        }

        @Override
        public DownloadItemReader getEntity(String id) {
            return null;
        }

        @Override
        public DownloadItemReader getCompletedEntity(String id) {
            return null;
        }

        @Override
        public void remove(String itemId) {

        }

        @Override
        public void clear() {

        }

        @Override
        public DownloadHandle getDownloadItem(String downloadItemId) {
            return null;
        }

        // Returns null rather than throwing DetailedDataException, so on EMPTY findEntity behaves
        // like getEntity.
        @Override
        public DownloadItemReader findEntity(String id) {
            return null;
        }
    };

    /**
     * May throw DownloadNotFoundException when the file cannot be added to the download with the given id.
     */
    public void addFile(String downloadId, DownloadCallback callback) throws DownloadNotFoundException;

    public void addDownloadListener(DownloadListener downloadListener);

    public void addEpisode(DownloadedEpisodeDetails episodeDownload);

    public void addProgramme(Programme programme);

    public void addPodcastEpisode(PodcastEpisode episode);

    public void addRequest(Metadata2 metadata);

    public EpisodeDetails getEpisodeDetails(String id) throws DetailedDataException;

    public void restrictDownloadsToWifi();

    public void removeDownloadListener(DownloadListener downloadListener);

    public void allowDownloadsOnMobile();

    public void cancel(String downloadId);

    public List<DownloadQueueItem> getActiveDownloads();

    public boolean isDownloading(String id);

    public List<DownloadQueueItem> getCompletedDownloads();

    public boolean isCompleted(String id);

    public List<DownloadQueueItem> getFailedDownloads();

    public boolean isFailed(String id);

    public void deleteAll();

    public boolean isDeleted(String id);

    public void retryFailed();

    public int getCount();

    public boolean isDownloadAllowed();

    /**
     * Null when no download matches; findEntity below throws DetailedDataException instead.
     */
    public DownloadItemReader getEntity(String id);

    /**
     * getCompletedEntity and findEntity share this checked exception, while getEntity and
     * getDownloadItem declare none.
     */
    DownloadItemReader getCompletedEntity(String id) throws DetailedDataException;

    public void remove(String itemId);

    public void clear();

    DownloadHandle getDownloadItem(String downloadItemId);

    DownloadItemReader findEntity(String id) throws DetailedDataException;
}
