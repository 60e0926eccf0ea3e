/*
 * Aliases the AlarmSettings array in nested Styleable and the GenericList array in nested
 * FadeOnPressedAttrs; the private constructors stop all three classes from being created.
 */
package uk.co.quarator.android.styles;

import uk.co.quarator.android.iplayerradio.R;

/**
 * Styleable arrays of the views, under the names that the views read them by; the arrays themselves are
 * R.styleable (res/values/attrs.xml), where the attributes stand in the order of the indices read.
 */
public final class Attrs {

    private Attrs() {
    }

    public static final class Styleable {

        /** Index 0: alarmDayText (string). */
        public static final int[] AlarmSettings = R.styleable.AlarmSettings;

        private Styleable() {
        }
    }

    public static final class FadeOnPressedAttrs {

        /** Index 0: genericListOrientation (orientation mode ordinal), 1: genericListSpanCount, 2: genericListPlayAllText. */
        public static final int[] GenericList = R.styleable.GenericList;

        private FadeOnPressedAttrs() {
        }
    }
}
