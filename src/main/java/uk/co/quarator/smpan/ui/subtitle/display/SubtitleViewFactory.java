/*
 * Lets callers choose the SubtitleView made for a context.
 */
package uk.co.quarator.smpan.ui.subtitle.display;

import android.content.Context;

/**
 * Makes the view subtitles are shown in.
 */
public interface SubtitleViewFactory {
    SubtitleView create(Context context);
}
