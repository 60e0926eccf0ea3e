/*
 * Gives every method a default body, so a delegate implements only what it reports. Most
 * tracker-level defaults forward to one hit-level method, and hit-level defaults do nothing, so a
 * call has effect only where the delegate overrides one end of that chain. Overriding a
 * tracker-level method cuts off its hit-level target. Overriding a hit-level method catches every
 * tracker call routed to it; for example, play receives both onPlay and onResume.
 */
package uk.co.quarator.echo.interfaces;

import java.util.HashMap;
import java.util.Set;

import uk.co.quarator.echo.Media;
import uk.co.quarator.echo.Session;
import uk.co.quarator.echo.enums.EventType;

/**
 * A reporting service that EchoTracker hands each call to. The first group is what the tracker
 * calls; unless a delegate overrides them they hand on to the hit-level calls of the second group
 * (screens, hits, media items, identity), which a delegate overrides for the parts it reports and
 * which otherwise do nothing.
 */
public interface EventDelegate {

    // Calls from the tracker

    default void start() {
    }

    /**
     * Like start, setDestination, setProducer and onEvent, this has no hit-level target and does
     * nothing unless overridden.
     */
    default void flush() {
    }

    default void setDestination(String destination) {
    }

    default void setProducer(int producer) {
    }

    default void resetUserData() {
        // Defaults to the general reset, so a delegate that overrides only reset covers both.
        reset();
    }

    default void updateSession(Session session) {
        identify(session);
    }

    default void setDeviceId(String deviceId) {
        setClientId(deviceId);
    }

    default void onEvent(EventType type, String value) {
    }

    /**
     * Whether this delegate is given labels and values after cleaning, or as the app gave them.
     */
    default boolean usesCleanedValues() {
        return true;
    }

    default void addMetadata(HashMap<String, String> metadata) {
        addParams(metadata);
    }

    default void removeMetadataKeys(Set<String> keys) {
    }

    default void appForeground(HashMap<String, String> metadata) {
    }

    default void appBackground(HashMap<String, String> metadata) {
    }

    default void viewEvent(String screenName, HashMap<String, String> metadata) {
        // A null map becomes a new empty one, so trackScreen never gets null from this path.
        // userActionEvent and the playback calls pass metadata on as given, null included.
        trackScreen(screenName, metadata == null ? new HashMap<String, String>() : metadata);
    }

    default void userActionEvent(String name, String value, HashMap<String, String> metadata) {
        sendHit(name, value, metadata);
    }

    default void setPlayerName(String playerName) {
    }

    default void setPlayerVersion(String playerVersion) {
    }

    default void setMedia(Media media) {
        setMediaItem(media);
    }

    default void setMediaLength(long mediaLength) {
    }

    default void setMediaPosition(Media media, long startPosition, long mediaLength) {
        // Only startPosition reaches setPosition; the media and the length are dropped unless this
        // method is overridden.
        setPosition(startPosition);
    }

    default void clearMedia() {
        release();
    }

    default void setPlaybackTracker(PlaybackTracker playbackTracker) {
        onStatus(playbackTracker);
    }

    default void onPlay(long position, HashMap<String, String> metadata) {
        play(position, metadata);
    }

    default void onPause(long position, HashMap<String, String> metadata) {
        pause(position, metadata);
    }

    default void onResume(long position, HashMap<String, String> metadata) {
        // A resume is sent to play just like onPlay, so a delegate that overrides only play cannot
        // tell the two apart.
        play(position, metadata);
    }

    default void onStop(long position, HashMap<String, String> metadata) {
        stop(position, metadata);
    }

    default void onBuffer(long position, HashMap<String, String> metadata) {
        startBuffering(position, metadata);
    }

    default void onEventWithPosition(String name, String subject, long position, HashMap<String, String> metadata) {
        onHit(name, subject, position, metadata);
    }

    /**
     * Takes no arguments, unlike the listener's onEssError, so a delegate learns only that a
     * lookup failed.
     */
    default void onEssError() {
    }

    // Hit-level calls

    default boolean isEnabled() {
        return true;
    }

    default void clear() {
    }

    default void reset() {
    }

    default void release() {
    }

    /**
     * No tracker-level default calls loadItem, seek, clear, setExtraParams, setCustomKeys,
     * setUserId, setLevel2 or the last three methods, so they run only when called directly.
     */
    default void loadItem(Media media, long position, long previousPosition) {
    }

    default void setPosition(long position) {
    }

    default void setMediaItem(Media media) {
    }

    default void play(long position, HashMap<String, String> metadata) {
    }

    default void pause(long position, HashMap<String, String> metadata) {
    }

    default void startBuffering(long position, HashMap<String, String> metadata) {
    }

    default void stop(long position, HashMap<String, String> metadata) {
    }

    default void seek(long position, HashMap<String, String> metadata) {
    }

    default void onHit(String name, String subject, long position, HashMap<String, String> metadata) {
    }

    default void trackScreen(String screenName, HashMap<String, String> params) {
    }

    default void sendHit(String name, String value, HashMap<String, String> params) {
    }

    default void addParams(HashMap<String, String> params) {
    }

    default void setExtraParams(HashMap<String, String> params) {
    }

    default void setCustomKeys(Set<String> keys) {
    }

    default void setUserId(String userId) {
    }

    default void onStatus(PlaybackTracker playbackTracker) {
    }

    default void setClientId(String clientId) {
    }

    default void identify(Session session) {
    }

    default void setLevel2(int level2) {
    }

    default void onMessage(String message) {
    }

    default void onPlayerEvent(HashMap<String, String> event) {
    }

    default void onPartnerCall(String url) {
    }
}
