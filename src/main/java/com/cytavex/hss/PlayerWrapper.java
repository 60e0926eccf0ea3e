/*
 * Defines one set of playback calls shared by NativePlayerWrapper, built on Android's MediaPlayer,
 * and SDRMPlayerWrapper, built on LgySDRMPlayer, so calling code can switch players without
 * changing its own calls. Both backends take listeners as MediaPlayer callback interfaces, so the
 * same listener objects work with either one. In both subclasses open, start, pause and stop
 * return -1 once the player has been released. getPlayer() exposes whichever underlying object is
 * wrapped.
 */
package com.cytavex.hss;

import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import com.cytavex.player.LgyPlayer;
import com.cytavex.player.LgyTrack;
import com.cytavex.splayer.SPlayerModuleInitHandler;
import com.cytavex.splayer.SPlayerPlayreadyHandler;
import com.cytavex.splayer.SPlayerVerimatrixHandler;

abstract class PlayerWrapper {

    /**
     * Position, duration and seek values are passed to and from the backend as they are, so their
     * units are those of the wrapped player.
     */
    public abstract int pause();
    public abstract long getPosition();
    public abstract void setVolume(float gain);
    public abstract boolean setPosition(long timeUs);
    public abstract boolean isPlaying();
    public abstract void release();
    public abstract long getDuration();
    /**
     * For live seek and the DVR window, the native backend answers false and 0; only the SDRM
     * backend forwards these calls.
     */
    public abstract boolean setLivePosition(long position);
    public abstract long getLiveDVRWindow();
    public abstract int getVideoWidth();
    public abstract int getVideoHeight();
    public abstract String getAudioCodecName();
    public abstract String getVideoCodecName();
    public abstract String getRedirectedUrl();
    public abstract double getPictureAspectRatio();
    public abstract double getSampleAspectRatio();

    /**
     * For track and audio-delay calls, the native backend returns null, false, -1 or 0.
     */
    public abstract LgyTrack[] getTracks();
    public abstract boolean selectTrack(final LgyTrack.TrackType type, final int index);
    public abstract int getSelectedTrackIndex(LgyTrack.TrackType type);
    public abstract void setAudioDelay(int delayMillis);
    public abstract void setAutoAdjustBluetoothDelay(boolean autoAdjust, int valueMillis);
    public abstract int getAudioDelay();

    /**
     * Register listeners before open(). With the native backend, preparation starts inside open(),
     * and a prepared callback that fires before registration cannot reach a listener added later.
     */
    public abstract void setDisplay(SurfaceHolder sh, int format, int width, int height);
    public abstract void setSurface(Surface surface);
    public abstract void setOnBufferingUpdateListener(final MediaPlayer.OnBufferingUpdateListener buffering_l);
    public abstract void setOnPreparedListener(final MediaPlayer.OnPreparedListener prepared_l);
    public abstract void setOnCompletionListener(final MediaPlayer.OnCompletionListener completion_l);
    public abstract void setOnVideoSizeChangedListener(final MediaPlayer.OnVideoSizeChangedListener size_changed_l);
    public abstract void setOnInfoListener(final MediaPlayer.OnInfoListener info_l);
    public abstract void setExtraInfoListener(final LgyPlayer.ExtraInfoListener extra_info_l);
    public abstract void setOnErrorListener(final MediaPlayer.OnErrorListener error_l);
    public abstract void setOnSubtitleEventListener(LgyPlayer.OnSubtitleEventListener l);
    public abstract void setCustomDRMCredentialsHandler(LgyDRMHandler customDRMCredentialsHandler);
    public abstract void setIOCallback(int callback);
    public abstract void setSubtitlesContainer(FrameLayout parent);


    /**
     * open() starts preparation. Only the SDRM backend honours addSource(); the native one throws.
     */
    public abstract int open(String streamUrl, boolean autoplay);
    public abstract int addSource(String streamUrl);
    public abstract int stop();
    public abstract void setCustomDataAndURLForLicenses(byte[] customData, String url);
    public abstract void setAdaptiveStreamingListener(LgyPlayer.AdaptiveStreamingListener adaptativeStreamingListener);
    public abstract int start();

    public abstract Object getPlayer();

    public abstract void reset();

    public abstract long getLicenseEndDate();
    public abstract String getLicenseMessage();

    public abstract void setScreenOnWhilePlaying(boolean screenOn);

    public abstract void setModuleHandler(SPlayerModuleInitHandler moduleInitHandler);
    public abstract void setVerimatrixHandler(SPlayerVerimatrixHandler vmxHandler);
    public abstract void setPlayreadyHandler(SPlayerPlayreadyHandler prHandler);

    public abstract long getLivePosition();
    public abstract boolean isLive();
    public abstract long getLiveDuration();

}
