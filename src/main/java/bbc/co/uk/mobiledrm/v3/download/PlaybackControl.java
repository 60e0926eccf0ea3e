/*
 * Abstracts a player that renders to a Surface, can show subtitles in a FrameLayout, and reports
 * errors and completion through two single-method listeners. NONE supplies a do-nothing instance
 * for when no real player exists.
 */
package bbc.co.uk.mobiledrm.v3.download;

import android.view.Surface;
import android.widget.FrameLayout;

public interface PlaybackControl {

    /**
     * Every call is ignored; hasSubtitles is false and position and duration are both zero, so it
     * can stand wherever a PlaybackControl is required.
     */
    PlaybackControl NONE = new PlaybackControl() {
        @Override
        public void setVolume(float volume) {
        }

        @Override
        public void seekTo(long position) {
        }

        @Override
        public void setSurface(Surface surface) {
        }

        @Override
        public void setSubtitlesContainer(FrameLayout container) {
        }

        @Override
        public void setErrorListener(ErrorListener errorListener) {
        }

        @Override
        public void setCompletionListener(CompletionListener completionListener) {
        }

        @Override
        public boolean hasSubtitles() {
            return false;
        }

        @Override
        public void start() {
        }

        @Override
        public void stop() {
        }

        @Override
        public void pause() {
        }

        @Override
        public long getPosition() {
            return 0;
        }

        @Override
        public long getDuration() {
            return 0;
        }

        @Override
        public void release() {
        }
    };

    void setVolume(float volume);

    void seekTo(long positionInMs);

    void setSurface(Surface surface);

    void setSubtitlesContainer(FrameLayout subtitlesContainer);

    void setErrorListener(ErrorListener errorListener);

    void setCompletionListener(CompletionListener completionListener);

    boolean hasSubtitles();

    void start();

    void stop();

    void pause();

    long getPosition();

    long getDuration();

    void release();

    /**
     * Errors arrive without detail; listeners only learn that one happened.
     */
    interface ErrorListener {
        void onError();
    }

    interface CompletionListener {
        void onComplete();
    }
}
