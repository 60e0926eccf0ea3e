/*
 * Only the three-argument constructor exists; unlike the support library's button, a click opens
 * no route chooser and no route selector can be set.
 */
package android.support.v7.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the support library's MediaRouteButton (mediarouter-v7, not served): the view that
 * opens the route chooser. With no route to choose it is a plain view; subclasses draw the icon.
 */
public class MediaRouteButton extends View {

    public MediaRouteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
