/*
 * Turns StatsListener calls into calls on a TrackingApi, starting with a NoOpEchoTracker that
 * drops everything. The constructor registers a callback with the app's IdentityManager; once that
 * supplies an Echo config a tracker factory is stored, and the next tracking call swaps in a real
 * tracker through ensureTracker. The last page sent is remembered so an action without an explicit
 * name can first send a view event. Positions arrive as seconds and are sent as milliseconds.
 */
package uk.co.quarator.android.iplayerradiov2.analytics.stats.echo;

import android.content.Context;

import java.util.HashMap;

import uk.co.quarator.auth.AuthToolkit;
import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsListener;
import uk.co.quarator.android.iplayerradiov2.application.IdentityManager;
import uk.co.quarator.android.iplayerradiov2.model.StatsConfig;
import uk.co.quarator.echo.Media;
import uk.co.quarator.echo.enumerations.MediaAvType;
import uk.co.quarator.echo.enums.MediaType2;
import uk.co.quarator.session.tracking.TrackingApi;

public final class EchoStatsListener implements StatsListener {

    private static final String TAG = "b";
    private final String exceptionAction;
    private final String exceptionActionName;
    /**
     * Null until the IdentityManager callback runs; ensureTracker does nothing while it is null.
     */
    private EchoTrackerFactory echoConfig = null;
    /**
     * Swapped at most once, since ensureTracker only replaces it while it is still the
     * placeholder.
     */
    private TrackingApi tracker = new NoOpEchoTracker();
    /**
     * Last media built by trackStreamDetails; trackResume sets it on the tracker again.
     */
    private Media streamEvent;
    /**
     * Name of the last page sent; trackImplicitPage compares against it to avoid repeating a view
     * event, and close resets it.
     */
    private String currentPage = null;

    /**
     * The context must be the application object, because AppStatsAccess casts it;
     * ContextListenerFactory passes the application context.
     */
    public EchoStatsListener(final Context context) {
        exceptionAction = context.getString(R.string.av_exception_action);
        exceptionActionName = context.getString(R.string.av_exception_action_name);

        IdentityManager identityManager = AppStatsAccess.getStatsProvider(context);
        identityManager.setEchoListener(new IdentityManager.EchoListener() {
            @Override
            public void submit(StatsConfig.EchoConfig config, String origin) {
                echoConfig = new EchoTrackerFactory(context, config, origin);
            }
        });
    }

    // Swaps the placeholder tracker for a real one once the Echo config has arrived
    private synchronized void ensureTracker() {
        if (echoConfig != null && tracker instanceof NoOpEchoTracker) {
            tracker = AuthToolkit.observe(echoConfig);
        }
    }

    @Override
    public void start() {
        //nothing
    }

    public void trackPage(String event) {
        ensureTracker();
        tracker.onViewEvent(event, null);
        currentPage = event;
    }

    @Override
    public void trackPage(String event, HashMap<String, String> params) {
        ensureTracker();
        tracker.onViewEvent(event, params);
        currentPage = event;
    }

    @Override
    public void trackAction(String event, String action, String label, HashMap<String, String> params) {
        ensureTracker();
        // A params map with a name entry is taken to name its own page; otherwise a view event for
        // the event page may be sent first.
        if (params == null || !params.containsKey("name")) {
            trackImplicitPage(event);
        }
        tracker.onUserActionEvent(action, label, params);
    }

    /**
     * Picks the page to send: the given name if non-empty, else nothing when a current page
     * exists, else radio.unknown.page, and sends only if that differs from the current page. For
     * example, a null event with currentPage "home" sends nothing, while a null event before any
     * page sends the unknown page once.
     */
    private void trackImplicitPage(String pageName) {
        if (pageName != null && pageName.length() > 0){
            //this is the known case
        }
        else if (currentPage != null && currentPage.length() > 0){
            return;
        }
        else {
            pageName = "radio.unknown.page";
        }

        if (currentPage == null || !currentPage.equals(pageName)){
            trackPage(pageName);
        }
    }

    @Override
    public void close() {
        // StatsReporter calls this before discarding the listener on a config change or reload; it
        // sends a stop at position zero, then drops the tracker and the page.
        tracker.onStop(0L, null);
        tracker = null;
        currentPage = null;
    }

    /**
     * isAudio picks audio or video. The second media type checks liveRewindAvailable first, then
     * isVod, else live. Live streams carry the title as the service id with length zero, and
     * on-demand streams use position as given for the length.
     */
    @Override
    public void trackStreamDetails(String programmeId, String service, String programmeTitle, boolean isVod, boolean isAudio, boolean isSeekable, boolean liveRewindAvailable, boolean isDownloaded, long position) {
        ensureTracker();
        MediaAvType mediaType;
        if (isAudio) {
            mediaType = MediaAvType.AUDIO;
        } else {
            mediaType = MediaAvType.VIDEO;
        }

        MediaType2 mediaType2;
        if (liveRewindAvailable) {
            mediaType2 = MediaType2.DOWNLOAD;
        } else if (isVod) {
            mediaType2 = MediaType2.ON_DEMAND;
        } else {
            mediaType2 = MediaType2.LIVE;
        }

        streamEvent = new Media(mediaType, mediaType2);
        if (programmeId != null)
            streamEvent.setEpisodeId(programmeId);
        if (service != null)
            streamEvent.setVersionId(service);
        if (!isVod) {
            streamEvent.setServiceId(programmeTitle);
            streamEvent.setLength(0L);
        } else {
            streamEvent.setLength(position);
        }

        tracker.setMedia2(streamEvent);
    }

    @Override
    public void trackPosition(int position) {
        ensureTracker();
        tracker.setMediaLength(toMillis(position));
    }

    @Override
    public void trackPlayback(int position, HashMap<String, String> mediaFormat) {
        // Sends the same format map first as metadata, then with a play event at the position in
        // milliseconds.
        ensureTracker();
        tracker.onMetadata(mediaFormat);
        tracker.onPlay(toMillis(position), mediaFormat);
    }

    @Override
    public void trackPause(int position) {
        trackPause(position, null);
    }

    public void trackPause(int position, HashMap<String, String> params) {
        ensureTracker();
        tracker.onPause(toMillis(position), params);
    }

    @Override
    public void trackResume(int position) {
        trackResume(position, null);
    }

    public void trackResume(int position, HashMap<String, String> params) {
        ensureTracker();
        clearStreamKeys();
        tracker.onStop(toMillis(position), params);
        tracker.setMedia2(streamEvent);
    }

    @Override
    public void trackEnd(int position) {
        trackEnd(position, null);
    }

    public void trackEnd(int position, HashMap<String, String> params) {
        ensureTracker();
        clearStreamKeys();
        tracker.onStop(toMillis(position), params);
    }

    @Override
    public void trackRange(int end, int start) {
        trackRange(end, start, null);
    }

    public void trackRange(int end, int start, HashMap<String, String> params) {
        ensureTracker();
        tracker.onBuffer(toMillis(end), params);
    }

    @Override
    public void trackBuffer(int position) {
        trackBuffer(position, null);
    }

    public void trackBuffer(int position, HashMap<String, String> params) {
        ensureTracker();
        tracker.onStop(toMillis(position), params);
        clearStreamKeys();
    }

    @Override
    public void trackError(Exception e) {
        // Sent as an action with no page, so trackImplicitPage may send a view event first; a null
        // exception gives null params, and trackAction then treats it as having no name entry.
        HashMap<String, String> params = exceptionParams(e);
        trackAction(null, exceptionAction, exceptionActionName, params);
    }

    /**
     * getCanonicalName returns null for anonymous and local classes, and getMessage may be null,
     * so either value can be null.
     */
    private HashMap<String, String> exceptionParams(Exception e) {
        HashMap<String, String> params = null;
        if (e != null){
            params = new HashMap<>();
            params.put("exception", e.getClass().getCanonicalName());
            params.put("message", e.getMessage());
        }
        return params;
    }

    @Override
    public void trackMetadata(HashMap<String, String> metadata) {
        ensureTracker();
        tracker.onForeground(metadata);
    }

    @Override
    public void trackEvent(HashMap<String, String> event) {
        ensureTracker();
        tracker.onBackground(event);
    }

    /**
     * Removes the same four keys StatsReporter.trackStream puts into the playback map.
     */
    private void clearStreamKeys() {
        tracker.removeMetadataKey("bbc_st_ty");
        tracker.removeMetadataKey("bbc_st_play_type");
        tracker.removeMetadataKey("container_type");
        tracker.removeMetadataKey("app_delegate");
    }

    /**
     * The long literal makes the product 64-bit, so 3000 seconds gives 3,000,000 ms and even
     * Integer.MAX_VALUE seconds does not overflow.
     */
    private long toMillis(int seconds) {
        return seconds * 1000L;
    }
}
