/*
 * A plain View with the constructor layout inflation uses. It overrides nothing, so the space it
 * takes comes from its layout params.
 */
package uk.co.quarator.smpan.ui.subtitle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Keeps subtitles clear of the controls below them.
 */
public class SubtitlesSpacer extends View {
    public SubtitlesSpacer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
