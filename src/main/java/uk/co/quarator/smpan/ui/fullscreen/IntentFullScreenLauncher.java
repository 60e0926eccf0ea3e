/*
 * Launches FullScreenPlayoutActivity with an intent carrying the FullScreen mode and the theme's
 * resource id, under the keys the activity reads back.
 */
package uk.co.quarator.smpan.ui.fullscreen;

import android.content.Context;
import android.content.Intent;

import uk.co.quarator.smpan.ui.Theme;

public class IntentFullScreenLauncher implements FullScreenLauncher {
    private final Context context;

    public IntentFullScreenLauncher(Context context) {
        this.context = context;
    }

    @Override
    public void launch(Theme theme) {
        Intent intent = new Intent(context, FullScreenPlayoutActivity.class);
        // NEW_TASK allows starting from a non-activity context; SINGLE_TOP reuses the activity if
        // it is already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("modefactory", ModeBehaviour.Mode.FullScreen);
        intent.putExtra("theme", theme.getThemeResId());
        context.startActivity(intent);
    }
}
