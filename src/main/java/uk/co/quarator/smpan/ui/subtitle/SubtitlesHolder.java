/*
 * A FrameLayout for subtitles. initialise clears any children and makes the frame not clickable.
 */
package uk.co.quarator.smpan.ui.subtitle;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame subtitles are shown in, over the video.
 */
public class SubtitlesHolder extends FrameLayout {
    public SubtitlesHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts empty and lets touches through to the video.
     */
    public void initialise() {
        // Calling initialise again removes any subtitles shown before.
        removeAllViews();
        setClickable(false);
    }
}
