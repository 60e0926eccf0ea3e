/*
 * Serves Android Auto as a media browser. On creation it opens a media session and loads
 * configuration asynchronously, and only after that succeeds does it build the browser, the voice
 * search handler and the session callback. Until then, browsing answers with the placeholder root
 * "PreinitialisationRoot", whose children are an empty list. When initialisation finishes, that
 * root is reported as changed. If configuration fails, the browser is never built and an error
 * state is put on the session through PlaybackStateUpdater. Child requests are answered later
 * through a BrowserListener that converts loaded items into MediaItems.
 */
package uk.co.quarator.android.iplayerradiov2.auto;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.session.MediaSessionCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.application.startup.ConfigStartupController;
import uk.co.quarator.android.iplayerradiov2.auto.browse.MediaIdConsumer;
import uk.co.quarator.android.iplayerradiov2.auto.browse.MediaId;
import uk.co.quarator.android.iplayerradiov2.id.AuthClientWrapper;
import uk.co.quarator.android.iplayerradiov2.incar.VoiceSearchHandler;
import uk.co.quarator.android.iplayerradiov2.lookup.ClientLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.LiveUpdaterLookup;
import uk.co.quarator.android.iplayerradiov2.modelServices.config.ConfigServices;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackService;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueContext;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueEntry;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskBuffer;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ComponentProvider;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.MutableDependencies;

public class AutoMusicService extends MediaBrowserServiceCompat {
    /**
     * Stays null until the configuration callback runs initialise; onGetRoot and onDestroy check
     * it for null.
     */
    private AutoBrowser browser;
    private MediaSessionCompat mediaSession;
    private PlaybackStateUpdater playbackStateManager;
    private VoiceSearchHandler controller;

    @Override
    public void onCreate() {
        super.onCreate();

        // Created before configuration loads, so the failure path can show its error state on this
        // session.
        mediaSession = new MediaSessionCompat(this, AutoMusicService.class.getSimpleName());
        // The PlaybackStateUpdater constructor marks the session active.
        playbackStateManager = new PlaybackStateUpdater(this, mediaSession);
        loadConfig();
    }

    private void loadConfig() {
        // One buffer is shared by the client lookup, the config controller and, later, the
        // dependencies and voice handler built in initialisePlayer.
        final TaskBuffer taskBuffer = new TaskBuffer();

        ClientLookup.resolveClient(this).addSource(taskBuffer);

        final ConfigServices configServices = ((BBCiPlayerRadioApp) getApplication()).getModelServices().getConfigServices();
        final ConfigStartupController controller = new ConfigStartupController(configServices, this, taskBuffer);
        // In initialise, initialisePlayer must run first because it is what assigns browser;
        // calling start before it would find the field null.
        controller.start(new ConfigStartupController.StartupCallback() {
            @Override
            public void initialise() {
                initialisePlayer(taskBuffer);
                browser.start();
            }

            @Override
            public void failed() {
                // After a failure, browser stays null, so onGetRoot keeps handing out the
                // placeholder root and its children stay empty.
                playbackStateManager.showErrorMessage(R.string.incar_error_could_not_load_config);
            }
        });
    }

    /**
     * The order matters: the handler and browser are built first, the session token is published,
     * and the flags and callback are set. Then the browser registers, and the placeholder root is
     * announced as changed.
     */
    private void initialisePlayer(TaskBuffer taskBuffer) {
        PlaybackService playbackService = BBCiPlayerRadioApp.playbackServiceFrom(getApplicationContext());
        MutableDependencies dependencies = ComponentProvider.createDependencies(this, taskBuffer);
        VoicePlayTracker playbackTracker = new VoicePlayTracker(StatsReporter.getInstance(this), playbackService.getManager());
        controller = new VoiceSearchHandler(
                this,
                dependencies,
                playbackService,
                taskBuffer,
                playbackTracker
        );

        browser = new AutoBrowser(
                getResources(),
                dependencies,
                playbackStateManager,
                new AuthClientWrapper(),
                childrenListener,
                playbackService,
                LiveUpdaterLookup.resolveLiveUpdater(this)
        );

        // The token is published here rather than in onCreate, so clients receive it only once
        // configuration has loaded.
        setSessionToken(mediaSession.getSessionToken());
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setCallback(new PlaybackCallback(browser, playbackService, controller));
        browser.register();
        // Clients that connected before initialisation were given the placeholder root; this tells
        // those subscribed to it that its children have changed.
        notifyChildrenChanged("PreinitialisationRoot");
    }

    /**
     * The browser passes the parent whose children changed. Its string form is the same id format
     * that onGetRoot returns and onLoadChildren parses.
     */
    private final MediaIdConsumer childrenListener = new MediaIdConsumer() {
        @Override
        public void accept(MediaId parentId) {
            notifyChildrenChanged(parentId.toString());
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Either field may be null if configuration never finished or failed. Releasing the
        // updater also releases the media session.
        if (playbackStateManager != null) playbackStateManager.release();
        if (browser != null) browser.unregister();
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Only the package named in resources may browse; returning null refuses the connection.
        if (!isAndroidAutoPackage(clientPackageName)) {
            return null;
        }
        if (browser != null) {
            MediaId rootId = browser.onGetRoot(clientPackageName, clientUid);
            return new BrowserRoot(rootId.toString(), rootHints);
        }
        return new BrowserRoot("PreinitialisationRoot", rootHints);
    }

    @Override
    public void onLoadChildren(String parentId, final Result<List<MediaBrowserCompat.MediaItem>> result) {
        // The placeholder root is answered at once and never reaches the browser, which may not
        // exist yet.
        if (parentId.equals("PreinitialisationRoot")) {
            result.sendResult(Collections.<MediaBrowserCompat.MediaItem>emptyList());
            return;
        }
        // Detaching lets the result be sent later from the listener, after the browser finishes
        // loading.
        result.detach();

        BrowserListener listener = new BrowserListener() {
            @Override
            public void onItemsLoaded(List<? extends MediaItemProvider> items) {
                result.sendResult(toMediaItems(items));
            }

            @Override
            public void refresh() {
                // A refresh answers the pending request with an empty list rather than items.
                result.sendResult(Collections.<MediaBrowserCompat.MediaItem>emptyList());
            }

            @Override
            public void onQueueChanged(List<PlayQueueEntry> newQueue, PlayQueueContext context) {
                // Queue changes are handed back to the browser, and PlaybackCallback later reads
                // them through getQueue and getQueueContext.
                browser.setQueue(newQueue, context);
            }
        };
        MediaId mediaId = MediaId.parse(parentId);
        browser.onLoadChildren(mediaId, listener);
    }

    private boolean isAndroidAutoPackage(String clientPackageName) {
        String androidAutoPackageName = getResources().getString(R.string.android_auto_package_name);
        return androidAutoPackageName.equals(clientPackageName);
    }

    /**
     * Keeps the input order; the list is sized up front to the item count.
     */
    private List<MediaBrowserCompat.MediaItem> toMediaItems(List<? extends MediaItemProvider> programmeItems) {
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<MediaBrowserCompat.MediaItem>(programmeItems.size());
        for (MediaItemProvider programme : programmeItems) {
            mediaItems.add(programme.toMediaItem());
        }
        return mediaItems;
    }
}
