/*
 * Builds a themed activity, lays a HomeViewImpl out at 1080 by 1800 and drives it through its
 * public calls, then checks child visibility and text found by id. The failure test shows the
 * loading spinner first, so the switch to the failure view can be seen, and lets the main looper
 * run before it checks the result. The announcement test swaps one banner view between a plain
 * notice and a dismissable one. It uses the return value of performClick to tell whether the
 * banner has a click handler. Listener calls are counted in local lists.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.e.announcement.AnnouncementView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.ui.views.stations.HomeViewImpl;

/**
 * The stations screen's error and banner: a failed load shows the retry view whose button asks
 * for another load, and the service status banner is dismissed by a tap only when it was shown
 * as dismissable.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ErrorAndAnnouncementViewsTest {

    /**
     * Runs everything posted to the main looper in the next two seconds of its clock, so delayed
     * view changes land before the next assertion; the failure view's visibility is only checked
     * after this.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void failedLoadShowsRetryWhichAsksForAnotherLoad() {
        AppCompatActivity activity = ViewTestActivity.create();
        HomeViewImpl home = ViewTestActivity.show(activity, new HomeViewImpl(activity, null), 1080, 1800);
        final List<String> retries = new ArrayList<>();
        home.setOnRetryClickerListener(new FailedToLoadView.RetryListener() {
            @Override
            public void onRetry() {
                retries.add("retry");
            }
        });

        // Starting from the spinner proves that showFailedToLoad hides it, not only that the
        // failure view appears.
        home.showLoadingSpinner();
        View failed = home.findViewById(R.id.failed_to_load_view);
        assertEquals(View.GONE, failed.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.episode_view_loading_spinner).getVisibility());

        home.showFailedToLoad();
        settle();
        assertEquals(View.VISIBLE, failed.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.episode_view_loading_spinner).getVisibility());
        // The offline route to downloads appears only once the failure view is told to show it.
        View goToDownloads = failed.findViewById(R.id.go_to_downloads);
        home.getFailedToLoadView().show();
        assertEquals(View.VISIBLE, goToDownloads.getVisibility());

        // The list counts calls, so a second onRetry for one click would make the size 2 and fail.
        failed.findViewById(R.id.retry).performClick();
        assertEquals(1, retries.size());
    }

    @Test
    public void onlyADismissableAnnouncementIsDismissedByATap() {
        AppCompatActivity activity = ViewTestActivity.create();
        HomeViewImpl home = ViewTestActivity.show(activity, new HomeViewImpl(activity, null), 1080, 1800);
        TextView banner = (TextView) home.findViewById(R.id.user_announcement_view);
        final List<String> dismissed = new ArrayList<>();

        home.setUserAnnouncement("Some programmes are unavailable");
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Some programmes are unavailable", banner.getText().toString());
        // performClick returns false when no click listener ran, so the plain notice has no tap
        // handler and stays visible.
        assertFalse(banner.performClick());
        assertEquals(View.VISIBLE, banner.getVisibility());

        home.showAnnouncement("Service restored", new AnnouncementView.AnnouncementDismissListener() {
            @Override
            public void onDismissed() {
                dismissed.add("dismissed");
            }
        });
        assertEquals("Service restored", banner.getText().toString());
        // True here shows that showAnnouncement put a click handler on the same banner view; that
        // one tap both hides the banner and calls onDismissed once.
        assertTrue(banner.performClick());
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(1, dismissed.size());
    }
}
