/*
 * Computes the landscape programme page sizes from the current display metrics on each call,
 * subtracting the top bar height from the screen height, and returns them as one immutable
 * LayoutSizes.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.util;

import android.content.Context;
import android.util.DisplayMetrics;

import uk.co.quarator.android.iplayerradiov2.ui.common.LayoutDimens;

/**
 * Splits the screen below the top bar into the programme details on the left half and a
 * placeholder image on the right; the player keeps a 16:9 shape within the left half.
 */
public final class LayoutSizeProvider {

    private LayoutSizeProvider() {
    }

    public static LayoutSizes getLayoutSizes(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int height = metrics.heightPixels - new LayoutDimens(context).getTopBarHeight();
        int programmeWidth = metrics.widthPixels / 2;
        // The player takes the 16:9 width for the available height, capped at half the screen:
        // height 400 gives 400*16/9 = 711 after integer division, while height 980 on a 1920-wide
        // screen gives 1742, capped to 960.
        int playerWidth = Math.min(programmeWidth, height * 16 / 9);
        return new LayoutSizes(programmeWidth, height, programmeWidth, metrics.widthPixels - programmeWidth, playerWidth);
    }
}
