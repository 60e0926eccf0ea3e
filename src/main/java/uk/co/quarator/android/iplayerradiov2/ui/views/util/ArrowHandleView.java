/*
 * Image view that shows a second arrow drawable while pressed and goes back to the drawable it was
 * created with when released.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import uk.co.quarator.android.iplayerradio.R;

public final class ArrowHandleView extends ImageView {

    private final Drawable defaultDrawable;
    private final Drawable pressedDrawable;
    
    public ArrowHandleView(Context context) {
        this(context, null);
    }
    
    public ArrowHandleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrowHandleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        // Captures whatever drawable the layout attributes gave at construction; if none was set
        // this is null, and a release then clears the image.
        defaultDrawable = getDrawable();
        pressedDrawable = getResources().getDrawable(R.drawable.ic_arrow_straight);
        
    }
    
    @Override
    public void setPressed(boolean pressed) {
        if (pressed) {
            setImageDrawable(pressedDrawable);
        }
        else {
            setImageDrawable(defaultDrawable);
        }
    }

}
