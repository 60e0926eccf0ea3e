/*
 * Checks OfflineWarningView's counting of show and hide calls: each show returns a token, and hide
 * takes one back.
 */
package uk.co.quarator.android.iplayerradio.view;

import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfflineWarningViewTest {

    @Test
    public void theSharedBannerStaysUpUntilEveryFailedLoadHasHiddenIt() {
        OfflineWarningView banner = new OfflineWarningView(RuntimeEnvironment.getApplication());
        long stations = banner.show();
        long schedule = banner.show();
        // In the default multi mode, the banner stays visible while any token from show is still
        // outstanding. Only hiding both tokens makes it GONE.
        banner.hide(stations);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.hide(schedule);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void inSingleModeAShowReplacesTheOneBefore() {
        OfflineWarningView banner = new OfflineWarningView(RuntimeEnvironment.getApplication());
        banner.setMultiMode(false);
        banner.show();
        // With multi mode off, the second show replaces the first, so hiding only the latest token
        // hides the banner.
        long latest = banner.show();
        banner.hide(latest);
        assertEquals(View.GONE, banner.getVisibility());
    }
}
