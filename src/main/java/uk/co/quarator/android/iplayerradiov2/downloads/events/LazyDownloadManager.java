/*
 * Defers building the real DownloadManager until the first call of any method, then forwards every
 * call to it unchanged. getDelegate checks the volatile field without a lock and, only while it is
 * null, enters the synchronized initDelegate, which checks again before calling the provider, so
 * concurrent first calls create one delegate. Once create has returned a non-null manager, the
 * provider is not called again. Results, exceptions and listener registrations all come straight
 * from the delegate.
 */
package uk.co.quarator.android.iplayerradiov2.downloads.events;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.DetailedDataException;
import uk.co.quarator.android.iplayerradiov2.downloads.DownloadListener;
import uk.co.quarator.android.iplayerradiov2.downloads.status.DownloadedEpisodeDetails;
import uk.co.quarator.android.iplayerradiov2.downloads.status.EpisodeDetails;
import uk.co.quarator.android.iplayerradiov2.downloads.model.DownloadItemReader;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;
import uk.co.quarator.download.Metadata2;

/**
 * A DownloadManager wrapping another DownloadManager which is initialised lazily.
 */
public final class LazyDownloadManager implements DownloadManager {
    private static final String TAG = "l";
    /**
     * Supplies the delegate; it is called inside the lock, so a slow create holds up other first
     * callers until it returns.
     */
    private final DownloadManagerProvider provider;
    /**
     * Null until the first call; once set it is never changed or cleared.
     */
    private volatile DownloadManager delegate;

    public LazyDownloadManager(final DownloadManagerProvider provider) {
        this.provider = provider;
    }

    @Override
    public DownloadItemReader getEntity(final String entityId) {
        // Even a plain lookup creates the delegate if it doesn't exist yet.
        return getDelegate().getEntity(entityId);
    }

    @Override
    public EpisodeDetails getEpisodeDetails(final String entityId) throws DetailedDataException {
        return getDelegate().getEpisodeDetails(entityId);
    }

    @Override
    public void clear() {
        getDelegate().clear();
    }

    @Override
    public void restrictDownloadsToWifi() {
        getDelegate().restrictDownloadsToWifi();
    }

    @Override
    public void allowDownloadsOnMobile() {
        getDelegate().allowDownloadsOnMobile();
    }

    @Override
    public void addRequest(final Metadata2 metadata) {
        getDelegate().addRequest(metadata);
    }

    @Override
    public void addProgramme(final Programme programme) {
        getDelegate().addProgramme(programme);
    }

    @Override
    public void addPodcastEpisode(final PodcastEpisode podcastEpisode) {
        getDelegate().addPodcastEpisode(podcastEpisode);
    }

    @Override
    public void cancel(final String identifier) {
        getDelegate().cancel(identifier);
    }

    @Override
    public boolean isDownloading(final String entityId) {
        return getDelegate().isDownloading(entityId);
    }

    @Override
    public boolean isCompleted(final String entityId) {
        return getDelegate().isCompleted(entityId);
    }

    @Override
    public boolean isFailed(final String entityId) {
        return getDelegate().isFailed(entityId);
    }

    @Override
    public boolean isDeleted(final String entityId) {
        return getDelegate().isDeleted(entityId);
    }

    @Override
    public void addDownloadListener(final DownloadListener listener) {
        // Listeners go straight to the delegate, so registering one also triggers creation;
        // nothing is buffered here.
        getDelegate().addDownloadListener(listener);
    }

    @Override
    public void removeDownloadListener(final DownloadListener listener) {
        getDelegate().removeDownloadListener(listener);
    }

    @Override
    public List<DownloadQueueItem> getActiveDownloads() {
        return getDelegate().getActiveDownloads();
    }

    @Override
    public List<DownloadQueueItem> getCompletedDownloads() {
        return getDelegate().getCompletedDownloads();
    }

    @Override
    public List<DownloadQueueItem> getFailedDownloads() {
        return getDelegate().getFailedDownloads();
    }

    @Override
    public DownloadItemReader getCompletedEntity(final String entityId) throws DetailedDataException {
        return getDelegate().getCompletedEntity(entityId);
    }

    @Override
    public DownloadItemReader findEntity(final String entityId) throws DetailedDataException {
        return getDelegate().findEntity(entityId);
    }

    @Override
    public void deleteAll() {
        // deleteAll, retryFailed and clear act on the delegate's own state; this class keeps none
        // of its own.
        getDelegate().deleteAll();
    }

    @Override
    public void retryFailed() {
        getDelegate().retryFailed();
    }

    @Override
    public void remove(final String entityId) {
        getDelegate().remove(entityId);
    }

    @Override
    public void addEpisode(final DownloadedEpisodeDetails entry) {
        getDelegate().addEpisode(entry);
    }

    @Override
    public void addFile(final String key, final DownloadCallback callback) throws DownloadNotFoundException {
        getDelegate().addFile(key, callback);
    }

    @Override
    public int getCount() {
        return getDelegate().getCount();
    }

    @Override
    public boolean isDownloadAllowed() {
        return getDelegate().isDownloadAllowed();
    }

    private DownloadManager getDelegate() {
        // This unlocked check skips the lock once the delegate exists. The field is volatile,
        // so another thread sees a fully built delegate once it is set.
        if (delegate == null) {
            initDelegate();
        }
        return delegate;
    }

    private synchronized void initDelegate() {
        if (delegate == null) {
            // If create throws, the exception reaches the caller and delegate stays null, so the
            // next call runs create again; a null result is likewise retried on the next call.
            delegate = provider.create();
        }
    }

    @Override
    public DownloadHandle getDownloadItem(String key) {
        // Hands back the delegate's handle for the key as it is.
        return getDelegate().getDownloadItem(key);
    }

    public interface DownloadManagerProvider {
        /**
         * Must return the manager to forward to; getDelegate returns whatever this gives.
         */
        DownloadManager create();
    }

}
