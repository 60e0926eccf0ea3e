/*
 * End-to-end Robolectric tests that start the main activity against served documents, start a live
 * station, an on-demand episode or a clip, then drive the screen, notification or headset and
 * check both the PlaybackService state and what the views show. Most tests serve or rewrite their
 * documents before BrowseHost.start and begin playback through playStation or
 * playEpisodeFromItsPage, which both end in untilPlaying and return the running service. Every
 * wait goes through onClock, which moves Robolectric's main-looper clock between checks so the
 * app's delayed work runs. openFullPlayer also draws the window repeatedly, because the drawer
 * only moves as it is drawn.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackService;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.allstations.HomeFragment;
import uk.co.quarator.android.iplayerradiov2.lookup.PlayQueueLookup;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueue;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.alarm.ClockDialogFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.BrowseHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.LinkFactory;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.ondemand.OnDemandEntityFragment;
import uk.co.quarator.android.iplayerradiov2.ui.playqueue.PlayQueueFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.sleeptimer.SleepTimerDialogFragment;
import uk.co.quarator.android.iplayerradiov2.ui.views.bottombar.BottomBarViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;
import uk.co.quarator.android.media.PlaybackState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playing, from the app's start: a station live from the stations list, with the programme on air
 * in the mini player, stopped from the mini player; an episode on demand from its page, which shows
 * it playing, paused and played again from the page; the brand's episodes queued, moved through with
 * the full player's Previous and Next, the queue opened
 * and closed from the full player, an entry of it tapped to play; the full player's programme
 * opening the page of the episode or clip playing, the player closed over it; the menu opened
 * while an episode plays; a sleep timer
 * chosen from the full player's clock, which stops playback when it runs out; a video clip handed to
 * the outside player app; the notification's stop and a headset key acting on the player.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class PlayingTest {

    @Test
    public void playsAStationLiveWithItsProgrammeInTheMiniPlayerAndStops() throws Exception {
        // The now-and-next schedule is served so the home screen can show the programme on air,
        // which playStation waits for ("Breakfast") before it taps play.
        BrowseHost.serve("../nitro/schedules", "nownext.json");
        MainActivity activity = BrowseHost.start();
        PlaybackService player = playStation(activity);

        // Playing live asks the media selector for the station's outlet; the path checked ends in
        // station_one_fm.
        assertTrue(AppHost.requested("/radio/mediaselector/mobile-phone-main/station_one_fm"));
        View mini = activity.findViewById(R.id.minimised_pac_info_view);
        onClock(() -> AppHost.hasText(mini, "Playing One") && AppHost.hasText(mini, "Breakfast"));
        AppHost.screenshot(activity, "play-live");

        // The mini player's play control, clicked while live, stops playback: the state returns to
        // IDLE and the mini player drops "Playing", keeping only the station name.
        activity.findViewById(R.id.pac_player_view).performClick();
        onClock(() -> AppHost.hasText(mini, "One"));
        assertEquals(PlaybackState.IDLE, player.getPlaybackState());
        AppHost.screenshot(activity, "play-live-stopped");
    }

    @Test
    public void playsAnEpisodeOnDemandFromItsPageAndPauses() throws Exception {
        // The programmes document gives the page of e0001, which playEpisodeFromItsPage opens and
        // plays.
        BrowseHost.serve("programmes.json", "programmes.json");
        MainActivity activity = BrowseHost.start();
        PlaybackService player = playEpisodeFromItsPage(activity);

        // Only this path prefix is checked here, not a particular station or version.
        assertTrue(AppHost.requested("/radio/mediaselector/"));
        assertEquals("e0001", player.getCurrentPlayingItem().getProgrammeId().stringValue());
        View mini = activity.findViewById(R.id.minimised_pac_info_view);
        onClock(() -> AppHost.hasText(mini, "Monday"));
        // The episode's page shows it playing, its play button a pause button.
        View play = page(activity).findViewById(R.id.play_button);
        // contentEquals is used because getContentDescription returns a CharSequence, which need
        // not be a String.
        onClock(() -> "Pause OK".contentEquals(play.getContentDescription()));
        assertFalse(page(activity).findViewById(R.id.unavailable_message_container).isShown());
        AppHost.screenshot(activity, "play-on-demand");

        activity.findViewById(R.id.pac_player_view).performClick();
        // This wait only needs the player to leave PLAYING; the assertion after the settle
        // requires that it ends at IDLE.
        onClock(() -> player.getPlaybackState() != PlaybackState.PLAYING);
        AppHost.settle(300);
        assertEquals(PlaybackState.IDLE, player.getPlaybackState());
        // Paused, the dock's own button reads as a play button again.
        assertEquals("Dock play", activity.findViewById(R.id.pac_player_view).findViewById(R.id.play_button).getContentDescription());
        AppHost.screenshot(activity, "play-on-demand-paused");

        // A finger on the page's play button plays it again.
        onClock(() -> "Play OK".contentEquals(play.getContentDescription()));
        // The wait just above makes sure the page has caught up with the pause, so this tap on a
        // button showing Play starts playback instead of pausing again.
        AppHost.tap(page(activity).findViewById(R.id.play_button_clickable_area));
        // Passing the id checks that the same episode, e0001, plays again rather than some other
        // item.
        untilPlaying(activity, "e0001");
    }

    @Test
    public void theEpisodesPageFollowsThePlayerAfterTheAppIsPausedAndResumed() throws Exception {
        BrowseHost.serve("programmes.json", "programmes.json");
        MainActivity activity = BrowseHost.start();
        playEpisodeFromItsPage(activity);
        View play = page(activity).findViewById(R.id.play_button);
        onClock(() -> "Pause OK".contentEquals(play.getContentDescription()));

        // A dialog covers the app a moment: it is paused and resumed, not stopped.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        // Pause and resume are called back to back, with no stop between; the idle then runs
        // whatever the resume posted before the dock is clicked.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the dock pauses playback; the page's button must turn back to Play, which holds
        // only if the page still follows the player after the resume.
        activity.findViewById(R.id.pac_player_view).performClick();
        onClock(() -> "Play OK".contentEquals(play.getContentDescription()));
    }

    @Test
    public void theMenuOpensWhileAnEpisodePlays() throws Exception {
        BrowseHost.serve("programmes.json", "programmes.json");
        MainActivity activity = BrowseHost.start();
        PlaybackService player = playEpisodeFromItsPage(activity);

        // The page shows Close where the menu was: a finger closes it, then taps the menu.
        View bar = activity.findViewById(R.id.top_bar);
        // Close is tapped first because the menu button shows in its place only once the page is
        // closed.
        AppHost.tapOnScreen(bar.findViewById(R.id.close));
        BrowseHost.frames(activity, () -> bar.findViewById(R.id.menu).isShown());
        AppHost.tapOnScreen(bar.findViewById(R.id.menu));
        View menu = activity.findViewById(R.id.navigation_bar);
        BrowseHost.frames(activity, menu::isShown);
        View menuBar = menu.findViewById(R.id.drag_bar);
        // The menu is fully open when its drag bar's bottom edge, translation plus height, meets
        // the menu's height; a 600-pixel menu with a 48-pixel bar is open at a translation of 552.
        BrowseHost.frames(activity, () -> menuBar.getTranslationY() + menuBar.getHeight() == menu.getHeight());
        AppHost.screenshot(activity, "play-on-demand-menu");
        // The texts the menu shows are the assertion message, so a failure lists them.
        assertTrue(BrowseHost.texts(menu), AppHost.hasText(menu, "Highlights"));
        // Opening the menu must leave the episode playing.
        assertEquals(PlaybackState.PLAYING, player.getPlaybackState());
    }

    @Test
    public void playsTheBrandsEpisodesAsAQueueWithNextAndPrevious() throws Exception {
        BrowseHost.serve("programmes.json", "programmes.json");
        // The brand's first page of episodes is served; the assertion below expects the queue to
        // hold the playing episode plus one other.
        BrowseHost.serve("episodes.json", "episodes-page1.json");
        MainActivity activity = BrowseHost.start();
        playEpisodeFromItsPage(activity);
        PlayQueue queue = PlayQueueLookup.resolvePlayQueue(activity);
        assertEquals("the brand's other episode is added to the queue", 2, queue.size());
        View mini = activity.findViewById(R.id.minimised_pac_info_view);

        openFullPlayer(activity);
        // The queue runs in release order, newest first: Tuesday, then Monday, now playing.
        AppHost.screenshot(activity, "play-queue-full-player");
        // Previous from Monday lands on Tuesday, since the queue runs newest first, with Tuesday
        // before Monday.
        tapPaddle(activity, R.id.prev_btn);
        untilPlaying(activity, "e0002");
        onClock(() -> AppHost.hasText(mini, "Tuesday"));

        // Next from Tuesday goes back to Monday.
        tapPaddle(activity, R.id.next_btn);
        untilPlaying(activity, "e0001");
        onClock(() -> AppHost.hasText(mini, "Monday"));
        AppHost.screenshot(activity, "play-queue-next");

        // The queue button opens PlayQueueFragment; the wait needs both titles listed before the
        // screenshot.
        activity.findViewById(R.id.view_queue).performClick();
        onClock(() -> AppHost.find(activity, PlayQueueFragment.class) != null
                && AppHost.hasText(AppHost.find(activity, PlayQueueFragment.class).getView(), "Tuesday")
                && AppHost.hasText(AppHost.find(activity, PlayQueueFragment.class).getView(), "Monday"));
        AppHost.screenshot(activity, "play-queue");
        AppHost.find(activity, PlayQueueFragment.class).getView().findViewById(R.id.close).performClick();
        // Waiting until the fragment is gone means the find below can only return the one opened
        // next.
        onClock(() -> AppHost.find(activity, PlayQueueFragment.class) == null);

        // A finger on an entry of the queue plays it.
        activity.findViewById(R.id.view_queue).performClick();
        onClock(() -> AppHost.find(activity, PlayQueueFragment.class) != null
                && AppHost.hasText(AppHost.find(activity, PlayQueueFragment.class).getView(), "Tuesday"));
        RecyclerView entries = AppHost.find(activity, PlayQueueFragment.class).getView().findViewById(R.id.playqueue_recyclerview);
        View tuesday = AppHost.withText(entries, "Tuesday");
        // The climb stops at the RecyclerView's direct child, the whole row, so the tap lands on
        // the entry itself rather than on its title text.
        while (tuesday.getParent() != entries) {
            tuesday = (View) tuesday.getParent();
        }
        AppHost.tap(tuesday);
        untilPlaying(activity, "e0002");
    }

    @Test
    public void theFullPlayersProgrammeOpensThePageOfTheEpisodePlaying() throws Exception {
        BrowseHost.serve("programmes.json", "programmes.json");
        // The audio clip CLIP is served under c0001, so its page can be opened over the playing
        // episode.
        AppHost.document("radio/feeds/programmes.json@pid=c0001", CLIP);
        MainActivity activity = BrowseHost.start();
        playEpisodeFromItsPage(activity);

        // With the clip's page open over it, tapping the full player's programme must bring back
        // the page of Monday, which is what plays.
        tapTheFullPlayersProgrammeOver(activity, "c0001", "A session in short");
        onClock(() -> AppHost.hasText(page(activity), "Monday in short"));
        AppHost.screenshot(activity, "play-full-player-programme");
    }

    @Test
    public void theFullPlayersProgrammeOpensThePageOfTheClipPlaying() throws Exception {
        BrowseHost.serve("programmes.json", "programmes.json");
        AppHost.document("radio/feeds/programmes.json@pid=c0001", CLIP);
        MainActivity activity = BrowseHost.start();
        // The clip's page is opened directly through the navigator, with an empty link, and played
        // from there.
        BrowseHost.navigator(activity).openProgramme(new ProgrammeId("c0001"), LinkFactory.createEmptyLink());
        onClock(() -> AppHost.find(activity, OnDemandEntityFragment.class) != null && AppHost.hasText(page(activity), "A session in short"));
        page(activity).findViewById(R.id.play_button_clickable_area).performClick();
        untilPlaying(activity, "c0001");

        // The reverse case: with Monday's page open, the full player's programme must bring back
        // the clip's page.
        tapTheFullPlayersProgrammeOver(activity, "e0001", "Monday in short");
        onClock(() -> AppHost.hasText(page(activity), "A session in short"));
        AppHost.screenshot(activity, "play-full-player-clip");
    }

    @Test
    public void sleepTimerChosenFromThePlayerStopsPlaybackWhenItRunsOut() throws Exception {
        // The system's alarm clock goes off as Robolectric's clock passes an alarm's time.
        ShadowAlarmManager.setAutoSchedule(true);
        // A live station is used, so playback runs until something stops it and only the timer can
        // end it.
        BrowseHost.serve("../nitro/schedules", "nownext.json");
        MainActivity activity = BrowseHost.start();
        PlaybackService player = playStation(activity);

        openFullPlayer(activity);
        // The full player's clock button opens ClockDialogFragment, whose timer item leads to the
        // sleep timer chooser.
        activity.findViewById(R.id.clock_button).performClick();
        onClock(() -> AppHost.find(activity, ClockDialogFragment.class) != null);
        View clock = AppHost.find(activity, ClockDialogFragment.class).getView();
        AppHost.screenshot(activity, "sleep-timer-clock");
        assertTrue(BrowseHost.texts(clock), AppHost.hasText(clock.findViewById(R.id.timer_item), "Sleep timer"));

        clock.findViewById(R.id.timer_item).performClick();
        onClock(() -> AppHost.find(activity, SleepTimerDialogFragment.class) != null);
        View chooser = AppHost.find(activity, SleepTimerDialogFragment.class).getView();
        RecyclerView options = chooser.findViewById(R.id.list_view);
        // At least two rows must exist because the second row, index 1, is the 15-minute option
        // chosen below.
        onClock(() -> options.getChildCount() > 1);
        AppHost.screenshot(activity, "sleep-timer-chooser");
        assertTrue(AppHost.hasText(options.getChildAt(1), "15 minutes"));
        options.getChildAt(1).performClick();
        onClock(() -> AppHost.find(activity, SleepTimerDialogFragment.class) == null);
        // The clock closed, the full player shows under it.
        clock.findViewById(R.id.close).performClick();

        // At 14 minutes, one short of the 15 chosen, playback must still run; the next minute
        // passes the alarm's time, and onClock keeps turning until the stop reaches the player and
        // the mini player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        assertEquals(PlaybackState.PLAYING, player.getPlaybackState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        onClock(() -> player.getPlaybackState() == PlaybackState.IDLE);
        View mini = activity.findViewById(R.id.minimised_pac_info_view);
        onClock(() -> AppHost.hasText(mini, "One"));
        AppHost.screenshot(activity, "sleep-timer-stopped");
    }

    @Test
    public void videoClipIsHandedToTheOutsidePlayer() throws Exception {
        // The app's config document is rewritten so the mediaPlaylist endpoint has a local base
        // address with an {id} placeholder; the clip's pid fills it, which is what the last
        // assertion checks.
        String config = "radio/android/2.15.7/config.json";
        JSONObject document = new JSONObject(new String(Files.readAllBytes(AppHost.documents().resolve(config)), StandardCharsets.UTF_8));
        document.getJSONObject("endpoints").put("mediaPlaylist", new JSONObject().put("baseUrl", "http://localhost:8765/radio/playlist/{id}"));
        AppHost.document(config, document.toString());
        // The clip is marked media_type video, unlike the audio CLIP, and has one available
        // version, so its page offers play.
        AppHost.document("radio/feeds/programmes.json@pid=c0001", "{\"nitro\":{\"results\":{\"total\":1,\"items\":[{\"pid\":\"c0001\","
                + "\"title\":\"Live session\",\"item_type\":\"clip\",\"media_type\":\"video\",\"master_brand\":{\"mid\":\"bbc_radio_one\"},"
                + "\"synopses\":{\"short\":\"A session on film\"},\"ancestor_titles\":[{\"ancestor_type\":\"brand\",\"pid\":\"b0001\",\"title\":\"Breakfast\"}],"
                + "\"available_versions\":{\"available\":1,\"version\":[{\"pid\":\"vc0001\",\"duration\":\"PT3M\",\"types\":{\"type\":[\"Original\"]},"
                + "\"availabilities\":{\"availability\":[{\"status\":\"available\",\"scheduled_end\":\"2099-01-01T00:00:00Z\","
                + "\"media_sets\":{\"media_set\":[{\"name\":\"pc\"}]}}]}}]}}]}}}");
        MainActivity activity = BrowseHost.start();
        BrowseHost.navigator(activity).openProgramme(new ProgrammeId("c0001"), LinkFactory.createEmptyLink());
        onClock(() -> AppHost.find(activity, OnDemandEntityFragment.class) != null
                && AppHost.hasText(AppHost.find(activity, OnDemandEntityFragment.class).getView(), "A session on film"));
        AppHost.screenshot(activity, "play-video-clip");

        AppHost.find(activity, OnDemandEntityFragment.class).getView().findViewById(R.id.play_button_clickable_area).performClick();
        Intent player = null;
        // The loop polls for up to ten seconds of wall time, settling 100 ms each round, until the
        // app has started some activity.
        for (long end = System.currentTimeMillis() + 10000; player == null && System.currentTimeMillis() < end; ) {
            AppHost.settle(100);
            player = shadowOf(activity.getApplication()).getNextStartedActivity();
        }
        // The started intent must target the package named in the app's mediaplayer_package_name
        // string and carry the filled playlist address as playlistUrl.
        assertEquals(activity.getString(R.string.mediaplayer_package_name), player.getComponent().getPackageName());
        assertEquals("http://localhost:8765/radio/playlist/c0001", player.getStringExtra("playlistUrl"));
    }

    @Test
    public void theNotificationAndAHeadsetKeyActOnThePlayer() throws Exception {
        BrowseHost.serve("../nitro/schedules", "nownext.json");
        MainActivity activity = BrowseHost.start();
        PlaybackService player = playStation(activity);

        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification Robolectric recorded is searched for its Stop action, whose
        // pending intent is sent; runServices then delivers it to the service.
        action(shadowOf(notifications).getAllNotifications().get(0), "Stop").actionIntent.send();
        AppHost.runServices();
        onClock(() -> player.getPlaybackState() == PlaybackState.IDLE);
        View mini = activity.findViewById(R.id.minimised_pac_info_view);
        onClock(() -> AppHost.hasText(mini, "One"));
        AppHost.screenshot(activity, "play-notification-stopped");

        Intent headsetKey = new Intent(Intent.ACTION_MEDIA_BUTTON);
        // A key-up of the headset hook, sent as a media button broadcast, must restart the stopped
        // station.
        headsetKey.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        activity.sendBroadcast(headsetKey);
        untilPlaying(activity);
        onClock(() -> AppHost.hasText(mini, "Playing One"));
        AppHost.screenshot(activity, "play-headset-key");
    }

    private static Notification.Action action(Notification notification, String title) {
        // Titles are CharSequences, so contentEquals compares them; the first action whose title
        // matches is returned.
        for (Notification.Action action : notification.actions) {
            if (title.contentEquals(action.title)) {
                return action;
            }
        }
        // An AssertionError fails the test and names the action that was missing.
        throw new AssertionError("no " + title + " in the notification");
    }

    /** Opens an episode's page and taps its play button. */
    private static PlaybackService playEpisodeFromItsPage(MainActivity activity) throws Exception {
        BrowseHost.navigator(activity).openProgramme(new ProgrammeId("e0001"), LinkFactory.createEmptyLink());
        // The page is only tapped once it shows Monday's synopsis, so the play button belongs to
        // the loaded episode.
        onClock(() -> AppHost.find(activity, OnDemandEntityFragment.class) != null
                && AppHost.hasText(AppHost.find(activity, OnDemandEntityFragment.class).getView(), "Monday in short"));
        View page = AppHost.find(activity, OnDemandEntityFragment.class).getView();
        page.findViewById(R.id.play_button_clickable_area).performClick();
        return untilPlaying(activity);
    }

    /** An audio clip of the brand, played from version ve0002. */
    private static final String CLIP = "{\"nitro\":{\"results\":{\"total\":1,\"items\":[{\"pid\":\"c0001\",\"title\":\"Live session\","
            + "\"item_type\":\"clip\",\"media_type\":\"audio\",\"master_brand\":{\"mid\":\"bbc_radio_one\"},\"synopses\":{\"short\":\"A session in short\"},"
            + "\"ancestor_titles\":[{\"ancestor_type\":\"brand\",\"pid\":\"b0001\",\"title\":\"Breakfast\"}],\"available_versions\":{\"available\":1,"
            + "\"version\":[{\"pid\":\"ve0002\",\"duration\":\"PT3M\",\"types\":{\"type\":[\"Original\"]},\"availabilities\":{\"availability\":[{\"status\":"
            + "\"available\",\"scheduled_end\":\"2099-01-01T00:00:00Z\",\"media_sets\":{\"media_set\":[{\"name\":\"pc\"}]}}]}}]}}]}}}";

    /** The programme page shown. */
    private static View page(MainActivity activity) {
        // The fragment is looked up on each call, so after navigation this returns the page now
        // shown, not one captured earlier.
        return AppHost.find(activity, OnDemandEntityFragment.class).getView();
    }

    /**
     * With another programme's page open (its id, a text it shows), taps the programme in the full
     * player, the title and subtitle of what plays.
     */
    private static void tapTheFullPlayersProgrammeOver(MainActivity activity, String other, String shows) throws Exception {
        BrowseHost.navigator(activity).openProgramme(new ProgrammeId(other), LinkFactory.createEmptyLink());
        // The other programme's page must show its text before the full player opens, so the later
        // tap acts over that page.
        onClock(() -> AppHost.find(activity, OnDemandEntityFragment.class) != null && AppHost.hasText(page(activity), shows));
        openFullPlayer(activity);
        View programme = activity.findViewById(R.id.pac_expanded_now_next_view);
        // Clicking the full player's now-and-next view opens the page of what plays; the wait
        // below needs the player to have closed so that page is on top.
        programme.performClick();
        // The full player closes over the page.
        BrowseHost.frames(activity, () -> !programme.isShown());
    }

    /** A finger on the full player's Previous or Next, once it is shown and enabled. */
    private static void tapPaddle(MainActivity activity, int paddle) throws Exception {
        View button = activity.findViewById(paddle);
        // The wait needs both visible and enabled, since a tap on a disabled button does nothing.
        onClock(() -> button.isShown() && button.isEnabled());
        AppHost.tap(button);
    }

    /**
     * Taps the mini player's bar, which opens the full player. The drawer moves a step each time it
     * is drawn: as a device draws a frame every 16 ms, the screen is drawn until the drawer is open.
     */
    private static void openFullPlayer(MainActivity activity) throws Exception {
        View bar = activity.findViewById(R.id.minimised_pac_info_view);
        // Climbs from the mini player's info view to the enclosing BottomBarViewImpl, whose click
        // opens the full player; the loop relies on such an ancestor existing.
        while (!(bar instanceof BottomBarViewImpl)) {
            bar = (View) bar.getParent();
        }
        bar.performClick();
        View screen = activity.getWindow().getDecorView();
        View drawerBar = activity.findViewById(R.id.drag_bar);
        // One bitmap the size of the window is drawn into on every frame.
        Canvas frame = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // Each round moves the clock 16 ms and draws the window once, so the drawer steps open; it
        // is open when the drag bar's translation reaches 0.
        AppHost.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(frame);
            return drawerBar.getTranslationY() == 0;
        });
        // Half a second more of clock time, then a settle, let any work started as the drawer
        // finished run before the caller taps inside it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppHost.settle(300);
    }

    /** Taps the play button of the station shown in the stations list once its programme shows: the player, playing. */
    private static PlaybackService playStation(MainActivity activity) throws Exception {
        View home = AppHost.find(activity, HomeFragment.class).getView();
        AppHost.idleUntil(() -> AppHost.hasText(home, "Breakfast"));
        // The first programme view's play button is used if shown, otherwise the second's, since
        // only one of them shows the station's play button.
        View play = home.findViewById(R.id.programme_view_1).findViewById(R.id.on_air_play_button_layout);
        (play.isShown() ? play : home.findViewById(R.id.programme_view_2).findViewById(R.id.on_air_play_button_layout)).performClick();
        return untilPlaying(activity);
    }

    /** Runs the player service the app started, with Robolectric's clock moving, until it plays. */
    static PlaybackService untilPlaying(MainActivity activity) throws Exception {
        // A null programme id accepts whatever item plays.
        return untilPlaying(activity, null);
    }

    /** Same, until it plays this programme. */
    static PlaybackService untilPlaying(MainActivity activity, String programmeId) throws Exception {
        // The service is taken from the application, so callers get the same instance the app
        // plays through.
        PlaybackService player = BBCiPlayerRadioApp.playbackServiceFrom(activity);
        AppHost.settle(200);
        // The settle first lets the tap's work run, then runServices runs the service the app
        // started, before the wait for PLAYING begins.
        AppHost.runServices();
        // With an id, the state must be PLAYING and the current item's programme id must equal it,
        // so a previous item still playing does not pass.
        onClock(() -> player.getPlaybackState() == PlaybackState.PLAYING && (programmeId == null
                || programmeId.equals(player.getCurrentPlayingItem().getProgrammeId().stringValue())));
        return player;
    }

    /** Turns the main looper with Robolectric's clock moving (the app's timers run on it) until done. */
    static void onClock(BooleanSupplier done) throws InterruptedException {
        AppHost.idleUntil(() -> {
            // Each round moves the main looper's clock 100 ms, running all that fell due, then
            // checks done; a task delayed 300 ms has run by the third round, with no real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }
}
