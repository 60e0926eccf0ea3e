/*
 * Formats a count as its decimal digits, or as a fixed string resource once it exceeds 100; a
 * count of exactly 100 still shows as 100.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.util;

import android.content.Context;

import uk.co.quarator.android.iplayerradio.R;

public final class CountFormatter {

    private final static int MAX = 100;

    public static String formatCount(Context context, int count) {
        return (count > MAX) ? context.getResources().getString(R.string.more_than_100) : String.valueOf(count);
    }
}
