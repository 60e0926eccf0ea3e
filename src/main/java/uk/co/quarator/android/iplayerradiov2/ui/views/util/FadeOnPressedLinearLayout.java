/*
 * Layout that animates its own alpha to 0.4 over 100 ms when pressed and back to 1 over 300 ms on
 * release, so all children fade together.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FadeOnPressedLinearLayout extends LinearLayout {

    public FadeOnPressedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if(pressed) {
            // Stops a fade still running in the other direction, so the new fade starts from the
            // current alpha.
            animate().cancel();
            animate().alpha(0.4f).setDuration(100).start();
        } else {
            animate().cancel();
            animate().alpha(1).setDuration(300).start();
        }
    }

}
