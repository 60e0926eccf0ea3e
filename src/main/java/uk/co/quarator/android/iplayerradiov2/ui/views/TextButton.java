/*
 * Button that shows its text as written and drops its background unless its styled boolean is
 * true.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import uk.co.quarator.android.res.Attrs;

public class TextButton extends AppCompatButton {

    public TextButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextButton(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Attrs.Styleable.FadeOnPressedTextButton, 0,
                0);
        boolean fadeOnPressed;
        try {
            // Index 0 of the FadeOnPressedTextButton styleable is read with false as the default,
            // so a button without it loses its background; recycle sits in finally so the
            // TypedArray is released even if the read throws.
            fadeOnPressed = a.getBoolean(0, false);
        } finally {
            a.recycle();
        }
        if (!fadeOnPressed) {
            setBackgroundDrawable(null);
        }

        setAllCaps(false);
    }

}
