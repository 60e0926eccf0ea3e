/*
 * View that stays invisible until pressed, shows at full opacity while pressed, and fades back to
 * transparent over 500 ms on release.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Fully visible while pressed, fades out when released. */
public final class FadingBackgroundView extends View {
    public FadingBackgroundView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public FadingBackgroundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fully transparent from the start, so nothing shows before the first press.
        setAlpha(0);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if(pressed) {
            // Jumps straight to 1 with no animation, so the press shows at once.
            setAlpha(1);
        } else {
            animate().alpha(0).setDuration(500).start();
        }
    }
}
