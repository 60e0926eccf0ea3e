/*
 * Implements the empty FullScreenSettings interface by holding the Android Context passed in at
 * construction.
 */
package uk.co.quarator.smpan.ui.fullscreen;

import android.content.Context;

public class AndroidFullScreenSettings implements FullScreenSettings {
    private final Context context;

    public AndroidFullScreenSettings(Context context) {
        this.context = context;
    }
}
