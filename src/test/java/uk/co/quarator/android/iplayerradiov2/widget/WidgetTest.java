/*
 * Runs the whole widget path against the app. A widget is created through the shadow
 * AppWidgetManager and the configure activity picks a station. The asset service then loads that
 * station, and clicks on the widget start and stop playback through the app's player. The
 * PartialUpdates shadow makes partial updates reach the widget's view, which every later check
 * reads. Waits go through AppHost.idleUntil, and where timers must fire, the condition itself
 * advances the main looper's clock.
 */
package uk.co.quarator.android.iplayerradiov2.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackService;
import uk.co.quarator.android.iplayerradiov2.playback.service.PlayerService;
import uk.co.quarator.android.media.PlaybackState;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding the home-screen widget: the launcher opens the station picker for the new widget id;
 * choosing a station keeps the widget and loads that station's assets for it; the widget then
 * shows the station and Play, and a tap on it plays the station; while it plays the widget shows Stop, and a
 * tap on it stops the station, the widget showing Play again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN, shadows = WidgetTest.PartialUpdates.class)
public class WidgetTest {

    /** A device's widget host applies a partial update to the widget it shows; Robolectric's doesn't. */
    @Implements(AppWidgetManager.class)
    public static class PartialUpdates extends ShadowAppWidgetManager {
        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            // Applies the RemoteViews to the view the shadow already holds for that id instead of
            // dropping them, so icon and description changes reach the view under test.
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
        }
    }

    @Test
    public void choosingAStationKeepsTheWidget() throws Exception {
        AppHost.install();
        // Written before the asset service is started, so the logo is already among the documents
        // when the station's assets load.
        logo("radio/android/2.15.7/images/circular/monochrome/mdpi/station_two.png");
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        // Returns the new widget's id, with its view inflated from the player widget layout.
        int widgetId = shadowOf(manager).createWidget(PlayWidgetProvider.class, R.layout.player_widget_layout);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        StationSelectorConfigurationActivity picker =
                Robolectric.buildActivity(StationSelectorConfigurationActivity.class, configure).setup().get();
        // The picker shows the list 300 ms after loading starts: the clock moves on as it waits.
        AppHost.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ListView list = picker.findViewById(R.id.all_radio_stations_list);
            // The list is null until inflated, so the wait ends only once it exists and holds both
            // stations.
            return list != null && list.getCount() == 2;
        });
        AppHost.settle(200);
        AppHost.screenshot(picker, "widget-station-picker");
        ListView list = picker.findViewById(R.id.all_radio_stations_list);
        // Position 1 with id 1 picks the second row, which the checks below show is station_two.
        list.performItemClick(null, 1, 1);
        // The result is read only after the picker is finishing.
        AppHost.idleUntil(picker::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(widgetId, shadowOf(picker).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // getNextStartedService takes the intent off the queue, unlike the peek used after the
        // tap.
        Intent assets = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(WidgetAssetLoadingService.class.getName(), assets.getComponent().getClassName());
        assertEquals("station_two", assets.getStringExtra("intent_key_station_id"));

        // The station's assets loaded, the widget shows the station and a tap on it plays it.
        Robolectric.buildService(WidgetAssetLoadingService.class, assets).create().startCommand(0, 1);
        // The wait ends when the station image's content description reads the station's name,
        // showing the assets reached the widget.
        AppHost.idleUntil(() -> "Two".contentEquals(String.valueOf(widget(manager, widgetId).findViewById(R.id.widget_station_image).getContentDescription())));
        View widget = widget(manager, widgetId);
        // The widget view is given a size by hand, 360 by 72, before the screenshot and the size
        // check below.
        widget.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(72, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, 360, 72);
        AppHost.screenshot(widget, "widget");
        // Nothing has played yet: the widget shows Play.
        assertEquals(R.drawable.widget_play_icon, shadowOf(((ImageView) widget.findViewById(R.id.widget_play_pause_stop_btn)).getDrawable()).getCreatedFromResId());
        widget.findViewById(R.id.widget_container).performClick();
        // Only peeked, not taken, so the play intent is still queued when AppHost.runServices is
        // called later.
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        assertEquals(PlayerService.class.getName(), play.getComponent().getClassName());
        // The action is compared with one built by createWidgetPlayIntent for the same station.
        assertEquals(PlayerService.createWidgetPlayIntent(RuntimeEnvironment.getApplication(), "station_two").getAction(), play.getAction());
        // The tap area is the whole widget.
        View container = widget.findViewById(R.id.widget_container);
        assertEquals(widget.getWidth() + "x" + widget.getHeight(), container.getWidth() + "x" + container.getHeight());

        // The station plays: the widget shows Stop, and a tap on it stops the station.
        AppHost.document("radio/mediaselector/mobile-phone-main/station_two_fm", new String(Files.readAllBytes(
                AppHost.documents().resolve("radio/mediaselector/mobile-phone-main/station_one_fm")), "UTF-8"));
        // With station_two's media selector document filled from station_one's, the player taken
        // from the app has a document to read for the station.
        PlaybackService player = BBCiPlayerRadioApp.playbackServiceFrom(RuntimeEnvironment.getApplication());
        AppHost.runServices();
        AppHost.idleUntil(() -> {
            // The player's timers run on the clock: it moves on as the test waits.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return player.getPlaybackState() == PlaybackState.PLAYING;
        });
        View button = widget.findViewById(R.id.widget_play_pause_stop_btn);
        // Play and Stop are told apart by content description from here on; the icon is only
        // checked before playing.
        assertEquals("Stop", button.getContentDescription());
        AppHost.screenshot(widget, "widget-playing");
        // The same container tap now stops playback.
        container.performClick();
        AppHost.runServices();
        AppHost.idleUntil(() -> "Play".contentEquals(String.valueOf(button.getContentDescription())));
        assertEquals(PlaybackState.IDLE, player.getPlaybackState());
        AppHost.screenshot(widget, "widget-stopped");
    }

    /** The station's logo, a plain square, among the feed documents. */
    private static void logo(String path) throws Exception {
        // A 64 by 64 ARGB_8888 bitmap in a single colour; PNG is lossless, so the quality value of
        // 100 has no effect.
        Bitmap logo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.rgb(40, 120, 200));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        logo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Path file = AppHost.documents().resolve(path);
        // Parent folders are created first, since Files.write does not create them.
        Files.createDirectories(file.getParent());
        Files.write(file, png.toByteArray());
    }

    private static View widget(AppWidgetManager manager, int widgetId) {
        // Reads the view the shadow holds for this widget id, the one partial updates are applied
        // to.
        return shadowOf(manager).getViewFor(widgetId);
    }
}
