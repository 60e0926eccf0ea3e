/*
 * Tests two starts that never reach home: in one the config fails to load until retried, in the
 * other the config turns the app off and shows the closing dialog. Both change documents in the
 * folder that the single feed server shares with every later test. @After therefore puts them
 * back: it removes the status document, and it rewrites the original config if a test saved one.
 */
package uk.co.quarator.android.iplayerradiov2.application;

import android.support.v4.app.DialogFragment;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.allstations.HomeFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start when the config does not let the app through: a config that fails to load and its
 * retry, and the app killed by the config's status.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class StartStatusTest {

    /**
     * A path under the served folder, as AppHost.document takes it.
     */
    private static final String CONFIG = "radio/android/2.15.7/config.json";

    private String config;

    @After
    public void restoreDocuments() throws Exception {
        // Removed in every case, because deleting a missing document is no error.
        AppHost.document(CONFIG + ".status", null);
        if (config != null) {
            AppHost.document(CONFIG, config);
        }
    }

    @Test
    public void failedConfigShowsTheErrorAndRetryStartsTheApp() throws Exception {
        // The test relies on this status document, holding 500, to make the config load fail.
        AppHost.document(CONFIG + ".status", "500");
        BBCiPlayerRadioApp app = (BBCiPlayerRadioApp) RuntimeEnvironment.getApplication();
        MainActivity activity = AppHost.launch().get();
        // Looked up at once: the view is in the layout before it is shown, and the wait below is
        // on its visibility.
        View retry = activity.findViewById(R.id.retry);
        AppHost.idleUntil(() -> retry.isShown());
        AppHost.screenshot(activity, "config-failed");
        // After the failure, no home screen has been added.
        assertNull(AppHost.find(activity, HomeFragment.class));

        // Removed before the click, so the retried load succeeds.
        AppHost.document(CONFIG + ".status", null);
        retry.performClick();
        // Initialization finishes only after the retry, and home is added after that.
        AppHost.idleUntil(app::isInitialized);
        AppHost.idleUntil(() -> AppHost.find(activity, HomeFragment.class) != null);
    }

    @Test
    public void appKilledByConfigShowsItsMessage() throws Exception {
        config = new String(Files.readAllBytes(AppHost.documents().resolve(CONFIG)), "UTF-8");
        // String.replace needs this exact text and spacing. If the document differs, nothing
        // changes, the dialog never appears and the wait below fails after 20 s.
        AppHost.document(CONFIG, config.replace("{\"appStatus\": \"on\"}",
                "{\"appStatus\": \"off\", \"title\": \"Closed\", \"message\": \"Get the new app\","
                        + " \"buttonTitle\": \"Upgrade\", \"playUrl\": \"market://details?id=radio\"}"));
        MainActivity activity = AppHost.launch().get();
        AppHost.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("app_killed_dialogue") != null);
        // The short settle lets the dialog be created and shown after its fragment is added,
        // before getDialog is read.
        AppHost.settle(200);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("app_killed_dialogue");
        assertNotNull(dialog.getDialog());
        // The dialog has its own window, so its decor view is drawn rather than the activity's.
        AppHost.screenshot(dialog.getDialog().getWindow().getDecorView(), "app-killed");
        assertNull(AppHost.find(activity, HomeFragment.class));
        assertTrue(AppHost.hasText(dialog.getDialog().getWindow().getDecorView(), "Get the new app"));

        // The forced upgrade: the dialog's button opens the store's page and leaves the app.
        ((android.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(100);
        // Robolectric records started activities without opening them, so the next one recorded is
        // the store intent.
        android.content.Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=radio", store.getDataString());
        // The app leaves by finishing the activity.
        assertTrue(activity.isFinishing());
    }
}
