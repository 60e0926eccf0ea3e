/*
 * Supplies the FrameLayout that PlayerAdapter places in its container and hands to the control for
 * subtitles.
 */
package bbc.co.uk.mobiledrm.v3.analytics;

import android.content.Context;
import android.widget.FrameLayout;

public interface FrameLayoutFactory {
    FrameLayout createLayout(Context context);
}
