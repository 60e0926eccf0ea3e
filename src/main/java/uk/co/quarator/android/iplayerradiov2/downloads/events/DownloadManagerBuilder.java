/*
 * Builds a DownloadManager in two steps: it assembles an array of task factories, then hands it to
 * the download engine builder with resume enabled. The engine is wrapped in DownloadManagerImpl
 * together with a connectivity-backed Pausable and the MsiManager resolved from config. A resource
 * flag sets the array to two factories (file download and file copy) or four (adding a fixed
 * factory and a DRM factory). Both file factories resolve paths under the app's files directory
 * through HashedPathResolver. One static three-thread pool, made by NamedThreadFactory when the
 * class loads, serves every file download factory built here.
 */
package uk.co.quarator.android.iplayerradiov2.downloads.events;

import android.content.Context;

import com.cytavex.hss.downloads.HSSDownloadError;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import bbc.co.uk.mobiledrm.v3.download.DrmDownloader;
import bbc.co.uk.mobiledrm.v3.hss.CustomData;
import bbc.co.uk.mobiledrm.v3.hss.HssDownloaderBuilder;
import bbc.co.uk.mobiledrm.v3.reporting.HttpReporter;
import bbc.co.uk.mobiledrm.v3.reporting.ReporterAdapter;
import bbc.co.uk.mobiledrm.v3.url.DownloadTaskFactory;
import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.SettingsProvider;
import uk.co.quarator.android.iplayerradiov2.application.startup.DrmKeyLoader;
import uk.co.quarator.android.iplayerradiov2.application.msi.MsiManager;
import uk.co.quarator.android.iplayerradiov2.lookup.ConfigLookup;
import uk.co.quarator.android.iplayerradiov2.dataaccess.ClientProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.ConnectivityChecker;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.PlainUrl2;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.downloads.enough.EnoughDatabase;
import uk.co.quarator.android.iplayerradiov2.downloads.enough.FileCopyTaskFactory;
import uk.co.quarator.android.iplayerradiov2.downloads.model.ProgrammeDownloaderFactory;
import uk.co.quarator.android.iplayerradiov2.downloads.model.ProgrammeTaskFactory;
import uk.co.quarator.android.iplayerradiov2.mediaselection.BitrateProvider;
import uk.co.quarator.android.iplayerradiov2.util.Logger;
import uk.co.quarator.download.TaskFactory;
import uk.co.quarator.download.transfer.FileDownloadFactory;
import uk.co.quarator.download.transfer.HashedPathResolver;

public final class DownloadManagerBuilder {

    private static final String TAG = "d";
    /**
     * Created once when the class loads and shared by every create call, so building more managers
     * adds no threads. Its threads come from NamedThreadFactory and run at minimum priority.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(3, new NamedThreadFactory());

    /**
     * The enabled flag is read first because it sets the size of the factory array and decides
     * whether the feed config is read at all. The engine is fully built before DownloadManagerImpl
     * receives it, and that constructor then adds its queue conditions.
     */
    public static DownloadManager create(Context context,
            final FeedManager feedManager, ProgrammeTaskFactory taskFactory,
            DownloadManagerImpl.ImageSizeSource imageSizeSource, BitrateProvider provider,
            SettingsProvider settingsProvider) {
        boolean enabled = isEnabled(context);

        EnoughDatabase enoughDatabase = new EnoughDatabase(context);
        TaskFactory[] factories = createTaskFactories(context,
                feedManager, enoughDatabase, taskFactory, enabled);

        uk.co.quarator.download.DownloadEngine downloadManager =
                uk.co.quarator.download.DownloadEngineBuilder
                        .create(context, new DownloadServiceStarter(context), factories)
                        .setResumable(true).build();
        // The MsiManager returned here becomes an MsiCondition inside DownloadManagerImpl, which
        // holds the queue while MSI is mandatory.
        MsiManager msiManager = ConfigLookup.resolveConfig(context);
        return new DownloadManagerImpl(downloadManager, new ConnectivityPausable(context),
                imageSizeSource, provider, settingsProvider, msiManager);
    }

    private static TaskFactory[] createTaskFactories(Context context, FeedManager feedManager,
            EnoughDatabase enoughDatabase, ProgrammeTaskFactory taskFactory, boolean enabled) {
        // Four slots when enabled, two otherwise. Slots 0 and 1 are filled on both paths, and
        // slots 2 and 3 only when enabled, so no slot is left null.
        TaskFactory[] factories = new TaskFactory[enabled ? 4 : 2];
        factories[0] = createFileDownloadFactory(context);
        factories[1] = createFileCopyTaskFactory(context, enoughDatabase);
        if (enabled) {
            factories[2] = new FixedDownloadFactory(4);
            // The feed config is read only on the enabled path, so a build with downloads disabled
            // never touches feedManager.
            factories[3] = createDrmTaskFactory(context, taskFactory,
                    feedManager.getFeedContext().getConfig());
        }
        return factories;
    }

    /**
     * When the DRM key loader fails to initialise, a FixedDownloadFactory(5) fills the DRM slot
     * and none of the directory, client or licence setup below runs.
     */
    private static TaskFactory createDrmTaskFactory(Context context,
            final ProgrammeTaskFactory taskFactory,
            Config config) {
        DrmKeyLoader keyLoader = new DrmKeyLoader();

        if (!keyLoader.initialise(context)) {
            return new FixedDownloadFactory(5);

        }
        // Extra info for DRM downloads lives in a subdirectory of the files directory, named by a
        // string resource; its absolute path is later passed to ProgrammeDownloaderFactory.
        File downloadExtraInfoDir = new File(context.getFilesDir(),
                context.getString(R.string.v3_drm_download_extra_info_dir));
        // The result of mkdir is not checked, so a directory that already exists is left as it is.
        downloadExtraInfoDir.mkdir();

        final ClientProvider clientProvider = new ClientProvider(context);

        LicenseRequestHandler requestHandler =
                new LicenseRequestHandler(taskFactory, clientProvider.getBaseClient(), config);
        HssDownloaderBuilder builder = new HssDownloaderBuilder(requestHandler);
        // A custom token provider is set only when the config enables the licence server override
        // and also supplies a URL builder; in every other case the HSS builder keeps its default.
        if (config.isHssLicenceServerOverrideEnabled()) {
            PlainUrl2 urlBuilder = config.getHssLicenseServerUrlBuilder();
            if (urlBuilder != null) {
                // tokenProvider returns a builder, which is assigned back so that later retries
                // and timeout calls apply to it.
                builder = builder.tokenProvider(new CustomData(urlBuilder.build()));
            }
        }
        // Up to 20 retries of file-access and memory errors; the timeout comes from the server
        // config.
        DrmDownloader drmManager = builder.retries(20, new int[]{HSSDownloadError.HSS_DOWNLOAD_ERROR_FILE_ACCESS, HSSDownloadError.HSS_DOWNLOAD_ERROR_MEMORY})
                .timeout(config.getDownloadFailureTimeoutMillis())
                .build();

        // The reporter gets its base client from a new ClientProvider rather than from
        // clientProvider, which serves the licence request handler.
        HttpReporter httpReporter = new HttpReporter(new ClientProvider(context).getBaseClient());

        ReporterAdapter reporterAdapter = new ReporterAdapter(httpReporter);

        // The same drmManager goes into this task factory and into the DrmDownloadFactory returned
        // below, so both work through one downloader.
        DownloadTaskFactory factory = new DownloadTaskFactory(5, drmManager, reporterAdapter);

        ProgrammeDownloaderFactory downloaderFactory =
                new ProgrammeDownloaderFactory(
                        downloadExtraInfoDir.getAbsolutePath(), factory, taskFactory);
        return new DrmDownloadFactory(downloaderFactory, drmManager);
    }

    /**
     * Reads a boolean resource, so the choice between two and four factories is fixed by the app's
     * resources, not by runtime settings.
     */
    private static boolean isEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.episode_downloads_enabled);
    }

    private static FileCopyTaskFactory createFileCopyTaskFactory(Context context,
            EnoughDatabase enoughDatabase) {
        // Uses its own HashedPathResolver over the same files directory as the file download
        // factory, so copies and downloads share one root.
        HashedPathResolver resolver = new HashedPathResolver(context.getFilesDir());
        return new FileCopyTaskFactory(3, resolver, enoughDatabase);
    }

    private static FileDownloadFactory createFileDownloadFactory(Context context) {
        // Every file download factory built here runs on the shared static executor rather than on
        // a pool of its own.
        return new FileDownloadFactory(1, executor, new HashedPathResolver(context.getFilesDir()));
    }

    /**
     * Maps connectivity to the Pausable checks: on Wi-Fi, and any connection present.
     */
    private static class ConnectivityPausable implements Pausable {

        private final ConnectivityChecker connectivityChecker;

        /**
         * Each manager built by create gets its own ConnectivityChecker through this pausable.
         */
        public ConnectivityPausable(Context context) {
            this.connectivityChecker = new ConnectivityChecker(context);
        }

        @Override
        public boolean isOnWifi() {
            return connectivityChecker.isWifiConnected();
        }

        @Override
        public boolean isConnected() {
            return connectivityChecker.isConnected();
        }

    }

    /**
     * Names threads pool-N-thread-M, where N counts instances of this factory and M counts threads
     * from one factory. The static executor's factory is the only one this private class creates,
     * so its first three threads are pool-1-thread-1 to pool-1-thread-3.
     */
    private static class NamedThreadFactory implements ThreadFactory {

        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final String namePrefix;

        NamedThreadFactory() {
            // Uses the security manager's thread group when one is installed, and otherwise the
            // group of the thread that creates the factory.
            SecurityManager s = System.getSecurityManager();
            group = s != null ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            namePrefix
                    = "pool-" + poolNumber.getAndIncrement() + "-thread-";
        }

        @Override
        public Thread newThread(Runnable r) {
            // A stack size of 0 passes no stack size request to the Thread constructor.
            Thread t = new Thread(group, r,
                    namePrefix + threadNumber.getAndIncrement(), 0);
            // A thread inherits daemon status and priority from its creator, so both are reset to
            // keep download threads non-daemon and at minimum priority whatever thread started the
            // pool.
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            if (t.getPriority() != Thread.MIN_PRIORITY) {
                t.setPriority(Thread.MIN_PRIORITY);
            }
            // Errors thrown on download threads are logged under TAG instead of going to the
            // default uncaught handler.
            t.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    Logger.error(TAG, "Uncaught error from download thread", e);
                }
            });
            return t;
        }

    }

}
