package uk.co.quarator.android.iplayerradio.favourites;

import android.view.View;

/**
 * Shared view animation helpers.
 */
public class AnimationHelper {

    private final static int FADE_DURATION = 350;
    /**
     * Animate opaqueness from 0 to 1
     * @param v is {@link View} to fade in
     */
    public static void fadeIn( final View v ) {
        v.setVisibility(View.VISIBLE);
        // Alpha is reset to 0 first, so the fade always starts from fully transparent even if the
        // view was already showing.
        v.setAlpha( 0f );
        v.animate()
            .setListener( null )
            .alpha( 1f )
            .setDuration( FADE_DURATION )
            .start();
    }
}
