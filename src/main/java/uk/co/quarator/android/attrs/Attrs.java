/*
 * Holds no logic. Styleable arrays are re-exported in nested holder classes that cannot be
 * instantiated.
 */
package uk.co.quarator.android.attrs;

import uk.co.quarator.android.iplayerradio.R;

/**
 * Styleable arrays of the views, under the names that the views read them by; the arrays themselves are
 * R.styleable (res/values/attrs.xml), where the attributes stand in the order of the indices read.
 */
public final class Attrs {

    /**
     * Private constructor because the class only holds constants.
     */
    private Attrs() {
    }

    public static final class FadeOnPressedAttrs {

        /** Index 0: instantFade (boolean). */
        public static final int[] FadeOnPressed = R.styleable.FadeOnPressed;

        private FadeOnPressedAttrs() {
        }
    }
}
