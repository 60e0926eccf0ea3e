/*
 * Drives the car media browser service end to end under Robolectric. signedInCar brings the app up
 * and signs in before it creates AutoMusicService, and the tests then call onGetRoot before
 * onLoadChildren, as a car would. Children come back through a result that fills a list and raises
 * a flag. Play and search requests go straight to the platform session callback, reached by
 * reflection. The outcome is read as the next service intent Robolectric recorded for the
 * application.
 */
package uk.co.quarator.android.iplayerradiov2.auto;

import android.content.Intent;
import android.os.Bundle;
import android.media.session.MediaSession;
import android.support.v4.media.CarResults;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.id.AccountHost;
import uk.co.quarator.android.iplayerradiov2.playback.service.PlayerService;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.BrowseHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;
import uk.co.quarator.auth.AuthToolkit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Car browsing: with the app started and the user signed in, the car's media browser gets the
 * app's root menu, the stations under Stations, and playing one starts the player on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class CarBrowsingTest {

    @Test
    public void carBrowsesTheStationsAndPlaysOne() throws Exception {
        AutoMusicService car = signedInCar();

        // The caller is the app's own configured car package name with uid 1 and no root hints.
        // The id returned is then used as the parent for the top menu.
        String root = car.onGetRoot(RuntimeEnvironment.getApplication().getString(R.string.android_auto_package_name), 1, null).getRootId();
        // The titles are compared as one joined string, so both the order and the number of top
        // menu entries are checked.
        assertEquals("[Downloads, Listen later, Following, Stations]", titles(children(car, root)).toString());
        // The Stations parent id is passed as a literal rather than taken from the root's
        // children, so the service must accept that id directly.
        List<MediaBrowserCompat.MediaItem> stations = children(car, "STATIONS");
        assertEquals("[One, Two]", titles(stations).toString());

        // Index 1 is the second station, titled Two, whose id is expected to reach the player
        // intent as station_two.
        play(car, stations.get(1));
        // getNextStartedService takes the oldest recorded started-service intent off Robolectric's
        // queue, so any earlier service start would be read here instead of the play request.
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlayerService.class.getName(), play.getComponent().getClassName());
        assertEquals("station_two", play.getStringExtra("play_live_station_id"));
    }

    @Test
    public void carVoiceSearchThatMatchesNothingPlaysLive() throws Exception {
        AutoMusicService car = signedInCar();
        // The root and the stations list are loaded first, with their results discarded, so the
        // search runs after the same browse steps a car would take.
        car.onGetRoot(RuntimeEnvironment.getApplication().getString(R.string.android_auto_package_name), 1, null);
        children(car, "STATIONS");

        // The query matches no item and the extras bundle is empty; the service is expected to
        // fall back to playing a live station.
        callback(car).onPlayFromSearch("no such thing", new Bundle());
        // The search is handled asynchronously, so the main looper is run for a while before the
        // started service is read.
        AppHost.settle(500);

        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlayerService.class.getName(), play.getComponent().getClassName());
        assertEquals("bbc_radio_one", play.getStringExtra("play_live_station_id"));
    }

    /** The app started and signed in, and the car's media browser service created. */
    private static AutoMusicService signedInCar() throws Exception {
        // The order matters. The activity comes up first, the auth client signs in and is given
        // time to settle, and the account helper is then told about the activity. Only after that
        // is the service created, so it starts signed in.
        MainActivity activity = BrowseHost.start();
        AuthToolkit.getAuthClient().signIn();
        AppHost.settle(100);
        AccountHost.signIn(activity);
        // create() runs the service's onCreate lifecycle step, which is where its media session is
        // set up before the tests reach into it.
        AutoMusicService car = Robolectric.buildService(AutoMusicService.class).create().get();
        // The service's initial loading is asynchronous; settling lets it finish before any browse
        // call.
        AppHost.settle(500);
        return car;
    }

    private static List<MediaBrowserCompat.MediaItem> children(AutoMusicService car, String parent) throws Exception {
        List<MediaBrowserCompat.MediaItem> children = new ArrayList<>();
        // This is a one-element array so the lambda below can see a flag that the result changes
        // after this line.
        boolean[] sent = new boolean[1];
        car.onLoadChildren(parent, CarResults.into(children, sent));
        // onLoadChildren may answer later. idleUntil keeps running the looper until the result has
        // been sent, so the list is complete when it is returned.
        AppHost.idleUntil(() -> sent[0]);
        return children;
    }

    private static List<String> titles(List<MediaBrowserCompat.MediaItem> items) {
        List<String> titles = new ArrayList<>();
        for (MediaBrowserCompat.MediaItem item : items) {
            // The title is a CharSequence, so String.valueOf(Object) turns a null title into the
            // text null instead of throwing, and a missing title shows up in the assertion
            // message.
            titles.add(String.valueOf(item.getDescription().getTitle()));
        }
        return titles;
    }

    /**
     * The car asks the media session to play the item, with the item's extras; Robolectric's
     * session has no controller binder, so the request goes to the session's callback.
     */
    private static void play(AutoMusicService car, MediaBrowserCompat.MediaItem item) throws Exception {
        // This unwraps the compat session to the platform MediaSession and reads its private
        // mCallback, a handler wrapper. From that wrapper it reads its own mCallback, the
        // MediaSession.Callback inside. Renaming either framework field breaks this path.
        MediaSession session = (MediaSession) ((MediaSessionCompat) field(car, AutoMusicService.class, "mediaSession")).getMediaSession();
        Object handler = field(session, MediaSession.class, "mCallback");
        ((MediaSession.Callback) field(handler, handler.getClass(), "mCallback")).onPlayFromMediaId(item.getMediaId(), item.getDescription().getExtras());
        // onPlayFromMediaId starts the player asynchronously; settling lets the service-start
        // intent be recorded before the caller reads it.
        AppHost.settle(300);
    }

    /**
     * This follows the same reflective path as play, but hands back the callback so a test can
     * call any of its methods.
     */
    private static MediaSession.Callback callback(AutoMusicService car) throws Exception {
        MediaSession session = (MediaSession) ((MediaSessionCompat) field(car, AutoMusicService.class, "mediaSession")).getMediaSession();
        Object handler = field(session, MediaSession.class, "mCallback");
        return (MediaSession.Callback) field(handler, handler.getClass(), "mCallback");
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared on that exact class. That is why the
        // declaring type is passed explicitly rather than taken from owner.getClass(), which may
        // be a subclass.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
