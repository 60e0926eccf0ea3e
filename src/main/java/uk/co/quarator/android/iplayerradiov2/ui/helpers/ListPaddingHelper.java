/*
 * Wraps LayoutDimens to answer three list layout questions: whether a top inset applies, how tall
 * that inset is, and how tall the header is. A static helper writes a top padding into a view.
 */
package uk.co.quarator.android.iplayerradiov2.ui.helpers;

import android.content.Context;
import android.view.View;

import uk.co.quarator.android.iplayerradiov2.ui.common.LayoutDimens;

/**
 * Room at the top of a list: the height of the top bar, and the station tabs as an inset on
 * screens that show them in portrait.
 */
public final class ListPaddingHelper {

    private final LayoutDimens dimens;

    public ListPaddingHelper(Context context) {
        dimens = new LayoutDimens(context);
    }

    /**
     * True exactly when the layout is portrait; check this before using getTopInset.
     */
    public boolean isTopInsetEnabled() {
        return dimens.isPortrait();
    }

    /**
     * Returns the station tab height whatever the orientation.
     */
    public int getTopInset() {
        return dimens.getStationTabHeight();
    }

    public int getHeaderHeight() {
        return dimens.getTopBarHeight();
    }

    /**
     * Sets the top padding of the view and keeps its other paddings.
     */
    public static void applyTopPadding(int top, View view) {
        // e.g. paddings 8, 4, 8, 4 with a top of 120 become 8, 120, 8, 4.
        view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), view.getPaddingBottom());
    }
}
