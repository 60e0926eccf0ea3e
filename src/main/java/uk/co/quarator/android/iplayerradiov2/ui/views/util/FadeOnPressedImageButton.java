/*
 * Image button that tints its drawable with the black_opacity_50 colour while pressed and removes
 * the tint on release.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

import uk.co.quarator.android.iplayerradio.R;

/** A button that dims when pressed */
public final class FadeOnPressedImageButton extends AppCompatImageButton {

    public FadeOnPressedImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FadeOnPressedImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // With no drawable there is nothing to tint, so only the base pressed behaviour runs.
        if(getDrawable()!=null) {
            if (pressed) {

                    int bgColor = getContext().getResources().getColor(R.color.black_opacity_50);
                    // SRC_ATOP paints the colour only over the drawable's non-transparent pixels,
                    // so transparent areas stay clear. The filter is set on the drawable itself,
                    // not on the view.
                    getDrawable().setColorFilter(new PorterDuffColorFilter(bgColor, PorterDuff.Mode.SRC_ATOP));

            } else {
                getDrawable().clearColorFilter();
            }
        }
    }
}
