/*
 * Shows the all-stations schedule by day and by station. The default schedule document holds a day
 * of hourly Breakfast broadcasts, and two keyed documents answer yesterday's first-station and the
 * second station's requests. The test scrolls the list until the station strip slides away, and
 * picks Yesterday, which brings the strip back. It then taps the second station, expecting each
 * document's title in turn.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.schedule;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.LocalDate;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.BrowseHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;

import static org.junit.Assert.assertFalse;

/**
 * All-stations schedule, from the drawer: today's broadcasts of the first station; a day tapped
 * in the day picker brings that day's schedule (and the station strip, slid away as the list
 * scrolled, back), a station tapped in the station strip its own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class AllStationsScheduleTest {

    @Test
    public void showsASchedulePerDayAndStation() throws Exception {
        AppHost.document("radio/feeds/schedule.json", hours("Breakfast"));
        String yesterday = LocalDate.now().minusDays(1).toString();
        // The key includes yesterday's date computed at run time, so it follows the day the test
        // runs.
        AppHost.document("radio/feeds/schedule.json@sid=station_one_fm&start_to=" + yesterday + "T23:59:59Z", broadcast("Night owls"));
        AppHost.document("radio/feeds/schedule.json@sid=station_two_fm", broadcast("Drivetime"));
        MainActivity activity = BrowseHost.start();
        BrowseHost.openDrawer(activity);
        BrowseHost.drawerItem(activity, "Schedule");
        BrowseHost.waitForText(() -> AppHost.find(activity, AllStationsScheduleFragment.class), "Breakfast");
        AppHost.screenshot(activity, "schedule");

        View screen = AppHost.find(activity, AllStationsScheduleFragment.class).getView();
        // The station strip, whose translationY goes negative as it slides away while the carousel
        // scrolls.
        RecyclerView stations = (RecyclerView) screen.findViewById(R.id.circular_stations_list_view);
        ((RecyclerView) screen.findViewById(R.id.station_schedule_carousel)).scrollBy(0, 400);
        BrowseHost.frames(activity, () -> stations.getTranslationY() < 0);
        AppHost.screenshot(activity, "schedule-scrolled");
        dayStartingWith(screen.findViewById(R.id.day_picker), "Yesterday").performClick();
        BrowseHost.waitForText(() -> AppHost.find(activity, AllStationsScheduleFragment.class), "Night owls");
        // Choosing a day brings the strip back fully, to a translation of exactly zero.
        BrowseHost.frames(activity, () -> stations.getTranslationY() == 0f);
        AppHost.screenshot(activity, "schedule-yesterday");

        // Position 1 is the second station. Scrolling first makes its view holder get bound,
        // because findViewHolderForAdapterPosition returns null for rows not laid out.
        stations.scrollToPosition(1);
        BrowseHost.frames(activity, () -> stations.findViewHolderForAdapterPosition(1) != null);
        stations.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.station_schedule_list_item).performClick();
        BrowseHost.waitForText(() -> AppHost.find(activity, AllStationsScheduleFragment.class), "Drivetime");
        AppHost.screenshot(activity, "schedule-station-two");
        // Breakfast gone shows the station's own schedule replaced the first one rather than being
        // added to it.
        assertFalse(AppHost.hasText(AppHost.find(activity, AllStationsScheduleFragment.class).getView(), "Breakfast"));
    }

    /** A schedule of one broadcast of this brand. */
    private static String broadcast(String title) {
        // The broadcast's window runs from well before to well after any run time, so it falls
        // within any day requested.
        return "{\"nitro\": {\"results\": {\"items\": [{\"pid\": \"p0003\", \"item_type\": \"broadcast\","
                + " \"published_time\": {\"start\": \"2000-01-01T16:00:00Z\", \"end\": \"2099-01-01T19:00:00Z\"},"
                + " \"ancestor_titles\": [{\"ancestor_type\": \"brand\", \"pid\": \"b0003\", \"title\": \"" + title + "\"}]}]}}}";
    }

    /** A schedule of one broadcast of this brand an hour, a list that scrolls. */
    public static String hours(String title) {
        StringBuilder hours = new StringBuilder();
        // Writes 24 items, one per hour, with a comma before all but the first. Hour 5, for
        // example, gives pid s05 running 05:00 to 05:59, all with the same brand title.
        for (int hour = 0; hour < 24; hour++) {
            hours.append(hour == 0 ? "" : ",").append(String.format("{\"pid\": \"s%02d\", \"item_type\": \"broadcast\","
                    + " \"published_time\": {\"start\": \"2020-05-04T%02d:00:00Z\", \"end\": \"2020-05-04T%02d:59:00Z\"},"
                    + " \"ancestor_titles\": [{\"ancestor_type\": \"brand\", \"pid\": \"b0001\", \"title\": \"%s\"}]}", hour, hour, hour, title));
        }
        return "{\"nitro\": {\"results\": {\"items\": [" + hours + "]}}}";
    }

    /** The day picker's day whose label starts with this text. */
    private static View dayStartingWith(View days, String label) {
        // Walks only the picker's direct children and matches each child's date label by prefix,
        // so "Yesterday" matches a longer label.
        for (int i = 0; i < ((ViewGroup) days).getChildCount(); i++) {
            View day = ((ViewGroup) days).getChildAt(i);
            if (String.valueOf(((TextView) day.findViewById(R.id.day_date_text)).getText()).startsWith(label)) {
                return day;
            }
        }
        // Lists the picker's texts in the failure, so a missing day shows which labels were there.
        throw new AssertionError("no day \"" + label + "\" in " + BrowseHost.texts(days));
    }
}
