/*
 * Aliases the PlaceholderImage array, and the ProgrammeCardView array under the shorter name
 * CardView, so views read it as Styleable.CardView.
 */
package uk.co.quarator.android.styles;

import uk.co.quarator.android.iplayerradio.R;

/**
 * Styleable arrays of the views, under the names that the views read them by; the arrays themselves are
 * R.styleable (res/values/attrs.xml), where the attributes stand in the order of the indices read.
 */
public final class Styleable {

    /** Index 0: placeholderShape (shape ordinal). */
    public static final int[] PlaceholderImage = R.styleable.PlaceholderImage;

    /** Index 0: programmeCardStyle (boolean). */
    public static final int[] CardView = R.styleable.ProgrammeCardView;

    private Styleable() {
    }
}
