/*
 * Holds one process-wide reporter that passes analytics calls to a list of StatsListener objects
 * built from the saved StatsConfig. getInstance refreshes the static helpers and the config store
 * on every call, but the listener list is rebuilt only on first creation, on reload or on a
 * changed config, and each rebuild closes the old listeners first. Each track call holds the
 * reporter's lock and ends up returning early when usage sharing is off; several playback calls
 * and errors are also skipped while casting. The reporter remembers the current page so callers
 * can store it under an id and replay it later.
 */
package uk.co.quarator.android.iplayerradiov2.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import uk.co.quarator.android.iplayerradiov2.accessibility.AccessibilityHelper;
import uk.co.quarator.android.iplayerradiov2.application.ClassNames;
import uk.co.quarator.android.iplayerradiov2.application.cast.CastController;
import uk.co.quarator.android.iplayerradiov2.lookup.PlaybackLookup;
import uk.co.quarator.android.iplayerradiov2.model.StatsConfig;
import uk.co.quarator.android.iplayerradiov2.playback.service.PlaybackContextStatsHelper;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueType;

public class StatsReporter {

    private static final String TAG = "f";

    /**
     * Created by the first getInstance; later calls reuse it and only swap its factory and config
     * store.
     */
    private static StatsReporter instance;

    /**
     * Static, so every getInstance call overwrites these for the shared instance; either may be
     * null, and the code that reads them checks for that.
     */
    private static AccessibilityHelper appInfo;
    private static CastController appSettings;
    private StatsConfigStore configSource;

    /**
     * Set by trackPage or by an action naming another page, and saved by storePage. Starting as
     * EMPTY keeps the page comparison in trackAction away from null.
     */
    private PageView currentPage = PageView.EMPTY;
    /**
     * Keeps stored pages under the ids storePage returns.
     */
    private CallbackCache pageStore = new CallbackCache();
    private ListenerFactory listenerFactory;
    /**
     * Changed only by applyConfig, which adds at most one listener, so this holds zero or one
     * entry.
     */
    private Collection<StatsListener> listeners = new ArrayList<>();

    private StatsReporter() {
        //nothing to do
    }

    /**
     * Every call builds a new preferences-backed config store and listener factory from the
     * application context and hands them to create; listeners are built from them only on the very
     * first call.
     */
    public static StatsReporter getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        appInfo = AccessibilityHelper.getInstance(appContext);
        appSettings = PlaybackLookup.resolvePlayback(context);
        // Settings come from the private preferences file named by ClassNames.settingsClassName().
        SharedPreferences preferences = appContext.getSharedPreferences(ClassNames.settingsClassName(), Context.MODE_PRIVATE);
        return create(new ContextListenerFactory(appContext), new SharedPrefsStatsConfigStore(appContext, preferences));
    }
    
    /**
     * On the first call the saved config is loaded and listeners are built at once; later calls
     * only replace the factory and store, so existing listeners stay until reload or a config
     * change.
     */
    private static StatsReporter create(ListenerFactory listenerFactory, StatsConfigStore configSource) {
        if (instance == null) {
            instance = new StatsReporter();
            instance.configSource = configSource;
            instance.listenerFactory = listenerFactory;
            instance.applyConfig(configSource.loadConfig());
        }
        else {
            instance.configSource = configSource;
            instance.listenerFactory = listenerFactory;
        }
        return instance;
    }

    /**
     * Compares against the stored config, not the live listeners: an identical config causes no
     * save and no rebuild, while a different one is saved before being applied.
     */
    public void onConfigChanged(StatsConfig config) {
        StatsConfig existing = configSource.loadConfig();
        if (!existing.sameAs(config)) {
            configSource.saveConfig(config);
            applyConfig(config);
        }
    }

    /**
     * Closes and drops every current listener before building new ones, so a null config, or an
     * Echo config that is missing or inactive, leaves no listeners and every track call then loops
     * over nothing.
     */
    private synchronized void applyConfig(StatsConfig config) {
        flushListeners();
        listeners.clear();
        if (config == null) return;

        StatsConfig.EchoConfig echo = config.getEchoConfig();
        if (echo != null && echo.isActive()) {
            StatsListener listener = listenerFactory.createListener();
            listeners.add(listener);
        }
    }

    /**
     * Starts from a fresh mutable map because the two-argument form adds entries to it.
     */
    public synchronized void trackPage(final String event) {
        trackPage(event, new HashMap<String, String>());
    }

    /**
     * currentPage is set before extra keys are added, and it shares the caller's map, so the
     * stored PageView also gets the screen-reader and cast entries. A null params is replaced only
     * for the listeners, leaving the stored PageView with null.
     */
    public void trackPage(final String event, HashMap<String, String> params) {
        synchronized (this) {

            if (!isEnabled()) return;

            currentPage = new PageView(event, params);
            if (params == null){
                params = new HashMap<>();
            }
            if (appInfo != null) {
                // The key comes from the helper and the value is the touch exploration flag as
                // "true" or "false".
                params.put(appInfo.getScreenReaderActiveMessage(), appInfo.isTouchExplorationEnabled() + "");
            }
            addCastState(params);
            for (StatsListener listener : listeners) {
                if (listener != null) {
                    listener.trackPage(event, params);
                }
            }
        }
    }

    /**
     * Puts the play_type entry derived from the queue type into a new map, then goes through the
     * four-argument form.
     */
    public synchronized void trackAction(String event, String action, String label, PlayQueueType queueType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("play_type", PlaybackContextStatsHelper.convertPlayQueueType(queueType));

        trackAction(event, action, label, params);
    }
    
    public synchronized void trackAction(String event, String action, String label) {
        trackAction(event, action, label, new HashMap<String, String>());
    }

    /**
     * Writes play_type into the caller's map, so params must be non-null and the caller sees the
     * added entry.
     */
    public synchronized void trackAction(String event, String action, String label, HashMap<String, String> params, PlayQueueType queueType) {
        params.put("play_type", PlaybackContextStatsHelper.convertPlayQueueType(queueType));

        trackAction(event, action, label, params);
    }

    /**
     * action and label must be non-null because equals is called on them; for a click labelled
     * play, the cast state is written into params, which then must be non-null while casting.
     */
    public void trackAction(String event, String action, String label, HashMap<String, String> params) {
        synchronized (this){
            if (!isEnabled()) return;

            // An action that names a different page makes that page current, with empty params. A
            // later storePage then stores this page rather than the last tracked one.
            if (event != null && !event.equals(currentPage.page)) {
                currentPage = new PageView(event, new HashMap<String, String>());
            }

            if (action.equals("click") && label.equals("play")) {
                addCastState(params);
            }

            for (StatsListener listener : listeners) {
                if (listener != null) {
                    listener.trackAction(event, action, label, params);
                }
            }
        }
    }

    /**
     * Only adds cast-state while casting; otherwise the map is left as it was, with no entry
     * marking a disconnected state.
     */
    private void addCastState(HashMap<String, String> params) {
        if (isCasting()) {
            params.put("cast-state", "cast-connected");
        }
    }

    public void trackStop() {
        synchronized (this) {
            if (!canTrack()) return;

            for (StatsListener listener : listeners) {
                if (listener != null) listener.start();
            }
        }
    }

    public void trackSeek(int position) {
        synchronized (this) {
            if (!canTrack()) return;

            for (StatsListener listener : listeners) {
                if (listener != null) listener.trackPause(position);
            }
        }
    }

    /**
     * Skipped while casting. The queue type entry is added only when non-null and app_delegate
     * only in car, while container_type is always put, even as null.
     */
    public void trackStream(int position, String playQueueType, String containerType, boolean autoPlay, boolean inCar) {
        synchronized (this) {
            if (!canTrack()) return;

            for (StatsListener listener : listeners) {
                if (listener != null) {
                    // Each listener gets its own map. An autoPlay value of true is reported
                    // as "auto".
                    HashMap<String, String> params = new HashMap<>(1);
                    if (playQueueType != null)
                        params.put("bbc_st_ty", playQueueType);
                    if (inCar){
                        params.put("app_delegate", "android-auto");
                    }
                    params.put("bbc_st_play_type", autoPlay ? "auto" : "manual");
                    params.put("container_type", containerType);
                    listener.trackPlayback(position, params);
                }
            }
        }
    }

    public void trackPause(int position) {
        synchronized (this) {
            if (!canTrack()) return;
            for (StatsListener listener : listeners) {
                if (listener != null) listener.trackPause(position);
            }
        }
    }

    public void trackResume(int position) {
        synchronized (this) {
            if (!canTrack()) return;

            for (StatsListener listener : listeners) {
                if (listener != null) listener.trackResume(position);
            }
        }
    }

    public void trackEnd(int position) {
        synchronized (this) {
            if (!canTrack()) return;

            for (StatsListener listener : listeners) {
                if (listener != null) listener.trackBuffer(position);
            }
        }
    }

    public void trackBuffer(int position) {
        synchronized (this) {
            if (!isEnabled()) return;

            for (StatsListener listener : listeners) {
                if (listener != null) listener.trackPosition(position);
            }
        }
    }

    /**
     * Arguments arrive as end then start and are passed on in that same order.
     */
    public void trackRange(int end, int start) {
        synchronized (this) {
            if (!canTrack()) return;

            for (StatsListener listener : listeners) {
                if (listener != null) listener.trackRange(end, start);
            }
        }
    }

    public void trackError(Exception e) {
        synchronized (this) {
            if (!canTrack()) return;

            for (StatsListener listener : listeners) {
                if (listener != null) listener.trackError(e);
            }
        }
    }

    /**
     * True only when a cast controller exists and reports streaming; it drives both canTrack and
     * the cast-state entry.
     */
    private boolean isCasting() {
        return appSettings != null && appSettings.isStreaming();
    }

    /**
     * Called by applyConfig just before the list is cleared, so each old listener gets close
     * before being dropped; the nested lock is reentrant.
     */
    private void flushListeners() {
        synchronized (this) {
            for (StatsListener listener : listeners) {
                if (listener != null) listener.close();
            }
        }
    }

    /**
     * Rebuilds listeners from the stored config unconditionally, unlike onConfigChanged, which
     * skips an unchanged config.
     */
    public void reload() {
        StatsConfig config = configSource.loadConfig();
        applyConfig(config);
    }

    public void trackStreamDetails(String programmeId, String service, String programmeTitle, boolean isVod, boolean isAudio, boolean isSeekable, boolean liveRewindAvailable, boolean isDownloaded, long position) {
        synchronized (this) {
            if (!isEnabled()) return;

            for (StatsListener listener : listeners) {
                if (listener != null) listener.trackStreamDetails(programmeId, service, programmeTitle, isVod, isAudio, isSeekable, liveRewindAvailable, isDownloaded, position);
            }
        }
    }

    public void trackMetadata(HashMap<String, String> metadata) {
        synchronized (this) {
            if (!isEnabled()) return;

            for (StatsListener listener : listeners) {
                if (listener != null) listener.trackMetadata(metadata);
            }
        }
    }

    public void trackEvent(HashMap<String, String> event) {
        synchronized (this) {
            if (!isEnabled()) return;

            for (StatsListener listener : listeners) {
                if (listener != null) listener.trackEvent(event);
            }
        }
    }

    /**
     * Returns an id for the current page; passing it to restorePage tracks that page again.
     */
    public synchronized long storePage() {
        return pageStore.store(currentPage);
    }

    /**
     * A lookup result identical to EMPTY is ignored, e.g. when storePage ran before any page was
     * tracked. Other pages go through trackPage, so they become current again and reach listeners
     * only when usage sharing is on.
     */
    public synchronized void restorePage(long pageId) {
        PageView page = pageStore.get(pageId);
        if (page == PageView.EMPTY) return;

        trackPage(page.page, page.params);
    }

    public boolean isEnabled() {
        return configSource.isUsageSharingEnabled();
    }

    private boolean canTrack() {
        return isEnabled() && !isCasting();
    }

    /**
     * Pairs a page name with the params map it was tracked with; the map is held by reference, so
     * later changes to it show here.
     */
    public static final class PageView {
        public final String page;
        public final HashMap<String, String> params;

        /**
         * Shared sentinel with an empty name and empty map; restorePage compares against it by
         * identity.
         */
        public static PageView EMPTY = new PageView("", new HashMap<String,String>());

        public PageView(String page, HashMap<String, String> params) {
            this.page = page;
            this.params = params;
        }

    }
}
