/*
 * Shows that subtitle cues for the loaded media appear in the view attached to an
 * ExoPlayerController. A registered RendererBuilder accepts any MediaItem and returns a pipeline
 * whose subtitle presenter is a SubtitleRenderer the test holds. The test pushes cues straight
 * into that renderer. They appear as a TextView added to the attached FrameLayout, with cues
 * joined by newlines. After release, new cues leave the text unchanged, and detachView removes the
 * view.
 */
package uk.co.quarator.smpan.exoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.text.Cue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import uk.co.quarator.smpan.analytics.WallClock;
import uk.co.quarator.smpan.i.callbacks.PipelineBuilder;
import uk.co.quarator.smpan.i.callbacks.RendererBuilder;
import uk.co.quarator.smpan.player.media.MediaItem;
import uk.co.quarator.smpan.player.media.PlaybackModeChange;
import uk.co.quarator.smpan.playback2.PlaybackConfig;
import uk.co.quarator.smpan.ui.subtitle.display.DefaultSubtitleViewFactory;

/**
 * Subtitle cues of the loaded media are shown in the view the controller is attached to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SubtitlesTest {

    @Test
    public void showsTheCuesOfTheLoadedMediaUntilReleased() {
        final SubtitleRenderer subtitles = new SubtitleRenderer();
        RendererRegistry registry = new RendererRegistry();
        // Accepts every MediaItem, so load always uses this builder.
        registry.register(new RendererBuilder() {
            @Override
            public boolean isSupported(MediaItem mediaItem) {
                return true;
            }

            @Override
            public void load(MediaItem mediaItem, RendererCallback callback, ProgressListener progressListener,
                             ChunkEventListener chunkEventListener, PlaybackConfig playbackConfig) {
                // Delivered through the callback, so the controller takes its subtitle presenter
                // from this pipeline.
                PipelineBuilder pipeline = new PipelineBuilder(PlaybackModeChange.Mode.ON_DEMAND);
                pipeline.setSubtitlePresenter(subtitles);
                callback.onEvent(pipeline);
            }
        });
        ExoPlayerController controller = new ExoPlayerController(ExoPlayer.Factory.newInstance(3), registry,
                new WallClock(), () -> false, new DefaultSubtitleViewFactory());
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        controller.attachView(container);
        controller.load(new MediaItem("http://localhost/clip.mp4", "http://localhost/clip.ttml"));

        // Cues are pushed straight in, without playback, and the two texts are joined with a
        // newline in the view.
        subtitles.onCues(List.of(new Cue("Good evening."), new Cue("This is the news.")));
        TextView view = (TextView) container.getChildAt(0);
        assertEquals("Good evening.\nThis is the news.", view.getText().toString());
        // Nothing is actually prepared, so the controller never reports ready.
        assertFalse(controller.getStatus().ready);

        controller.release();
        // After release the renderer's cues no longer reach the view.
        subtitles.onCues(List.of(new Cue("Goodnight.")));
        assertEquals("Good evening.\nThis is the news.", view.getText().toString());
        // Detaching removes the subtitle view from the container.
        controller.detachView();
        assertTrue(container.getChildCount() == 0);
    }
}
