/*
 * Reads one integer orientation attribute from a view's XML attributes through the theme and
 * inverts it: a stored 0, or a missing value, yields 1, and any other value yields 0.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import uk.co.quarator.android.styling.Attrs;

public final class OrientationHelper {

    public static int getOrientation(Context context, AttributeSet attrs) {
        TypedArray arr = readOrientationAttr(context, attrs);
        int orientationBit = arr.getInteger(0, 0);
        return (orientationBit == 0) ? 1 : 0;
    }

    private static TypedArray readOrientationAttr(Context context, AttributeSet attrs) {
        return context.getTheme().obtainStyledAttributes(attrs, Attrs.FadeOnPressedAttrs.Oriented, 0, 0);
    }
}
