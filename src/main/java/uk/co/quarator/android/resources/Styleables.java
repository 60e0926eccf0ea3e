/*
 * Aliases the PacTitles and ProgrammeCellTextViews styleable arrays; the six
 * ProgrammeCellTextViews indices are what the programme cell views read for the label position,
 * the text styles and the flags.
 */
package uk.co.quarator.android.resources;

import uk.co.quarator.android.iplayerradio.R;

/**
 * Styleable arrays of the views, under the names that the views read them by; the arrays themselves are
 * R.styleable (res/values/attrs.xml), where the attributes stand in the order of the indices read.
 */
public final class Styleables {

    /** Index 0: pacTitlesRightAligned (boolean). */
    public static final int[] PacTitles = R.styleable.PacTitles;

    /**
     * Index 0: labelPosition, 1: showLabel, 2: titleStyle, 3: subtitleStyle, 4: showSynopsis,
     * 5: showOnAirBadge.
     */
    public static final int[] ProgrammeCellTextViews = R.styleable.ProgrammeCellTextViews;

    private Styleables() {
    }
}
