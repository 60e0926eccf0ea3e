/*
 * Builds each FrameLayout on the application context of the given context rather than on the
 * caller's context.
 */
package bbc.co.uk.mobiledrm.v3.analytics;

import android.content.Context;
import android.widget.FrameLayout;

public class DefaultFrameLayoutFactory implements FrameLayoutFactory {
    @Override
    public FrameLayout createLayout(Context context) {
        return new FrameLayout(context.getApplicationContext());
    }
}
