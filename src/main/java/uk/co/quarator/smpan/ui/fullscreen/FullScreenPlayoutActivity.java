/*
 * Android activity that shows full-screen playout. onCreate applies the theme sent in the intent,
 * inflates the playout layout and activates a playout window controller for the container in
 * sensor landscape. It then passes the player from the static PlayerHolder and the intent's mode
 * to a FullScreenPlayout, which owns the session from then on. Lifecycle and back-button events
 * are forwarded to that object, which calls back into the activity through FullScreenView's finish
 * and lockOrientation.
 */
package uk.co.quarator.smpan.ui.fullscreen;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.view.WindowManager;

import uk.co.quarator.resources.R;
import uk.co.quarator.smpan.SmpPlayer;
import uk.co.quarator.smpan.ui.chrome.PlayoutWindowComponent;
import uk.co.quarator.smpan.ui.chrome.PlayoutWindowController;

public class FullScreenPlayoutActivity extends FragmentActivity implements FullScreenView {

    private PlayoutWindowController playoutWindowController;

    private FullScreenPlayout fullScreenPlayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView so that the
        // inflated views pick it up.
        applyThemeFromIntent();
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_OVERSCAN);

        setContentView(R.layout.smp_playout_activity);

        playoutWindowController = PlayoutWindowController.create(this, findViewById(R.id.smp_playout_container), ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        playoutWindowController.activate();

        ViewGroup container = (ViewGroup) findViewById(R.id.smp_playout_container);

        fullScreenPlayout = new FullScreenPlayout(getModeFactory(), PlayerHolder.getPlayer(), this, container, new PlayoutWindowComponent());
    }

    @Override
    public boolean isInMultiWindowMode() {
        // The base method exists only from API 24 (N); older devices are always reported as not in
        // multi-window mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return super.isInMultiWindowMode();
        }
        return false;
    }

    private void applyThemeFromIntent() {
        // -1 means no theme extra was sent, in which case the activity's default theme is kept.
        int themeResource = getIntent().getIntExtra("theme", -1);
        if (themeResource != -1) {
            setTheme(themeResource);
        }
    }

    protected ModeBehaviour.Mode getModeFactory() {
        // Reads the Serializable mode that IntentFullScreenLauncher stored under the same key.
        return (ModeBehaviour.Mode) getIntent().getSerializableExtra("modefactory");
    }

    @Override
    public void onStop() {
        super.onStop();
        fullScreenPlayout.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fullScreenPlayout.onDestroy();
    }

    /**
     * The default back handling is not called, so the activity closes only through the mode's
     * exit, which calls finish in both shown modes.
     */
    @Override
    public void onBackPressed() {
        fullScreenPlayout.onBackPressed();
    }

    @Override
    public void lockOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * Static handoff slot: FullScreenController writes the player before launching, and onCreate
     * reads it. The reference stays here until it is overwritten, including after the activity
     * ends.
     */
    public static final class PlayerHolder {
        private static SmpPlayer player;

        public static void setPlayer(SmpPlayer player) {
            PlayerHolder.player = player;
        }

        public static SmpPlayer getPlayer() {
            return player;
        }
    }

}
