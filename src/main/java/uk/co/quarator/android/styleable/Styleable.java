/*
 * Holds a single alias for the BlurViewOverlayColor styleable array; the private constructor stops
 * the class from being created.
 */
package uk.co.quarator.android.styleable;

import uk.co.quarator.android.iplayerradio.R;

/**
 * Styleable arrays of the views, under the names that the views read them by; the arrays themselves are
 * R.styleable (res/values/attrs.xml), where the attributes stand in the order of the indices read.
 */
public final class Styleable {

    /** Index 0: blurOverlayColor (color). */
    public static final int[] BlurViewOverlayColor = R.styleable.BlurViewOverlayColor;

    private Styleable() {
    }
}
