/*
 * Declares a player contract whose method names and signatures follow android.media.MediaPlayer,
 * covering data sources, preparation, playback control, seeking, track and timed-text handling,
 * audio and video settings, and listener registration. Each On...Listener setter takes one of the
 * single-method callback interfaces in this package, and every callback receives this interface
 * type rather than the platform class. retrieveMediaPlayer is the only member typed with the
 * platform class.
 */
package com.obmelia.drmagent.v2.mediaplayer;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

/**
 * Media player API modelled on android.media.MediaPlayer.
 */
public interface MediaPlayer 
{

    /**
     * Fully qualified because the simple name MediaPlayer here means this interface.
     */
    public abstract android.media.MediaPlayer retrieveMediaPlayer();

	/**
	 * Entries report their type; their getFormat returns null except for timed-text and subtitle
	 * tracks, and getLanguage falls back to "und".
	 */
	public abstract MediaPlayer$TrackInfo[] getTrackInfo();

	public abstract void setScreenOnWhilePlaying(boolean screenOn);

	public abstract void setVolume(float leftVolume, float rightVolume);

	public abstract void setSurface(Surface surface);

	/**
	 * The String, FileDescriptor and Context/Uri overloads all declare IOException, so callers
	 * must handle it.
	 */
	public abstract void setDataSource(String path) throws IOException;

	public abstract void setDisplay(SurfaceHolder sh);

	public abstract void setAudioStreamType(int streamtype);

	public abstract void setLooping(boolean looping);

	public abstract void pause();

	public abstract void prepare() throws IOException;

	public abstract void setDataSource(FileDescriptor fd) throws IOException;

	public abstract void selectTrack(int index);

	public abstract boolean isLooping();

	/**
	 * Lacks abstract and a throws clause, unlike prepare; interface methods are implicitly
	 * abstract, so only the missing IOException differs.
	 */
	public void prepareAsync();

	public abstract int getDuration();

	public abstract void setDataSource(Context context, Uri uri,
			Map<String, String> headers) throws IOException;

	public abstract void release();

	public abstract void setOnCompletionListener(MediaPlayer$OnCompletionListener listener);

	public abstract void deselectTrack(int index);

	public abstract int getCurrentPosition();

	public abstract void setOnBufferingUpdateListener(
			MediaPlayer$OnBufferingUpdateListener listener);

	public abstract void start();

	public abstract void addTimedTextSource(Context context, Uri uri,
			String mimeType) throws IOException;

	public abstract void setOnInfoListener(MediaPlayer$OnInfoListener listener);

	public abstract boolean isPlaying();

	public abstract void stop();

	public abstract void setDataSource(FileDescriptor fd, long offset,
			long length) throws IOException;

	public abstract void setWakeMode(Context context, int mode);

	public abstract void reset();

	public abstract void setOnErrorListener(MediaPlayer$OnErrorListener listener);

	public abstract int getVideoWidth();

	public abstract void setOnSeekCompleteListener(
			MediaPlayer$OnSeekCompleteListener listener);

	public abstract void setDataSource(Context context, Uri uri)
			throws IOException;

	public abstract int getVideoHeight();

	public abstract void setOnVideoSizeChangedListener(
			MediaPlayer$OnVideoSizeChangedListener listener);

	public abstract void setOnPreparedListener(MediaPlayer$OnPreparedListener listener);

	public abstract void seekTo(int msec);

	public abstract void addTimedTextSource(String path, String mimeType)
			throws IOException;

	public abstract void setOnTimedTextListener(MediaPlayer$OnTimedTextListener listener);

	/**
	 * The FileDescriptor overloads of addTimedTextSource declare no IOException, unlike the path
	 * and Uri ones.
	 */
	public abstract void addTimedTextSource(FileDescriptor fd, long offset,
			long length, String mimeType);

	public abstract void setVideoScalingMode(int mode);

	public abstract void addTimedTextSource(FileDescriptor fd, String mimetype);

	/**
	 * Takes this interface, not the platform player, so chaining stays within implementations of
	 * MediaPlayer.
	 */
	public abstract void setNextMediaPlayer(MediaPlayer next);

	public abstract void setAuxEffectSendLevel(float level);

	public abstract void attachAuxEffect(int effectId);

	public abstract void setAudioSessionId(int sessionId);

	public abstract int getAudioSessionId();
}
