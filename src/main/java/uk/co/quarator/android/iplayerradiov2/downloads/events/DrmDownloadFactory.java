/*
 * Wraps each task from another TaskFactory in a DrmDownload whose expiry date comes from the DRM
 * license store. create asks the wrapped factory for the task, then binds an ExpiryProvider to the
 * same id, which looks up the license on every getExpiryDate call rather than once. DrmDownload
 * forwards control calls to the inner task and registers its own listener on it. That listener
 * records progress in a DownloadProgress and passes each callback on to one replaceable state
 * listener, presenting the DrmDownload rather than the inner task as the source.
 */
package uk.co.quarator.android.iplayerradiov2.downloads.events;

import java.net.URI;
import java.util.Date;

import bbc.co.uk.mobiledrm.v3.download.DrmRequest;
import bbc.co.uk.mobiledrm.v3.download.LicenseStore;
import uk.co.quarator.android.iplayerradiov2.downloads.ui.NoOpDownloadListener;
import uk.co.quarator.android.iplayerradiov2.downloads.model.DownloadProgress;
import uk.co.quarator.download.Failure;
import uk.co.quarator.download.Task;
import uk.co.quarator.download.TaskFactory;

public final class DrmDownloadFactory implements TaskFactory {
    private final TaskFactory downloader;
    private LicenseStore licenseStore;
    
    public DrmDownloadFactory(final TaskFactory downloader, final LicenseStore licenseStore) {
        this.downloader = downloader;
        this.licenseStore = licenseStore;
    }
    
    @Override
    public Task create(final String id, final URI uri) {
        Task task = downloader.create(id, uri);
        DrmDownload.ExpiryProvider expiryProvider = new DrmDownload.ExpiryProvider() {
            @Override
            public Date expiryDate() {
                // The lookup uses a DrmRequest built from the task id, so the license must be
                // stored under that id; with no license the expiry date is null.
                bbc.co.uk.mobiledrm.v3.download.License license = licenseStore.getLicense(new DrmRequest(id));
                return license != null ? license.getExpiryDate() : null;
            }
        };
        return new DrmDownload(task, expiryProvider);
    }
    
    @Override
    public int getType() {
        // Reports the wrapped factory's type, so this factory stands in for it unchanged.
        return downloader.getType();
    }
    
    static class DrmDownload implements DownloadHandle {
        private final Task download;
        private final DownloadProgress progressTracker;
        private final DrmDownloadListener listener;
        private Task.TaskListener stateListener;
        private ExpiryProvider expiryProvider;
        
        public DrmDownload(final Task download, final ExpiryProvider expiryProvider) {
            progressTracker = new DownloadProgress();
            listener = new DrmDownloadListener();
            // Starts with a no-op listener so callbacks that arrive before addListener don't
            // hit a null.
            stateListener = NoOpDownloadListener.INSTANCE;
            this.download = download;
            this.expiryProvider = expiryProvider;
            // Registering here, once per DrmDownload, is what keeps progressTracker updated even
            // before any state listener is set.
            download.addListener(listener);
        }
        
        @Override
        public Date getExpiryDate() {
            return expiryProvider.expiryDate();
        }
        
        @Override
        public DownloadProgress getProgress() {
            return progressTracker;
        }
        
        @Override
        public void addListener(final Task.TaskListener stateListener) {
            // Replaces the current listener instead of adding one, so only the most recent caller
            // gets callbacks.
            this.stateListener = stateListener;
        }
        
        @Override
        public boolean isReady() {
            return download.isReady();
        }
        
        @Override
        public void start() {
            download.start();
        }
        
        @Override
        public int getType() {
            return download.getType();
        }
        
        @Override
        public URI getUri() {
            return download.getUri();
        }
        
        @Override
        public long getLength() {
            return download.getLength();
        }
        
        @Override
        public void cancel() {
            download.cancel();
        }
        
        @Override
        public void pause() {
            download.pause();
        }
        
        class DrmDownloadListener implements Task.TaskListener {
            
            @Override
            public void onFinished(final Task obj) {
                // Passes DrmDownload.this so listeners see the wrapper, with its expiry and
                // progress, not the inner task.
                stateListener.onFinished(DrmDownload.this);
            }
            
            @Override
            public void onProgress(final Task obj, final long progress, final long length) {
                // Progress is recorded before forwarding, so a listener that reads getProgress
                // inside onProgress sees the new values.
                progressTracker.setProgress(progress, length);
                stateListener.onProgress(DrmDownload.this, progress, length);
            }
            
            @Override
            public void onError(final Failure error) {
                stateListener.onError(error);
            }
            
        }
        
        interface ExpiryProvider {
            
            /**
             * Called on each getExpiryDate, so the answer follows the license store at call time.
             */
            Date expiryDate();
            
        }
        
    }
    
}
