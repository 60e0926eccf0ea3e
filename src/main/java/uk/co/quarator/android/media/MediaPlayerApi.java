/*
 * Player contract driven by MediaPlayerWrapper: control calls plus five single-method listener
 * interfaces. Asynchronous preparation, completion, seek completion, info and errors come back
 * through those listeners. The wrapper answers errors with true and info with false from the
 * boolean callbacks.
 */
package uk.co.quarator.android.media;

public interface MediaPlayerApi {
    public interface ErrorListener {
        public boolean onError(int what, int extra);
    }

    public interface InfoListener {
        public boolean onInfo(int what, int extra);
    }

    public interface PreparedListener {
        public void onPrepared();
    }

    public interface CompletionListener {
        public void onCompletion();
    }

    public interface SeekCompleteListener {
        public void onSeekComplete();
    }

    void seekTo(int ms);

    void setOnCompletionListener(CompletionListener completionListener);

    void setOnErrorListener(ErrorListener errorListener);

    void setOnInfoListener(InfoListener infoListener);

    void setOnPreparedListener(PreparedListener preparedListener);

    void setOnSeekCompleteListener(SeekCompleteListener seekCompleteListener);

    /**
     * The wrapper always passes the same value for both channels.
     */
    void setVolume(float left, float right);

    void prepareAsync();

    int getAudioSessionId();

    void setAudioStreamType(int streamType);

    void reset();

    void stop();

    boolean isPlaying();

    void start();

    int getCurrentPosition();

    int getDuration();
}
