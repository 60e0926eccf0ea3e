/*
 * Receives app, session and player calls and fans each one out to a list of EventDelegate objects,
 * cleaning labels and values through LabelCleaner for the delegates that ask for cleaned values.
 * The constructor layers default and user config, sets the debug level, picks the device-id mode,
 * builds a ComscoreClient, validates the config, creates the delegates, and may then call start().
 * Session updates that arrive while inactive are kept in pendingSession, and start() replays them.
 * Media calls need a view event and then setMedia2, which creates a playback tracker whose
 * position can replace the one the caller passes. Most public methods swallow RuntimeException
 * unless EchoDebug.debugEnabled is set, and rethrow it when it is.
 */
package uk.co.quarator.echo;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.quarator.echo.comscore.ComscoreClient;
import uk.co.quarator.echo.comscore.StateTransition;
import uk.co.quarator.echo.config.service.ServiceDefaults;
import uk.co.quarator.echo.config.validation.ConfigValidator;
import uk.co.quarator.echo.device.DefaultDeviceDataProvider;
import uk.co.quarator.echo.device.EchoDeviceDataProvider;
import uk.co.quarator.echo.enumerations.ApplicationType;
import uk.co.quarator.echo.enumerations.EchoCacheMode;
import uk.co.quarator.echo.enums.DeliveryState;
import uk.co.quarator.echo.enums.Destination;
import uk.co.quarator.echo.enums.EssError;
import uk.co.quarator.echo.enums.EventType;
import uk.co.quarator.echo.enums.MediaType2;
import uk.co.quarator.echo.enums.Producer;
import uk.co.quarator.echo.enums.ReportingProfile;
import uk.co.quarator.echo.enums.SessionState;
import uk.co.quarator.echo.enums.StateChangeType;
import uk.co.quarator.echo.factory.DefaultDelegateFactory;
import uk.co.quarator.echo.factory.DelegateFactory;
import uk.co.quarator.echo.factory.TrackerFactory;
import uk.co.quarator.echo.interfaces.EventDelegate;
import uk.co.quarator.echo.interfaces.MediaEventListener;
import uk.co.quarator.echo.interfaces.PlaybackTracker;
import uk.co.quarator.echo.interfaces.PlayerDelegate;
import uk.co.quarator.echo.util.EchoDebug;
import uk.co.quarator.session.tracking.TrackingApi;
import uk.co.quarator.analytics.atinternet.PlatformDefaults;
import uk.co.quarator.analytics.cookie.CookieStoreFactory;
import uk.co.quarator.analytics.interfaces.WebViewCookies;
import uk.co.quarator.analytics.label.LabelCleaner;

public class EchoTracker implements TrackingApi, MediaEventListener {
    /**
     * Default true. Only the raw userConfig "enabled" value overwrites it. Together with started,
     * it gates isActive().
     */
    private Boolean enabled = true;
    /**
     * Overwritten only from the raw userConfig "auto-start" entry, near the end of the
     * constructor.
     */
    private Boolean autoStart = true;
    /**
     * Set by start() and never cleared in this class, so start() runs its body at most once.
     */
    private Boolean started = false;
    private String pendingId = null;
    private String secondaryId = null;
    /**
     * Chooses between the legacy device-id path and the session-driven path in onSessionUpdate.
     */
    private Boolean idv5Enabled = false;
    private Boolean deviceIdProvided = false;
    /**
     * Boxed and assigned only when idv5 is enabled. It is read in onSessionUpdate and
     * handleStateChange, which act only when shouldProcessSession returned true, and that happens
     * only with idv5 enabled.
     */
    private Boolean resetDataOnStateChange;

    /**
     * Set by the first onViewEvent and never cleared here. User actions and setMedia2 refuse to
     * run until it is true.
     */
    private boolean viewStarted = false;
    /**
     * Holds a clone of the media passed to setMedia2. It is cleared by resetState and onStop, and
     * setMediaPosition replaces it.
     */
    private Media currentMedia = null;
    /**
     * Read only for the debug-mode check that catches two foregrounds or two backgrounds in a row.
     */
    private boolean inForeground = false;
    private boolean mediaPlaying = false;

    /**
     * Starts as an empty list, so every fan-out loop does nothing if config validation fails or
     * the constructor throws before the delegates are created.
     */
    List<EventDelegate> delegates = new ArrayList<EventDelegate>();
    private boolean useEss;
    private boolean essHttpsEnabled;

    private TrackerFactory trackerFactory;
    EchoCacheMode cacheMode = null;
    private String deviceId;
    private EchoDeviceDataProvider deviceInfo;
    private PlaybackTracker playbackTracker;
    private String essUrl;
    private LabelCleaner metadataMapper = new LabelCleaner();
    private PlayerDelegate playerDelegate;
    /**
     * Set by resolvePosition for media that uses the tracker position and defers play. While it is
     * true, onPlay stores its metadata instead of dispatching. flushPendingMetadata,
     * setMediaPosition and onStop clear it.
     */
    private boolean pendingSeek = false;
    /**
     * Metadata of a deferred onPlay, which flushPendingMetadata replays.
     */
    private HashMap<String, String> pendingMetadata;
    private ComscoreClient comscoreClient;

    /**
     * Event key used in onSessionUpdate for install, upgrade and NONE-delivery changes.
     * userStateChangeKey is the key used otherwise.
     */
    public String deviceIdKey = "echo_device_id";
    public String userStateChangeKey = "user_state_change";

    private Session defaultSession;
    /**
     * Session that start() replays. It starts as the default session and shouldProcessSession
     * replaces it while the tracker is inactive.
     */
    private Session pendingSession;

    /**
     * Package-private constructor that takes its collaborators, so a caller can supply other
     * factories and device data. Setup runs in a fixed order: config, debug level, device id,
     * comscore, validation, delegates, then destination and producer, which need the delegates,
     * and start() last.
     */
    EchoTracker(String name,
                                ApplicationType appType,
                                String env,
                                Context context,
                                HashMap<String, String> userConfig,
                                DelegateFactory delegateFactory,
                                EchoDeviceDataProvider deviceInfo,
                                TrackerFactory trackerFactory,
                                Session s) {
        // EchoDebug.debugEnabled is read as a static flag, so a failure before applyDebugLevel
        // runs is judged by whatever debug level was set earlier.
        try {
            if (s == null) {
                defaultSession = new Session(false, null, null);
            } else {
                defaultSession = s;
            }

            // Writes the default comscore host into the caller's own userConfig map, not only into
            // the merged copy.
            if (userConfig.get("comscore.url") == null || userConfig.get("comscore.url").length() == 0) {
                userConfig.put("comscore.url", "scorecardresearch.com");
            }

            // The merged config gives userConfig the highest precedence over all default layers;
            // see buildConfig.
            HashMap<String, String> config = buildConfig(userConfig);

            // Must run before validateConfig, so that validation throws only when the config
            // itself asks for debug.
            applyDebugLevel(config);

            this.trackerFactory = trackerFactory;
            this.deviceInfo = deviceInfo;
            // Boolean.parseBoolean gives false for a missing key, so idv5 is off unless it is set
            // explicitly.
            idv5Enabled = Boolean.parseBoolean(config.get("idv5.enabled"));

            // A provided id counts only if it has a non-whitespace character; an id of "  " falls
            // back to the device provider.
            boolean useProvidedId = config.containsKey("device_id")
                    && config.get("device_id") != null
                    && config.get("device_id").trim().length() > 0;

            // Legacy mode only. Without a usable provided id, the provider's id is written into
            // the merged config, which the delegates later receive as a copy. The deviceId field
            // then stays null.
            if (!idv5Enabled) {
                if (useProvidedId) {
                    deviceIdProvided = true;
                    deviceId = config.get("device_id");
                } else {
                    config.put("device_id", deviceInfo.getDeviceId());
                }
            }

            secondaryId = deviceInfo.getSecondaryId();
            essUrl = config.get("ess_url");
            useEss = Boolean.parseBoolean(config.get("use_ess"));
            essHttpsEnabled = Boolean.parseBoolean(config.get("ess_https_enabled"));
            // EchoCacheMode.fromString may throw here, which skips the rest of this block and
            // leaves delegates empty. validateConfig parses the value again to reject it.
            cacheMode = EchoCacheMode.fromString(config.get("cache_mode"));

            if (userConfig.get("enabled") != null) {
                enabled = Boolean.parseBoolean(userConfig.get("enabled"));
            }

            // Boolean.valueOf(null) is false, so the cookie store is created only when the key is
            // present and set to "true".
            if (Boolean.valueOf(config.get("webview_cookies_enabled"))) {
                WebViewCookies wvc = CookieStoreFactory.create(context);
                comscoreClient = new ComscoreClient(this.deviceInfo, wvc, true);
            } else {
                comscoreClient = new ComscoreClient(this.deviceInfo, null, false);
            }

            // In legacy mode the comscore client is initialised straight away. Under idv5 the
            // reset flag comes from the raw userConfig, and a missing key gives false.
            if (!idv5Enabled) {
                comscoreClient.initLegacyMode();
            } else {
                resetDataOnStateChange = Boolean.parseBoolean(userConfig.get("comscore.reset_data_on_user_state_change"));
            }

            pendingSession = defaultSession;

            // Delegates are created only from a valid config, and each is given its own copy, so
            // later changes to config do not reach them.
            if (validateConfig(name, appType, context, config)) {
                delegates = delegateFactory.createDelegates(name, appType, env, context, deviceInfo, copyMap(config));
            }
        } catch (RuntimeException e) {
            if (EchoDebug.debugEnabled) {
                throw e;
            }
        }

        // DEFAULT is applied first, so an unknown user destination name, which makes
        // Destination.valueOf throw, still leaves the delegates with DEFAULT.
        try {
            setDestination(Destination.DEFAULT);
            String userDest = userConfig.get("destination");

            if (userDest != null) {
                setDestination(Destination.valueOf(userDest));
            }
        } catch (Exception e) {
            if (EchoDebug.debugEnabled) {
                throw e;
            }
        }

        // An unknown producer name makes Producer.valueOf throw. The delegates then keep whatever
        // producer they had, because nothing else is set.
        try {
            String userProducer = userConfig.get("producer");

            if (userProducer != null) {
                setProducer(Producer.valueOf(userProducer));
            }
        } catch (Exception e) {
            if (EchoDebug.debugEnabled) {
                throw e;
            }
        }

        if (userConfig.get("auto-start") != null) {
            autoStart = Boolean.parseBoolean(userConfig.get("auto-start"));
        }

        // With auto-start off, or when disabled, the app must call start() itself before any view,
        // action or media call is dispatched.
        if (enabled && autoStart) {
            start();
        }
    }

    /**
     * Public entry point that supplies the default delegate factory, the device data provider
     * built from the context, and the tracker factory.
     */
    public EchoTracker(String name, ApplicationType appType, String env, Context context, HashMap<String, String> userConfig, Session defaultSession) {
        this(name, appType, env, context, userConfig, new DefaultDelegateFactory(), new DefaultDeviceDataProvider(context), new TrackerFactory(), defaultSession);
    }

    /**
     * Acts only for USER_STATE_CHANGE when reset-on-change is on. Every delegate drops its user
     * data before comscore is reset with the transition's delivery state.
     */
    private void handleStateChange(StateChangeType stateChange, StateTransition transition) {
        if (resetDataOnStateChange && stateChange == StateChangeType.USER_STATE_CHANGE) {
            for (EventDelegate delegate : delegates) {
                delegate.resetUserData();
            }

            comscoreClient.reset(transition.getDeliveryState());
        }
    }

    /**
     * A null destination becomes DEFAULT, and every delegate receives its string value.
     */
    public void setDestination(Destination destination) {
        Destination dest = destination;

        if (dest == null) {
            dest = Destination.DEFAULT;
        }

        String d = dest.getValue();

        for (EventDelegate delegate : delegates) {
            delegate.setDestination(d);
        }
    }

    /**
     * A null producer is sent to delegates as id 0.
     */
    public void setProducer(Producer producer) {

        int p;

        if (producer == null) {
            p = 0;
        } else {
            p = producer.getId();
        }

        for (EventDelegate delegate : delegates) {
            delegate.setProducer(p);
        }
    }

    /**
     * Checks only enabled, not started, so a flush still reaches the delegates before start().
     */
    @Override
    public void flush() {

        if (!enabled) {
            return;
        }

        try {
            for (EventDelegate delegate : delegates) {
                delegate.flush();
            }
        } catch (RuntimeException e) {
            if (EchoDebug.debugEnabled) {
                throw e;
            }
        }
    }

    /**
     * At most one expiry timer exists at a time, because scheduleExpiry cancels the previous one
     * first.
     */
    private Timer expiryTimer = null;
    private Session pendingExpiry;
    public Session currentSession;

    /**
     * The date is only checked for null. The delay comes from the session itself, and a delay of
     * zero or less schedules nothing. java.util.Timer runs expireSession on its own background
     * thread, not on the caller's thread.
     */
    private void scheduleExpiry(Date date, Session session) {
        try {
            cancelExpiry();

            if (date != null) {
                long delay = session.getExpiryDelay();

                if (delay > 0) {
                    pendingExpiry = session;

                    expiryTimer = new Timer();

                    expiryTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            expireSession();
                        }
                    }, delay);
                }
            }
        } catch (RuntimeException e) {
            if (EchoDebug.debugEnabled) {
                throw e;
            }
        }
    }

    /**
     * Pushes the session that was pending expiry to every delegate, then forgets it, so a second
     * firing would do nothing.
     */
    private void expireSession() {
        try {
            if (pendingExpiry != null) {
                for (EventDelegate d : delegates) {
                    d.updateSession(pendingExpiry);
                }
            }

            pendingExpiry = null;
        } catch (RuntimeException e) {
            if (EchoDebug.debugEnabled) {
                throw e;
            }
        }
    }

    /**
     * Stops the timer thread. pendingExpiry keeps its value until the next schedule or expiry
     * overwrites it.
     */
    private void cancelExpiry() {
        if (expiryTimer != null) {
            expiryTimer.cancel();
            expiryTimer = null;
        }
    }

    /**
     * Called from onSessionUpdate before currentSession is updated, so currentSession here is the
     * previous session. A valid session triggers a flush when there is a state change and arms the
     * expiry timer. An expired session cancels the timer only if the previous session was not
     * already expired.
     */
    public void onSessionStateChange(Session session, StateChangeType stateChangeType) {
        if (session.getState().equals(SessionState.VALID)) {
            if (stateChangeType != null) {
                flush();
            }

            Date expiry = session.getExpiryDate();

            if (expiry != null) {
                scheduleExpiry(expiry, session);
            }
        } else if (session.getState().equals(SessionState.EXPIRED)) {
            if (currentSession != null && !currentSession.getState().equals(SessionState.EXPIRED)) {
                cancelExpiry();
            }
        }
    }

    /**
     * When the device id was reset, the caller's metadata is discarded and replaced by a map
     * holding only the reset flag. key and value go to the three-argument userActionEvent as name
     * and category. Comscore hears about the reset only after every delegate has the event.
     */
    private void sendEvent(Session session, String key, String value, HashMap<String, String> metadata, StateTransition transition) {
        if (transition.isDeviceIdReset()) {
            metadata = new HashMap<String, String>();
            metadata.put("device_id_reset", "1");
        }

            for (EventDelegate delegate : delegates) {
                delegate.userActionEvent(key, value, metadata);
            }

        if (transition.isDeviceIdReset()) {
            comscoreClient.onDeviceIdReset();
        }
    }

    /**
     * Three outcomes. If inactive, the session is parked in pendingSession for start() to replay,
     * and false is returned. If active in legacy mode, it only becomes currentSession, and false
     * is returned. If active under idv5, true is returned and onSessionUpdate does the full
     * processing.
     */
    public Boolean shouldProcessSession(Session session) {
        Boolean process = false;

        if (isActive()) {
            if (idv5Enabled) {
                process = true;
            } else {
                currentSession = session;
            }
        } else {
            pendingSession = session;
        }

        return process;
    }

    /**
     * Under idv5, computes a comscore transition for the new session, pushes the comscore device
     * id to delegates, may arm or cancel expiry, resets user data on a user change, updates each
     * delegate's session, and sends a state-change event when there is something to report.
     */
    @Override
    public void onSessionUpdate(Session session) {
        try {
            Boolean process = shouldProcessSession(session);

            if (process) {
                String eventKey = userStateChangeKey;
                HashMap<String, String> eventMetaData = new HashMap<String, String>();
                String deviceId = "";

                // On the first processed update there is no current session yet, so the session
                // stored by comscore stands in as the previous one.
                if (currentSession == null) {
                    currentSession = comscoreClient.getStoredSession();
                }

                StateTransition transition = comscoreClient.computeTransition(session);
                StateChangeType stateChange = transition.getStateChange();
                // Default event value is the delivery state's string; install, upgrade and
                // NONE-delivery changes replace it below.
                String userStateChange = transition.getDeliveryState().toString();

                deviceId = comscoreClient.getDeviceId();

                // An empty or null comscore id leaves the delegates' device ids unchanged.
                if (deviceId != null && !deviceId.isEmpty()) {
                    for (EventDelegate delegate : delegates) {
                        delegate.setDeviceId(deviceId);
                    }
                }

                if (resetDataOnStateChange) {
                    onSessionStateChange(session, stateChange);
                }

                if (stateChange !=  null) {
                    handleStateChange(stateChange, transition);

                    // A user change with reset on returns here, after the data reset, so the
                    // delegates' sessions are not updated, no event is sent and currentSession
                    // keeps its old value.
                    if (resetDataOnStateChange && stateChange.equals(StateChangeType.USER_STATE_CHANGE)) {
                        return;
                    }

                    // Every change except FIRST_INSTALL is flagged as a device-id reset;
                    // FIRST_INSTALL is flagged only when the transition itself reports a reset.
                    if (!stateChange.equals(StateChangeType.FIRST_INSTALL) || transition.isDeviceIdReset()) {
                        eventMetaData.put("device_id_reset", "1");
                    }

                    // Example: a FIRST_INSTALL change sends key deviceIdKey with
                    // stateChange.toString() as the value, instead of userStateChangeKey with the
                    // delivery state.
                    if ((transition.getDeliveryState().equals(DeliveryState.NONE))
                            || stateChange.equals(StateChangeType.FIRST_INSTALL)
                            || stateChange.equals(StateChangeType.ECHO_UPGRADE)) {
                        eventKey = deviceIdKey;
                        userStateChange = stateChange.toString();
                    }
                }

                // Delegates get the new session before the event is sent, so the event is reported
                // under it.
                for (EventDelegate delegate : delegates) {
                    delegate.updateSession(session);
                }

                // Sends the event only if there is a delivery state other than NONE or a state
                // change; otherwise only the sessions are updated.
                if (transition.getDeliveryState() != DeliveryState.NONE || transition.getStateChange() != null) {
                    sendEvent(session, eventKey, userStateChange, eventMetaData, transition);
                }

                currentSession = session;
            }
        } catch (RuntimeException e) {
            if (EchoDebug.debugEnabled) {
                throw e;
            }
        }
    }

    @Override
    public void onEvent(EventType type, String value) {
        try {
            // The event type's string is the label the value is cleaned against.
            String cleanedValue = metadataMapper.cleanValue(type.toString(), value);

            // Dispatch is skipped only when both the raw and cleaned values are null. A delegate
            // that uses cleaned values can therefore receive null when cleaning removed a non-null
            // value.
            if (cleanedValue != null || value != null) {
                for (EventDelegate delegate : delegates) {
                    if (delegate.usesCleanedValues()) {
                        delegate.onEvent(type, cleanedValue);
                    } else {
                        delegate.onEvent(type, value);
                    }
                }
            }
        } catch (RuntimeException e) {
            if (EchoDebug.debugEnabled) {
                throw e;
            }
        }
    }

    @Override
    public void onMetadata(HashMap<String, String> metadata) {
        try {
            HashMap<String, String> mappedMetadata = filterMetadata(metadata);

            // Metadata that is null, or cleans down to nothing, is not sent. Each delegate gets
            // its own copy, so one delegate changing its map cannot affect another.
            if (mappedMetadata != null && !mappedMetadata.isEmpty()) {
                for (EventDelegate delegate : delegates) {
                    delegate.addMetadata(copyMap(mappedMetadata));
                }
            }
        } catch (RuntimeException e) {
            if (EchoDebug.debugEnabled) {
                throw e;
            }
        }
    }

    /**
     * A single pair takes the same cleaning path as onMetadata, so a value that cleans to empty is
     * dropped silently.
     */
    public void putMetadata(String key, String value) {
        try {
            HashMap<String, String> map = new HashMap<String, String>();

            map.put(key, value);

            onMetadata(map);
        } catch (RuntimeException e) {
            if (EchoDebug.debugEnabled) {
                throw e;
            }
        }
    }

    @Override
    public void removeMetadataKeys(Set<String> keys) {
        try {
            // Keys are cleaned like metadata labels, so a removal matches the keys the delegates
            // stored.
            Set<String> mappedKeys = filterKeys(keys);

            if (mappedKeys != null && !mappedKeys.isEmpty()) {
                for (EventDelegate delegate : delegates) {
                    delegate.removeMetadataKeys(mappedKeys);
                }
            }
        } catch (RuntimeException e) {
            if (EchoDebug.debugEnabled) {
                throw e;
            }
        }
    }

    @Override
    public void removeMetadataKey(String key) {
        try {
            Set<String> keys = new HashSet<String>();
            keys.add(key);
            removeMetadataKeys(keys);
        } catch (RuntimeException e) {
            if (EchoDebug.debugEnabled) {
                throw e;
            }
        }
    }

    @Override
    public void onForeground(HashMap<String, String> metadata) {
        try {
            // In debug mode a second foreground without a background in between throws; otherwise
            // the duplicate is just forwarded.
            if (EchoDebug.debugEnabled && inForeground) {
                throw new IllegalStateException("Application has already been foregrounded.");
            }

            HashMap<String, String> mappedMetadata = filterMetadata(metadata);

            inForeground = true;

            for (EventDelegate delegate : delegates) {
                // mappedMetadata is null when the caller passed null, and copyMap then forwards
                // null.
                delegate.appForeground(copyMap(mappedMetadata));
            }
        } catch (RuntimeException e) {
            if (EchoDebug.debugEnabled) {
                throw e;
            }
        }
    }

    @Override
    public void onBackground(HashMap<String, String> metadata) {
        try {
            // Mirror of onForeground's duplicate check, for a background without a foreground
            // before it.
            if (EchoDebug.debugEnabled && !inForeground) {
                throw new IllegalStateException("Application has already been backgrounded.");
            }

            HashMap<String, String> mappedMetadata = filterMetadata(metadata);

            inForeground = false;

            for (EventDelegate delegate : delegates) {
                delegate.appBackground(copyMap(mappedMetadata));
            }
        } catch (RuntimeException e) {
            if (EchoDebug.debugEnabled) {
                throw e;
            }
        }
    }

    @Override
    public void onViewEvent(String screenName, HashMap<String, String> metadata) {
        if (!isActive()) {
            return;
        }
        try {
            // The screen name is cleaned as a counter name, which is a different rule from
            // metadata labels.
            String mappedScreenName = metadataMapper.cleanCountername(screenName);
            HashMap<String, String> mappedMetadata = filterMetadata(metadata);

            // Set before dispatch, so user actions and media become available even if a delegate
            // later throws.
            viewStarted = true;

            for (EventDelegate delegate : delegates) {
                if (delegate.usesCleanedValues()) {
                    delegate.viewEvent(mappedScreenName, copyMap(mappedMetadata));
                } else {
                    // Delegates that do not use cleaned values get the raw screen name and a copy
                    // of the raw metadata.
                    delegate.viewEvent(screenName, copyMap(metadata));
                }
            }
        } catch (RuntimeException e) {
            if (EchoDebug.debugEnabled) {
                throw e;
            }
        }
    }

    @Override
    public void onUserActionEvent(String eventName, String category, HashMap<String, String> metadata) {
        if (!isActive()) {
            return;
        }
        try {
            // A user action with no earlier view event throws in debug mode and is dropped
            // otherwise.
            if (!viewStarted) {
                if (EchoDebug.debugEnabled) {
                    throw new IllegalStateException("userActionEvent not available before a call to viewEvent (to set counter name).");
                } else {
                    return;
                }
            }

            HashMap<String, String> mappedMetadata = filterMetadata(metadata);

            for (EventDelegate delegate : delegates) {
                if (delegate.usesCleanedValues()) {
                    delegate.userActionEvent(eventName, category, copyMap(mappedMetadata));
                } else {
                    delegate.userActionEvent(eventName, category, copyMap(metadata));
                }
            }
        } catch (RuntimeException e) {
            if (EchoDebug.debugEnabled) {
                throw e;
            }
        }
    }

    @Override
    public void setPlayerName(String playerName) {
        try {
            // A blank player name is ignored outside debug mode and no delegate is told.
            if (playerName == null || playerName.trim().length() == 0) {
                if (EchoDebug.debugEnabled) {
                    throw new IllegalArgumentException("Player name cannot be null / empty: '" + playerName + "'");
                }
            } else {
                // The name is cleaned as the value of label "ns_st_mp".
                String mappedPlayerName = metadataMapper.cleanValue("ns_st_mp", playerName);

                for (EventDelegate delegate : delegates) {
                    if (delegate.usesCleanedValues()) {
                        delegate.setPlayerName(mappedPlayerName);
                    } else {
                        delegate.setPlayerName(playerName);
                    }
                }
            }
        } catch (RuntimeException e) {
            if (EchoDebug.debugEnabled) {
                throw e;
            }
        }
    }

    @Override
    public void setPlayerVersion(String playerVersion) {
        try {
            if (playerVersion == null || playerVersion.trim().length() == 0) {
                if (EchoDebug.debugEnabled) {
                    throw new IllegalArgumentException("Player version cannot be null / empty: '" + playerVersion + "'");
                }
            } else {
                // The version is cleaned as the value of label "ns_st_mv".
                String mappedPlayerVersion = metadataMapper.cleanValue("ns_st_mv", playerVersion);

                for (EventDelegate delegate : delegates) {
                    if (delegate.usesCleanedValues()) {
                        delegate.setPlayerVersion(mappedPlayerVersion);
                    } else {
                        delegate.setPlayerVersion(playerVersion);
                    }
                }
            }
        } catch (RuntimeException e) {
            if (EchoDebug.debugEnabled) {
                throw e;
            }
        }
    }

    /**
     * Stored for createPlaybackTracker, so it must be set before setMedia2 for the new tracker to
     * use it. A null delegate is ignored outside debug mode and keeps the previous one.
     */
    public void setPlayerDelegate(PlayerDelegate playerDelegate) {
        try {
            if (playerDelegate == null) {
                if (EchoDebug.debugEnabled) {
                    throw new IllegalArgumentException("Player delegate cannot be null: '" + playerDelegate + "'");
                }
            } else {
                this.playerDelegate = playerDelegate;
            }
        } catch (RuntimeException e) {
            if (EchoDebug.debugEnabled) {
                throw e;
            }
        }
    }

    @Override
    public void setMedia2(Media newMedia) {
        if (!isActive()) {
            return;
        }
        try {
            // Runs before the view check, so the previous media, tracker and ESS metadata are
            // cleared even when this call then returns early. A null newMedia fails on getClone
            // and is handled by the catch.
            resetState();
            newMedia = newMedia.getClone();

            if (!viewStarted) {
                if (EchoDebug.debugEnabled) {
                    throw new IllegalStateException("ViewEvent() must be called before setting Media.");
                } else {
                    return;
                }
            }

            // Set after resetState removed the old value, so the key always reflects the current
            // ESS setting.
            putMetadata("ess_enabled", useEss ? "true" : "false");

            if (newMedia != null) {
                currentMedia = newMedia;

                // The tracker is created and handed to the delegates before they see the media.
                createPlaybackTracker();

                for (EventDelegate delegate : delegates) {
                    delegate.setMedia(currentMedia);
                }
            }
        } catch (RuntimeException e) {
            if (EchoDebug.debugEnabled) {
                throw e;
            }
        }
    }

    @Override
    public void setMediaLength(long mediaLength) {
        try {
            // Outside debug mode a missing media returns here. In debug mode hasMedia reports and
            // returns true, and the code continues.
            if (!hasMedia()) return;

            // Live media must arrive with length zero, so any call for live media is rejected.
            if (currentMedia.getMediaType() == MediaType2.LIVE) {
                if (EchoDebug.debugEnabled) {
                    throw new IllegalStateException("Length should be set to zero prior to passing the media object to Echo for live media");
                }
            } else {
                if (mediaLength <= 0) {
                    if (EchoDebug.debugEnabled) {
                        throw new IllegalArgumentException("Length must be greater than zero for on-demand media. Not valid: '" + mediaLength + "'");
                    }
                } else {
                    // The delegates receive the new length before currentMedia records it.
                    for (EventDelegate d : delegates) {
                        d.setMediaLength(mediaLength);
                    }

                    currentMedia.setLength(mediaLength);
                }
            }
        } catch (RuntimeException e) {
            if (EchoDebug.debugEnabled) {
                throw e;
            }
        }
    }

    /**
     * Active only when enabled and started. View, user-action, media and session processing all
     * depend on it.
     */
    private boolean isActive() {
        return enabled && started;
    }

    private boolean hasMedia() {
        // With no media, the result is false outside debug mode. In debug mode the problem goes to
        // EchoDebug.report and the method goes on to return true.
        if (currentMedia == null) {
            if (EchoDebug.debugEnabled) {
                EchoDebug.report(new IllegalStateException("setMedia() must be called prior to this method"), false);
            } else {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onPlay(long position, HashMap<String, String> metadata) {
        if (!isActive() || !hasMedia()) {
            return;
        }

        try {
            // Negative positions become 0.
            if (!isPositive(position)) {
                position = 0;
            }

            HashMap<String, String> mappedMetadata = filterMetadata(metadata);

            // With a tracker, either the tracker's own position replaces the caller's, or the
            // caller's position is pushed into the tracker. Example: with length 60000, a position
            // of 59500 is at or past the 59000 threshold, so the method returns with no play event
            // and no state change.
            if (playbackTracker != null) {
                if (currentMedia.usesTrackerPosition()) {
                    position = playbackTracker.getPosition();
                } else {
                    playbackTracker.updatePosition(position);
                    if (isNearEnd(position)) {
                        return;
                    }
                }
                playbackTracker.start();
            }

            // The play is deferred only for tracker-position media that defers play after a
            // pause-type call has set pendingSeek.
            if (currentMedia.usesTrackerPosition() && currentMedia.shouldDeferPlay() && pendingSeek) {
                // Defer this play; flushPendingMetadata() replays it with the saved metadata.
                pendingMetadata = mappedMetadata;
            } else {
                for (EventDelegate delegate : delegates) {
                    delegate.onPlay(position, copyMap(mappedMetadata));
                }
            }

            // Recorded even for a deferred play, so the media counts as playing while the event
            // waits.
            mediaPlaying = true;
            currentMedia.setPlaying(true);
            currentMedia.setResumed(false);
        } catch (RuntimeException e) {
            if (EchoDebug.debugEnabled) {
                throw e;
            }
        }
    }

    @Override
    public void onPause(long position, HashMap<String, String> metadata) {
        if (!isActive() || !hasMedia()) {
            return;
        }

        try {
            HashMap<String, String> mappedMetadata = filterMetadata(metadata);
            // resolvePosition also stops the tracker and may set pendingSeek, so the next onPlay
            // can be deferred.
            long resolvedPosition = resolvePosition(position);

            currentMedia.setPlaying(false);

            for (EventDelegate delegate : delegates) {
                delegate.onPause(resolvedPosition, copyMap(mappedMetadata));
            }
        } catch (RuntimeException e) {
            if (EchoDebug.debugEnabled) {
                throw e;
            }
        }
    }

    @Override
    public void onResume(long position, HashMap<String, String> metadata) {

        if (!isActive() || !hasMedia()) {
            return;
        }

        try {
            HashMap<String, String> mappedMetadata = filterMetadata(metadata);
            long resolvedPosition = resolvePosition(position);

            // Marks the media as not playing, then as resumed after dispatch; the next onPlay
            // clears resumed.
            currentMedia.setPlaying(false);

            for (EventDelegate delegate : delegates) {
                delegate.onResume(resolvedPosition, copyMap(mappedMetadata));
            }

            if (currentMedia != null) {
                currentMedia.setResumed(true);
            }
        } catch (RuntimeException e) {
            if (EchoDebug.debugEnabled) {
                throw e;
            }
        }
    }

    @Override
    public void onStop(long position, HashMap<String, String> metadata) {
        if (!isActive() || !hasMedia()) {
            return;
        }

        try {
            HashMap<String, String> mappedMetadata = filterMetadata(metadata);
            // The tracker is stopped here but kept; the next setMedia2 drops it through
            // resetState.
            long resolvedPosition = resolvePosition(position);

            currentMedia.setPlaying(false);

            for (EventDelegate delegate : delegates) {
                delegate.onStop(resolvedPosition, copyMap(mappedMetadata));
            }

            // Clears the media and all pending-play state, so every media call after this returns
            // until setMedia2 runs again.
            currentMedia = null;
            mediaPlaying = false;
            pendingSeek = false;
            pendingMetadata = null;
        } catch (RuntimeException e) {
            if (EchoDebug.debugEnabled) {
                throw e;
            }
        }
    }

    @Override
    public void onBuffer(long position, HashMap<String, String> metadata) {
        if (!isActive() || !hasMedia()) {
            return;
        }
        try {
            HashMap<String, String> mappedMetadata = filterMetadata(metadata);
            // Buffering stops the tracker through resolvePosition, the same as a pause.
            long resolvedPosition = resolvePosition(position);

            for (EventDelegate delegate : delegates) {
                delegate.onBuffer(resolvedPosition, copyMap(mappedMetadata));
            }
        } catch (RuntimeException e) {
            if (EchoDebug.debugEnabled) {
                throw e;
            }
        }
    }

    @Override
    public void onEventWithPosition(String name, String subject, long position, HashMap<String, String> metadata) {
        if (!isActive() || !hasMedia()) {
            return;
        }

        try {
            // Unlike onPlay, this neither updates nor starts the tracker. Example: with length
            // 60000, position 59200 is clamped to 60000.
            if (!isPositive(position)) {
                position = 0;
            }

            HashMap<String, String> mappedMetadata = filterMetadata(metadata);

            if (playbackTracker != null) {
                if (currentMedia.usesTrackerPosition()) {
                    position = playbackTracker.getPosition();
                } else {
                    position = clampToEnd(position);
                }
            }

            for (EventDelegate delegate : delegates) {
                if (delegate.usesCleanedValues()) {
                    delegate.onEventWithPosition(name, subject, position, copyMap(mappedMetadata));
                } else {
                    delegate.onEventWithPosition(name, subject, position, copyMap(metadata));
                }
            }
        } catch (RuntimeException e) {
            if (EchoDebug.debugEnabled) {
                throw e;
            }
        }
    }

    /**
     * Stops the tracker as a side effect, so every pause, resume, stop and buffer halts it until
     * the next onPlay. For tracker-position media the tracker's position wins; otherwise the
     * caller's position is clamped to the end.
     */
    private long resolvePosition(long position) {
        if (currentMedia == null) {
            // Reached only when no media is set; the call is reported and position 0 is used.
            EchoDebug.report(new RuntimeException("Media not set while triggering navigation event - position 0 used"), false);
            return 0;
        }

        if (playbackTracker != null) {
            playbackTracker.stop();

            if (currentMedia.usesTrackerPosition()) {
                position = playbackTracker.getPosition();
            } else {
                position = clampToEnd(position);
            }
        }

        // Marks a pending seek for deferred-play media, so the next onPlay waits for
        // flushPendingMetadata.
        if (currentMedia.usesTrackerPosition() && currentMedia.shouldDeferPlay() && !pendingSeek) {
            pendingSeek = true;
        }

        if (!isPositive(position)) {
            position = 0;
        }
        return position;
    }

    @Override
    public void setLiveTimestamp(long timestamp) {
        // Stored as ordinary metadata; resetState removes this key on the next setMedia2.
        putMetadata("bbc_st_live_ts", Long.toString(timestamp));
    }

    /**
     * Replaces currentMedia with the object passed, which is not cloned here, and clears any
     * pending seek, so the next onPlay is dispatched directly.
     */
    @Override
    public void setMediaPosition(Media media, long startPosition, long mediaLength) {
        if (!isActive() || !hasMedia()) {
            return;
        }

        if (media != null) {
            pendingSeek = false;
            currentMedia = media;

            for (EventDelegate delegate : delegates) {
                delegate.setMediaPosition(currentMedia, startPosition, mediaLength);
            }
        }
    }

    @Override
    public void onEssResult(Boolean success) {
        // Stored as the literal strings "true" or "false".
        putMetadata("ess_success", success ? "true" : "false");
    }

    @Override
    public void onEssError(EssError error, String statusCode) {
        // The error name is lower-cased with the UK locale so the value stays the same across
        // device locales.
        putMetadata("ess_error", error.toString().toLowerCase(Locale.UK));

        // The status code is recorded only for status-code errors.
        if (error == EssError.STATUS_CODE) {
            putMetadata("ess_status_code", statusCode);
        }

        for (EventDelegate delegate : delegates) {
            delegate.onEssError();
        }
    }

    @Override
    public void flushPendingMetadata() {
        if (!isActive() || !hasMedia()) {
            return;
        }
        // pendingSeek is cleared before the replay, so onPlay dispatches the deferred play instead
        // of deferring it again. The tracker's position and the saved metadata are used.
        if (pendingSeek) {
            pendingSeek = false;
            onPlay(playbackTracker.getPosition(), pendingMetadata);
        }
    }

    /**
     * Checks run in order and stop at the first failure, which throws in debug mode and returns
     * false otherwise. A false result leaves the delegate list empty.
     */
    private boolean validateConfig(String name, ApplicationType appType, Context context, HashMap<String, String> config) {
        String enabledStr = config.get("enabled");

        // Only exact lower-case values pass. For example, "TRUE" fails here even though
        // Boolean.parseBoolean would accept it.
        if (!"true".equals(enabledStr) && !"false".equals(enabledStr)) {
            if (EchoDebug.debugEnabled) {
                throw new IllegalArgumentException("Echo enabled flag must be 'true' or 'false'. Not valid: '" + enabledStr + "'");
            }

            return false;
        }

        String startStr = config.get("auto-start");

        if (!"true".equals(startStr) && !"false".equals(startStr)) {
            if (EchoDebug.debugEnabled) {
                throw new IllegalArgumentException("Echo auto-start flag must be 'true' or 'false'. Not valid: '" + startStr + "'");
            }

            return false;
        }

        // The regex also rejects names made only of whitespace, such as "   ".
        if (name == null || name.length() == 0 || name.matches("\\A\\s*\\z")) {
            if (EchoDebug.debugEnabled) {
                throw new IllegalArgumentException("Application name cannot be null or empty. Not valid: '" + name + "'");
            }

            return false;
        }

        if (appType == null) {
            if (EchoDebug.debugEnabled) {
                throw new IllegalArgumentException("Application type cannot be null: '" + appType + "'");
            }

            return false;
        }

        if (context == null) {
            if (EchoDebug.debugEnabled) {
                throw new IllegalArgumentException("Application context cannot be null: '" + context + "'");
            }

            return false;
        }

        try {
            // Parsed only to see whether it throws; the constructor has already stored the value.
            EchoCacheMode.fromString(config.get("cache_mode"));
        } catch (Exception e) {
            if (EchoDebug.debugEnabled)
                throw new IllegalArgumentException("ECHO_CACHE_MODE config value invalid. Must be derived from" +
                        "EchoCacheMode ENUM", e);
            else
                return false;
        }

        // Runs last, after the local checks, and its result alone decides validity.
        if (!ConfigValidator.isValid(config)) {
            return false;
        }

        return true;
    }

    /**
     * A missing or non-numeric "debug" value is written back as "0" and disables debug. Any number
     * above 0 enables it; for example, "2" enables and "-1" disables.
     */
    private void applyDebugLevel(HashMap<String, String> config) {
        int debugLevel;

        try {
            debugLevel = Integer.parseInt(config.get("debug"));
        } catch (NumberFormatException e) {
            config.put("debug", "0");

            debugLevel = 0;

            EchoDebug.disable();
        }

        if (debugLevel > 0) {
            EchoDebug.enable();
        } else {
            EchoDebug.disable();
        }
    }

    /**
     * Later putAll calls override earlier ones. The order, from lowest to highest precedence, is:
     * tracker defaults, platform, validator, service, then the reporting-profile layer, with
     * userConfig on top.
     */
    private static HashMap<String, String> buildConfig(HashMap<String, String> userConfig) {
        HashMap<String, String> config = new HashMap<String, String>();

        config.putAll(EchoTracker.defaultConfig());
        config.putAll(PlatformDefaults.defaultParams());
        config.putAll(ConfigValidator.defaultConfig());
        config.putAll(ServiceDefaults.defaultConfig());
        // The reporting profile is read from the raw user config, so it selects a default layer
        // that the user's own entries can still override.
        config.putAll(ReportingProfileMapper.configFor(ReportingProfile.fromString(userConfig.get("reporting_profile"))));
        config.putAll(userConfig);

        // Written after userConfig, so these two entries cannot be overridden by the caller.
        config.put("ml_name", "echo_android");
        config.put("ml_version", "17.2.0");

        return config;
    }

    /**
     * Lowest-precedence layer of the merged config. It is public, so callers can read the
     * defaults.
     */
    public static HashMap<String, String> defaultConfig() {
        HashMap<String, String> config = new HashMap<String, String>();

        config.put("enabled", "true");
        config.put("auto-start", "true");
        config.put("debug", "0");
        config.put("ess_url", "enrichment.example");
        config.put("use_ess", "false");
        config.put("ess_https_enabled", "true");
        config.put("cache_mode", EchoCacheMode.OFFLINE.toString());

        return config;
    }

    /**
     * Returns null for null input. An entry is dropped when its label or its value cleans to null
     * or empty, so the result may be an empty map. Each value is cleaned against its cleaned
     * label, not the raw key.
     */
    HashMap<String, String> filterMetadata(HashMap<String, String> metadata) {
        if (metadata == null) {
            return null;
        }

        HashMap<String, String> mappedMetadata = new HashMap<>();

        for (Map.Entry<String, String> entry : metadata.entrySet()) {
            String k = metadataMapper.cleanLabel(entry.getKey());

            if (k == null || k.length() == 0) {
                continue;
            }

            String v = metadataMapper.cleanValue(k, entry.getValue());

            if (v == null || v.length() == 0) {
                continue;
            }

            mappedMetadata.put(k, v);
        }

        return mappedMetadata;
    }

    /**
     * Null passes through as null; keys whose cleaned label is empty are dropped.
     */
    Set<String> filterKeys(Set<String> keys) {
        if (keys == null) {
            return keys;
        }

        Set<String> mappedKeys = new HashSet<String>();

        for (String k : keys) {
            String m = metadataMapper.cleanLabel(k);

            if (m == null || m.length() == 0) {
                continue;
            }

            mappedKeys.add(m);
        }

        return mappedKeys;
    }

    private void resetState() {
        // Removes the live timestamp and every ESS result key through the delegates, so values
        // from the previous media do not carry over.
        removeMetadataKey("bbc_st_live_ts");
        removeMetadataKey("ess_enabled");
        removeMetadataKey("ess_success");
        removeMetadataKey("ess_error");
        removeMetadataKey("ess_status_code");
        removeMetadataKey("ess_enriched");

        if (currentMedia != null) {
            currentMedia = null;
        }

        // The old tracker is stopped before it is dropped, so its timing does not keep running
        // alongside the new one.
        if (playbackTracker != null) {
            playbackTracker.stop();
            playbackTracker = null;
        }

        for (EventDelegate delegate : delegates) {
            delegate.clearMedia();
        }
    }

    /**
     * Shallow copy; keys and values are Strings, so the copy cannot be changed through the
     * original.
     */
    private HashMap<String, String> copyMap(HashMap<String, String> map) {
        return map == null
                ? null
                : new HashMap<>(map);
    }

    private void createPlaybackTracker() {
        // Only live media gets a tracker with the ESS URL and flags. Every other media type gets
        // the plain tracker. The new tracker replaces the delegates' reference.
        if (hasMedia() && currentMedia.getMediaType() == MediaType2.LIVE) {
            playbackTracker = trackerFactory.createLiveTracker(playerDelegate, currentMedia, essUrl, this, essHttpsEnabled, useEss);
        } else {
            playbackTracker = trackerFactory.createTracker(playerDelegate, currentMedia, this);
        }

        for (EventDelegate delegate : delegates) {
            delegate.setPlaybackTracker(playbackTracker);
        }
    }

    /**
     * Returns early when disabled or already started. Delegates are started before the parked
     * session is replayed, so they are running when onSessionUpdate reaches them.
     */
    public void start() {
        if (!this.enabled || this.started) {
            return;
        }

        this.started = true;

        for (EventDelegate delegate : delegates) {
            delegate.start();
        }

        Session session = pendingSession;

        // isActive() is now true, so the replayed session goes through full processing under idv5,
        // or becomes currentSession in legacy mode.
        if (session != null) {
            onSessionUpdate(session);
        }
    }

    // True when the position is within the last second of a known media length
    private boolean isNearEnd(long position) {
        // A length of 0 means unknown and never counts as near the end. Example: with length
        // 30000, positions from 29000 upwards qualify.
        return currentMedia != null
                && currentMedia.getLength() > 0 && position >= currentMedia.getLength() - 1000;
    }

    /**
     * Snaps near-end positions to the full length; example: with length 30000, 29500 becomes 30000
     * and 20000 stays as it is.
     */
    private long clampToEnd(long position) {
        return isNearEnd(position)
                ? currentMedia.getLength()
                : position;
    }

    /**
     * Zero counts as not positive; callers replace such positions with 0, so a 0 input comes out
     * unchanged.
     */
    private boolean isPositive(long position) {
        return position > 0;
    }
}
