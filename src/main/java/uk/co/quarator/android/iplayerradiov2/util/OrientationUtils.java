package uk.co.quarator.android.iplayerradiov2.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import uk.co.quarator.android.iplayerradio.R;

/**
 * Locks the activity to portrait unless the large_screen boolean resource is true; otherwise the
 * requested orientation is left as it was.
 */
public final class OrientationUtils {

    public static void lockPortraitOnPhones(Activity activity){
        // phones in portrait only
        boolean isLargeScreen = activity.getResources().getBoolean(R.bool.large_screen);
        if(!isLargeScreen){
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

}
