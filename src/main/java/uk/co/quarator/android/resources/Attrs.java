/*
 * Aliases the generated arrays for ModalDialogTitle, ModuleList and SpecifiedWidthLayout, grouped
 * in the nested FadeOnPressedAttrs class, so views refer to them as Attrs.FadeOnPressedAttrs.X;
 * neither class can be created.
 */
package uk.co.quarator.android.resources;

import uk.co.quarator.android.iplayerradio.R;

/**
 * Styleable arrays of the views, under the names that the views read them by; the arrays themselves are
 * R.styleable (res/values/attrs.xml), where the attributes stand in the order of the indices read.
 */
public final class Attrs {

    private Attrs() {
    }

    public static final class FadeOnPressedAttrs {

        /** Index 0: modalDialogTitle (string). */
        public static final int[] ModalDialogTitle = R.styleable.ModalDialogTitle;

        /** Index 0: moduleListTitle, 1: moduleListButtonContentDescription (strings). */
        public static final int[] ModuleList = R.styleable.ModuleList;

        /** Index 0: widthRatio (float). */
        public static final int[] SpecifiedWidthLayout = R.styleable.SpecifiedWidthLayout;

        private FadeOnPressedAttrs() {
        }
    }
}
