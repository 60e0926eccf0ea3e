/*
 * Describes the tracker the app reports to. Implementations receive page views, user actions,
 * foreground and background changes, metadata additions and removals, player details, and playback
 * events carrying a position. Only update has a body, and it forwards to onSessionUpdate.
 */
package uk.co.quarator.session.tracking;

import java.util.HashMap;
import java.util.Set;

import uk.co.quarator.echo.Media;
import uk.co.quarator.echo.Session;
import uk.co.quarator.echo.enums.EventType;

/**
 * The tracker that the app reports to: page views, user actions, app state, labels, media and
 * playback events, and the user's session (which sign-in hands on through update).
 */
public interface TrackingApi {

    void flush();

    void onSessionUpdate(Session session);

    /**
     * The sign-in side's name for onSessionUpdate.
     */
    default void update(Session session) {
        // Because update only forwards, an implementation that overrides onSessionUpdate handles
        // sign-in updates as well; overriding update instead would bypass onSessionUpdate for
        // those callers.
        onSessionUpdate(session);
    }

    void onEvent(EventType type, String value);

    void onMetadata(HashMap<String, String> metadata);

    /**
     * Metadata can be removed as a set of keys at once, or one key at a time through
     * removeMetadataKey.
     */
    void removeMetadataKeys(Set<String> keys);

    void removeMetadataKey(String key);

    void onForeground(HashMap<String, String> metadata);

    void onBackground(HashMap<String, String> metadata);

    void onViewEvent(String screenName, HashMap<String, String> metadata);

    void onUserActionEvent(String eventName, String category, HashMap<String, String> metadata);

    void setPlayerName(String playerName);

    void setPlayerVersion(String playerVersion);

    void setMedia2(Media media);

    void setMediaLength(long mediaLength);

    void onPlay(long position, HashMap<String, String> metadata);

    void onPause(long position, HashMap<String, String> metadata);

    void onResume(long position, HashMap<String, String> metadata);

    void onStop(long position, HashMap<String, String> metadata);

    void onBuffer(long position, HashMap<String, String> metadata);

    /**
     * This is the general form of the playback callbacks: a named event with a subject, a position
     * and metadata.
     */
    void onEventWithPosition(String name, String subject, long position, HashMap<String, String> metadata);
}
