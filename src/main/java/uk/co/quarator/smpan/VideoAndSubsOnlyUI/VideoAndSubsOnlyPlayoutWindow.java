/*
 * Frame layout that, once its children are inflated, looks up the video frame, the playback
 * surface and the subtitles holder by id, then initialises the subtitles holder.
 */
package uk.co.quarator.smpan.VideoAndSubsOnlyUI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import uk.co.quarator.resources.R;
import uk.co.quarator.smpan.ui.playoutwindow.VideoSurface;
import uk.co.quarator.smpan.ui.subtitle.SubtitlesHolder;

class VideoAndSubsOnlyPlayoutWindow extends FrameLayout {
    private SubtitlesHolder subtitles;
    private VideoSurface surface;
    private View videoFrame;

    public VideoAndSubsOnlyPlayoutWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        videoFrame = findViewById(R.id.smp_video_frame);
        surface = (VideoSurface) findViewById(R.id.smp_playback_surface_view);
        subtitles = (SubtitlesHolder) findViewById(R.id.smp_subtitles_view);
        // The inflated layout must contain a SubtitlesHolder with this id, or the cast or this
        // call fails.
        subtitles.initialise();
    }
}
