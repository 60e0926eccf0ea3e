/*
 * Image view that tints its drawable with the black_opacity_50 colour while pressed and clears the
 * tint on release. It also offers a way to clear the tint without a press change.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import uk.co.quarator.android.iplayerradio.R;

/** An image view that dims when pressed */
public final class FadeOnPressedImageView extends AppCompatImageView {

    public FadeOnPressedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FadeOnPressedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if(getDrawable()!=null) {
            if (pressed) {
                    int bgColor = getContext().getResources().getColor(R.color.black_opacity_50);
                    // SRC_ATOP limits the tint to the drawable's opaque pixels, so transparent
                    // corners of the image are not darkened.
                    getDrawable().setColorFilter(new PorterDuffColorFilter(bgColor, PorterDuff.Mode.SRC_ATOP));

            } else {
                getDrawable().clearColorFilter();
            }
        }
    }

    /**
     * Clears the tint but leaves the pressed state as it is. A later setPressed(true) applies the
     * tint again, and a null drawable is ignored.
     */
    public void clearPressedFilter() {
        if(getDrawable()!=null) {
            getDrawable().clearColorFilter();
        }
    }
}
