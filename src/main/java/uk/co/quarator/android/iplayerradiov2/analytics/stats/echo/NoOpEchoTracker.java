/*
 * Lets EchoStatsListener call its tracker from the start without null checks: every call made
 * before the Echo config arrives is dropped and never replayed. EchoStatsListener tests for this
 * class with instanceof, so the swap to a real tracker happens at most once per listener. No
 * fields are kept, so any instance behaves the same as another.
 */
package uk.co.quarator.android.iplayerradiov2.analytics.stats.echo;

import java.util.HashMap;
import java.util.Set;

import uk.co.quarator.echo.Media;
import uk.co.quarator.echo.Session;
import uk.co.quarator.echo.enums.EventType;
import uk.co.quarator.session.tracking.TrackingApi;

// Placeholder tracker that ignores every call until a real one is available
class NoOpEchoTracker implements TrackingApi {
    @Override
    public void onEvent(EventType eventType, String s) {

    }

    @Override
    public void onUserActionEvent(String s, String s1, HashMap<String, String> hashMap) {

    }

    @Override
    public void onEventWithPosition(String s, String s1, long l, HashMap<String, String> hashMap) {

    }

    @Override
    public void onResume(long l, HashMap<String, String> hashMap) {

    }

    @Override
    public void onBackground(HashMap<String, String> metadata) {

    }

    @Override
    public void onForeground(HashMap<String, String> metadata) {

    }

    @Override
    public void setMedia2(Media mediaevent) {

    }

    @Override
    public void setMediaLength(long length) {

    }

    @Override
    public void onMetadata(HashMap<String, String> metadata) {

    }

    @Override
    public void removeMetadataKeys(Set<String> keys) {

    }

    @Override
    public void removeMetadataKey(String key) {

    }

    @Override
    public void onStop(long l, HashMap<String, String> metadata) {

    }

    @Override
    public void onPause(long l, HashMap<String, String> metadata) {

    }

    @Override
    public void onPlay(long l, HashMap<String, String> metadata) {

    }

    @Override
    public void onBuffer(long l, HashMap<String, String> metadata) {

    }

    @Override
    public void onViewEvent(String s, HashMap<String, String> metadata) {

    }

    @Override
    public void setPlayerName(String name) {

    }

    @Override
    public void setPlayerVersion(String version) {

    }

    @Override
    public void onSessionUpdate(Session session) {

    }

    @Override
    public void flush() {

    }
}
