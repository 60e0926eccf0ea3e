/*
 * Text view that drops to 0.4 alpha while pressed and returns to 1 on release. A FadeOnPressed
 * styled attribute read at construction picks an immediate change or an animation of 100 ms down
 * and 300 ms up.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import uk.co.quarator.android.attrs.Attrs;

/** A text view that dims when pressed */
public final class FadeOnPressedTextView extends AppCompatTextView {

    /**
     * Taken from index 0 of the FadeOnPressed attributes. It is false when unset, so animated
     * fading is the default.
     */
    private final boolean instantFade;

    public FadeOnPressedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FadeOnPressedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = getContext().getTheme().obtainStyledAttributes(attrs, Attrs.FadeOnPressedAttrs.FadeOnPressed, 0, 0);
        instantFade = array.getBoolean(0, false);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if(pressed) {
            // Instant mode never starts an animation, because the flag cannot change after
            // construction.
            if(instantFade) {
                setAlpha(0.4f);
            } else {
                animate().cancel();
                animate().alpha(0.4f).setDuration(100).start();
            }
        } else {
            if(instantFade) {
                setAlpha(1);
            } else {
                // Cancelling first stops the press fade if it is still running, so release
                // animates up from wherever alpha is.
                animate().cancel();
                animate().alpha(1).setDuration(300).start();
            }
        }
    }
}
