package uk.co.quarator.android.iplayerradiov2.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.AppHost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding the home-screen widget: the launcher opens the station picker for the new widget id;
 * choosing a station keeps the widget and loads that station's assets for it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class WidgetTest {

    @Test
    public void choosingAStationKeepsTheWidget() throws Exception {
        AppHost.install();
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        int widgetId = shadowOf(manager).createWidget(PlayWidgetProvider.class, R.layout.player_widget_layout);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        StationSelectorConfigurationActivity picker =
                Robolectric.buildActivity(StationSelectorConfigurationActivity.class, configure).setup().get();
        // The picker shows the list 300 ms after loading starts: the clock moves on as it waits.
        AppHost.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ListView list = picker.findViewById(R.id.all_radio_stations_list);
            return list != null && list.getCount() == 2;
        });
        AppHost.settle(200);
        AppHost.screenshot(picker, "widget-station-picker");
        ListView list = picker.findViewById(R.id.all_radio_stations_list);
        list.performItemClick(null, 1, 1);
        AppHost.idleUntil(picker::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(widgetId, shadowOf(picker).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        Intent assets = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(WidgetAssetLoadingService.class.getName(), assets.getComponent().getClassName());
        assertEquals("station_two", assets.getStringExtra("intent_key_station_id"));
    }
}
