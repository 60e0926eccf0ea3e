/*
 * Each test starts MainActivity, reaches the settings through openSettings and exercises one row.
 * It covers the row texts and the hidden sign-out while signed out, the download and statistics
 * switches keeping their values after the screen is left and reopened, sign-out after signing in
 * through AccountHost, and a parental guidance PIN that later guards playback. Values are checked
 * both in freshly built views and in what SettingsLookup or UserIdLookup resolve. A view that only
 * held its state on screen would therefore fail. Sign-out is also checked at the identity service:
 * a logged DELETE, no sign-in cookie left, and a refresh with the old token answered 400.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings;

import android.app.Dialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.id.AccountHost;
import uk.co.quarator.android.iplayerradiov2.lookup.SettingsLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.UserIdLookup;
import uk.co.quarator.android.iplayerradiov2.model.StatsConfig;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.downloads.DownloadsFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.BrowseHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.LinkFactory;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.myradio.MyRadioFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.ondemand.OnDemandEntityFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.parentalpin.TlecPinDialog;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings.download.DownloadSettingsFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings.parentalguidance.ParentalGuidanceSettingsFragment;
import uk.co.quarator.iDAuth.service.registry.TokenStoreFactory;
import uk.co.quarator.iDAuth.token.RefreshToken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Settings, from the drawer's settings control: their rows (download settings, parental guidance,
 * statistics sharing, the version of the app), and the download settings, reached from the
 * settings and from the downloads screen's settings icon, whose mobile-data switch keeps its value.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class SettingsTest {

    @Test
    public void theDrawersSettingsControlOpensTheSettings() throws Exception {
        MainActivity activity = BrowseHost.start();
        View settings = openSettings(activity);
        AppHost.screenshot(activity, "settings");

        // Each row's text must appear somewhere under the settings view; the failure message lists
        // the texts that were found.
        for (String row : new String[] {"Download settings", "Parental guidance", "Share statistics", "Version 2.15.7"}) {
            assertTrue(row + " in " + BrowseHost.texts(settings), AppHost.hasText(settings, row));
        }
        // Signed out: nothing to sign out of.
        assertFalse(settings.findViewById(R.id.settings_sign_out).isShown());
    }

    @Test
    public void downloadSettingsKeepTheMobileDataSwitch() throws Exception {
        MainActivity activity = BrowseHost.start();
        // The download settings row opens its own fragment, looked up by class below.
        openSettings(activity).findViewById(R.id.settings_download_settings).performClick();
        AppHost.idleUntil(() -> AppHost.find(activity, DownloadSettingsFragment.class) != null);
        SwitchCompat mobileData = (SwitchCompat) AppHost.find(activity, DownloadSettingsFragment.class).getView().findViewById(R.id.download_over_mobile);
        AppHost.idleUntil(mobileData::isShown);
        // The starting value is not assumed; the test only relies on one click flipping it.
        boolean before = mobileData.isChecked();
        mobileData.performClick();
        AppHost.screenshot(activity, "download-settings");

        // Back and a settle tear down the download settings, so the lookup below finds a newly
        // built fragment.
        activity.onBackPressed();
        AppHost.settle(300);
        openSettings(activity).findViewById(R.id.settings_download_settings).performClick();
        AppHost.idleUntil(() -> AppHost.find(activity, DownloadSettingsFragment.class) != null);
        // The reference is read again because the earlier switch belonged to the fragment that was
        // torn down.
        mobileData = (SwitchCompat) AppHost.find(activity, DownloadSettingsFragment.class).getView().findViewById(R.id.download_over_mobile);
        // Worked example: if the switch started off, both the rebuilt switch and the stored
        // setting must now be on.
        assertEquals(!before, mobileData.isChecked());
        assertEquals(!before, SettingsLookup.resolveSettings(activity).isDownloadOnMobileAllowed());
    }

    @Test
    public void theDownloadsScreensSettingsIconOpensTheDownloadSettings() throws Exception {
        MainActivity activity = BrowseHost.start();
        // This drawer control opens the downloads screen, whose settings icon is tested here.
        BrowseHost.drawerControl(activity, R.id.menu_item_3);
        AppHost.idleUntil(() -> AppHost.find(activity, DownloadsFragment.class) != null);
        View icon = AppHost.find(activity, DownloadsFragment.class).getView().findViewById(R.id.download_settings_icon);
        AppHost.idleUntil(icon::isShown);
        AppHost.screenshot(activity, "downloads");
        icon.performClick();
        // Both must hold: the fragment exists and its mobile-data switch is visible.
        AppHost.idleUntil(() -> AppHost.find(activity, DownloadSettingsFragment.class) != null
                && AppHost.find(activity, DownloadSettingsFragment.class).getView().findViewById(R.id.download_over_mobile).isShown());
        AppHost.screenshot(activity, "download-settings-from-downloads");
    }

    @Test
    public void theStatisticsSwitchKeepsItsValue() throws Exception {
        MainActivity activity = BrowseHost.start();
        SwitchCompat sharing = (SwitchCompat) openSettings(activity).findViewById(R.id.settings_sharing_statistics);
        // On a fresh run the statistics switch starts on, so one click turns it off.
        assertTrue(sharing.isChecked());
        sharing.performClick();
        activity.onBackPressed();
        AppHost.settle(300);

        sharing = (SwitchCompat) openSettings(activity).findViewById(R.id.settings_sharing_statistics);
        AppHost.screenshot(activity, "settings-sharing-off");
        assertFalse(sharing.isChecked());
        // Turning the switch off must also clear the stored network permission, not only the view.
        assertFalse(SettingsLookup.resolveSettings(activity).hasNetworkPermission());
    }

    @Test
    public void theStatisticsSwitchStaysOffWhenANewStatsConfigArrives() throws Exception {
        MainActivity activity = BrowseHost.start();
        ((SwitchCompat) openSettings(activity).findViewById(R.id.settings_sharing_statistics)).performClick();
        activity.onBackPressed();
        AppHost.settle(300);

        // A new config pushed straight to the reporter must not turn sharing back on after the
        // user switched it off. The stored value and a freshly opened switch are both checked.
        StatsReporter.getInstance(activity).onConfigChanged(new StatsConfig(new StatsConfig.EchoConfig(true, "other", false, true, true, false)));
        assertFalse(SettingsLookup.resolveSettings(activity).hasNetworkPermission());
        assertFalse(((SwitchCompat) openSettings(activity).findViewById(R.id.settings_sharing_statistics)).isChecked());
    }

    @Test
    public void signingOutFromTheSettings() throws Throwable {
        MainActivity activity = BrowseHost.start();
        // The My Radio screen's sign-in button starts the flow that AccountHost.signIn completes.
        BrowseHost.drawerControl(activity, R.id.menu_item_2);
        AppHost.idleUntil(() -> AppHost.find(activity, MyRadioFragment.class) != null);
        AppHost.find(activity, MyRadioFragment.class).getView().findViewById(R.id.sign_in_btn).performClick();
        AccountHost.signIn(activity);

        // The refresh token is read before sign-out so it can be replayed against the identity
        // service afterwards.
        String refreshToken = TokenStoreFactory.create(activity).get("REFRESH_TOKEN", RefreshToken.class).getToken();
        View signOut = openSettings(activity).findViewById(R.id.settings_sign_out);
        AppHost.screenshot(activity, "settings-signed-in");
        assertTrue(signOut.isShown());
        signOut.performClick();
        // Local state is checked only after the DELETE sign-out request has reached the service.
        AppHost.idleUntil(() -> AppHost.requested("DELETE /idv5/signout"));
        assertFalse(UserIdLookup.resolveUserId(activity).isAvailable());
        assertNull(CookieManager.getInstance().getCookie("https://localhost:8766/idv5/signin"));
        // The identity service revoked the signed-in user's token: it refreshes no more.
        Request refresh = new Request.Builder().url("https://localhost:8766/idv5/refresh").header("Cookie", "ckns_rtkn=" + refreshToken).build();
        // A separate OkHttp client sends the old token as the refresh cookie; try-with-resources
        // closes the response.
        try (Response answer = new OkHttpClient().newCall(refresh).execute()) {
            assertEquals(400, answer.code());
        }

        // Leaving the settings and reopening My Radio must bring back the sign-in button.
        activity.onBackPressed();
        BrowseHost.drawerControl(activity, R.id.menu_item_2);
        AppHost.idleUntil(() -> AppHost.find(activity, MyRadioFragment.class) != null);
        View myRadio = AppHost.find(activity, MyRadioFragment.class).getView();
        AppHost.idleUntil(() -> myRadio.findViewById(R.id.sign_in_btn).isShown());
        AppHost.screenshot(activity, "my-radio-signed-out-again");
    }

    @Test
    public void aParentalGuidancePinSetInTheSettingsIsAskedForOnAGuidanceProgramme() throws Exception {
        MainActivity activity = BrowseHost.start();
        openSettings(activity).findViewById(R.id.settings_parental_guidance).performClick();
        AppHost.idleUntil(() -> AppHost.find(activity, ParentalGuidanceSettingsFragment.class) != null);
        View setUp = AppHost.find(activity, ParentalGuidanceSettingsFragment.class).getView();
        ((EditText) setUp.findViewById(R.id.pin_entry)).setText("2468");
        setUp.findViewById(R.id.pin_confirm).performClick();
        AppHost.screenshot(activity, "parental-guidance-set-up");
        setUp.findViewById(R.id.pin_done).performClick();
        BrowseHost.waitForText(() -> AppHost.find(activity, SettingsFragment.class), "On");
        // The stored settings must accept the same digits.
        assertTrue(SettingsLookup.resolveSettings(activity).checkPin("2468"));

        // Episode e0005 carries a guidance warning.
        BrowseHost.navigator(activity).openProgramme(new ProgrammeId("e0005"), LinkFactory.createEmptyLink());
        AppHost.idleUntil(() -> AppHost.find(activity, OnDemandEntityFragment.class) != null
                && AppHost.hasText(AppHost.find(activity, OnDemandEntityFragment.class).getView(), "Late night in short"));
        // Gives the page time to lay out the play area before it is clicked.
        AppHost.settle(300);
        AppHost.find(activity, OnDemandEntityFragment.class).getView().findViewById(R.id.play_button_clickable_area).performClick();
        AppHost.idleUntil(() -> AppHost.find(activity, TlecPinDialog.class) != null);
        Dialog prompt = AppHost.find(activity, TlecPinDialog.class).getDialog();
        ((EditText) prompt.findViewById(R.id.pin_entry)).setText("1111");
        prompt.findViewById(R.id.continue_button).performClick();
        AppHost.idleUntil(() -> prompt.findViewById(R.id.incorrect_pin).isShown());
        // The dialog has its own window, so the screenshot is taken of its decor view rather than
        // the activity.
        AppHost.screenshot(prompt.getWindow().getDecorView(), "parental-guidance-pin");

        ((EditText) prompt.findViewById(R.id.pin_entry)).setText("2468");
        prompt.findViewById(R.id.continue_button).performClick();
        // The right PIN dismisses the dialog, so the lookup returns null.
        AppHost.idleUntil(() -> AppHost.find(activity, TlecPinDialog.class) == null);
    }

    /**
     * Opens the settings with the drawer's control a user knows for them: the one whose icon is
     * described as Settings.
     */
    private static View openSettings(MainActivity activity) throws Exception {
        // Finds drawer controls whose content description equals the settings title. Exactly one
        // must match, so a second control with that description fails the test instead of being
        // picked. The control is then tapped by its id.
        ArrayList<View> controls = new ArrayList<>();
        activity.findViewById(R.id.navigation_bar).findViewsWithText(controls, activity.getString(R.string.settings_title),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, controls.size());
        BrowseHost.drawerControl(activity, controls.get(0).getId());
        AppHost.idleUntil(() -> AppHost.find(activity, SettingsFragment.class) != null);
        // Lets the rows finish loading before callers read or click them.
        AppHost.settle(300);
        return AppHost.find(activity, SettingsFragment.class).getView();
    }
}
