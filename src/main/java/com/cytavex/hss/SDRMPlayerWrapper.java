/*
 * Adapts LgySDRMPlayer to the PlayerWrapper contract by forwarding each call to one player
 * instance, built in the constructor from a context, a stream id and a key. Unlike the native
 * backend, it passes through the DRM, track, subtitle, audio-delay and live calls, so their
 * results come from the wrapped player. release() nulls the field, and from then on each
 * forwarding method skips the call and returns a fallback such as -1, 0, false, an empty string or
 * null. reset() only stops the player and keeps the instance, so only release() ends its use.
 */
package com.cytavex.hss;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import com.cytavex.player.LgyPlayer;
import com.cytavex.player.LgyTrack;
import com.cytavex.splayer.LgySDRMPlayer;
import com.cytavex.splayer.SPlayerModuleInitHandler;
import com.cytavex.splayer.SPlayerPlayreadyHandler;
import com.cytavex.splayer.SPlayerVerimatrixHandler;

class SDRMPlayerWrapper extends PlayerWrapper {

    /**
     * Non-null from construction until release(); this is the single guard that every method
     * tests.
     */
    private LgySDRMPlayer player = null;

    public SDRMPlayerWrapper(Context context, String streamId, byte[] key) {
        // The PR log flag follows HSSAgent.logsEnabled and is set before the player instance is
        // constructed.
        LgySDRMPlayer.setPRLogsEnabled(HSSAgent.logsEnabled);
        player = new LgySDRMPlayer(context, streamId, key);
    }

    @Override
    public void setVolume(float gain) {
        if (player != null) {
            // One gain value is passed on as it is, whereas the native backend sets the left and
            // right channels separately.
            player.setVolume(gain);
        }
    }

    @Override
    public int pause() {
        if (player != null) {
            // The player's own return code is passed back; -1 is used only when the wrapper has
            // been released.
            return player.pause();
        }
        return -1;
    }

    @Override
    public long getPosition() {
        if (player != null) {
            return player.getPosition();
        }
        // A released wrapper reports 0 here, where NativePlayerWrapper reports -1, so a position
        // of 0 does not by itself prove the player is live.
        return 0;
    }

    @Override
    public boolean setPosition(long timeUs) {
        if (player != null) {
            return player.setPosition(timeUs);
        }
        return false;
    }

    @Override
    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    @Override
    public void release() {
        if (player != null) {
            player.release();
        }
        // The field is nulled outside the check, so repeated release() calls are no-ops and every
        // later call takes its fallback.
        player = null;
    }

    @Override
    public long getDuration() {
        if (player != null) {
            return player.getDuration();
        }
        return 0;
    }

    @Override
    public boolean setLivePosition(long position) {
        if (player != null) {
            // Forwarded unchanged, so the position's unit and range are whatever the wrapped
            // player uses; false after release.
            return player.setLivePosition(position);
        }
        return false;
    }

    @Override
    public long getLiveDVRWindow() {
        if (player != null) {
            return player.getLiveDVRWindow();
        }
        return 0;
    }

    @Override
    public int getVideoWidth() {
        if (player != null) {
            return player.getVideoWidth();
        }
        return 0;
    }

    @Override
    public int getVideoHeight() {
        if (player != null) {
            return player.getVideoHeight();
        }
        return 0;
    }

    @Override
    public String getAudioCodecName() {
        if (player != null) {
            return player.getAudioCodecName();
        }
        // Empty strings rather than null after release, so callers can print the codec names and
        // the redirected URL without a null check.
        return "";
    }

    @Override
    public String getVideoCodecName() {
        if (player != null) {
            return player.getVideoCodecName();
        }
        return "";
    }

    @Override
    public String getRedirectedUrl() {
        if (player != null) {
            return player.getRedirectedUrl();
        }
        return "";
    }

    @Override
    public double getPictureAspectRatio() {
        if (player != null) {
            return player.getPictureAspectRatio();
        }
        // Same fixed fallbacks as the native backend: 16/9 (about 1.778) and 1.0 for square
        // samples.
        return 16d/9d;
    }

    @Override
    public double getSampleAspectRatio() {
        if (player != null) {
            return player.getSampleAspectRatio();
        }
        return 1.0d;
    }

    @Override
    public LgyTrack[] getTracks() {
        if (player != null) {
            return player.getTracks();
        }
        // Null after release, as in the native backend, so the track array must be null-checked.
        return null;
    }

    @Override
    public boolean selectTrack(LgyTrack.TrackType type, int index) {
        if (player != null) {
            return player.selectTrack(type, index);
        }
        return false;
    }

    @Override
    public int getSelectedTrackIndex(LgyTrack.TrackType type) {
        if (player != null) {
            return player.getSelectedTrackIndex(type);
        }
        return -1;
    }

    @Override
    public void setAudioDelay(int delayMillis) {
        if (player != null) {
            player.setAudioDelay(delayMillis);
        }
    }

    @Override
    public int getAudioDelay() {
        if (player != null) {
            return player.getAudioDelay();
        }
        return 0;
    }

    @Override
    public void setAutoAdjustBluetoothDelay(boolean autoAdjust, int valueMillis) {
        if (player != null) {
            player.setAutoAdjustBluetoothDelay(autoAdjust, valueMillis);
        }

    }

    @Override
    public void setDisplay(SurfaceHolder sh, int format, int width, int height) {
        if (player != null) {
            // Format, width and height are forwarded here, while the native backend drops them.
            player.setDisplay(sh, format, width, height);
        }
    }

    @Override
    public void setSurface(Surface surface) {
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void setOnBufferingUpdateListener(final MediaPlayer.OnBufferingUpdateListener buffering_l) {
        if (player != null) {
            player.setOnBufferingUpdateListener(buffering_l);
        }
    }

    @Override
    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener prepared_l) {
        if (player != null) {
            player.setOnPreparedListener(prepared_l);
        }
    }

    @Override
    public void setOnCompletionListener(final MediaPlayer.OnCompletionListener completion_l) {
        if (player != null) {
            player.setOnCompletionListener(completion_l);
        }
    }

    @Override
    public void setOnVideoSizeChangedListener(final MediaPlayer.OnVideoSizeChangedListener size_changed_l) {
        if (player != null) {
            player.setOnVideoSizeChangedListener(size_changed_l);
        }
    }

    @Override
    public void setOnInfoListener(final MediaPlayer.OnInfoListener info_l) {
        if (player != null) {
            player.setOnInfoListener(info_l);
        }
    }

    @Override
    public void setExtraInfoListener(final LgyPlayer.ExtraInfoListener extra_info_l) {
        if (player != null) {
            // Extra-info and subtitle listeners reach a player only through this backend.
            player.setExtraInfoListener(extra_info_l);
        }
    }

    @Override
    public void setOnErrorListener(final MediaPlayer.OnErrorListener error_l) {
        if (player != null) {
            player.setOnErrorListener(error_l);
        }
    }

    @Override
    public void setOnSubtitleEventListener(LgyPlayer.OnSubtitleEventListener l)
    {
        if (player != null) {
            player.setOnSubtitleEventListener(l);
        }
    }

    @Override
    public void setCustomDRMCredentialsHandler(LgyDRMHandler customDRMCredentialsHandler) {
        if (player != null) {
            // The handler is forwarded as given, with nothing wrapped around it here.
            player.setCustomDRMCredentialsHandler(customDRMCredentialsHandler);
        }
    }

    @Override
    public void setIOCallback(int callback) {
        if (player != null) {
            player.setIOCallback(callback);
        }
    }

    @Override
    public int open(String streamUrl, boolean autoplay) {
        if (player != null) {
            // The result of open() comes from the wrapped player, with autoplay passed through; -1
            // is added only for a released wrapper.
            return player.open(streamUrl, autoplay);
        }
        return -1;
    }

    @Override
    public int addSource(String streamUrl) {
        if (player != null) {
            // Extra sources are forwarded here, whereas the native backend throws
            // UnsupportedOperationException.
            return player.addSource(streamUrl);
        }
        return -1;
    }

    @Override
    public int stop() {
        if (player != null) {
            return player.stop();
        }
        return -1;
    }

    @Override
    public void setCustomDataAndURLForLicenses(byte[] customData, String url) {
        if (player != null) {
            player.setCustomDataAndURLForLicenses(customData, url);
        }

    }

    @Override
    public void setAdaptiveStreamingListener(LgyPlayer.AdaptiveStreamingListener adaptativeStreamingListener) {
        if (player != null) {
            player.setAdaptiveStreamingListener(adaptativeStreamingListener);
        }
    }

    @Override
    public int start() {
        if (player != null) {
            return player.start();
        }
        return -1;
    }


    @Override
    public Object getPlayer() {
        // Returns the LgySDRMPlayer itself for callers that need calls the wrapper does not offer;
        // null after release().
        return player;
    }

    @Override
    public void reset() {
        if (player != null) {
            // reset() maps to stop(), not to a reset of the player. The instance is kept, so later
            // calls still reach it.
            player.stop();
        }
    }

    @Override
    public long getLicenseEndDate() {
        if (player != null) {
            // The license end date and message come from the wrapped player; they are 0 and null
            // after release.
            return player.getLicenseEndDate();
        }
        return 0;
    }

    @Override
    public String getLicenseMessage() {
        if (player != null) {
            return player.getLicenseMessage();
        }
        return null;
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (player != null) {
            player.setScreenOnWhilePlaying(screenOn);
        }
    }

    @Override
    public void setModuleHandler(SPlayerModuleInitHandler moduleInitHandler) {
        if (player != null) {
            // Only this backend forwards the module-init, Verimatrix and Playready handlers; the
            // native one ignores them.
            player.setModuleHandler(moduleInitHandler);
        }
    }

    @Override
    public void setVerimatrixHandler(SPlayerVerimatrixHandler vmxHandler) {
        if (player != null) {
            player.setVerimatrixHandler(vmxHandler);
        }
    }

    @Override
    public void setPlayreadyHandler(SPlayerPlayreadyHandler prHandler) {
        if (player != null) {
            player.setPlayreadyHandler(prHandler);
        }
    }

    @Override
    public void setSubtitlesContainer(FrameLayout parent) {
        if (player != null) {
            // The subtitle container is passed to the player, while the native backend ignores it.
            player.setSubtitlesContainer(parent);
        }
    }

    @Override
    public long getLivePosition() {
        if (player != null) {
            // Live position, isLive and live duration are forwarded. After release they describe a
            // non-live stream, with 0 for each value.
            return player.getLivePosition();
        }
        return 0;
    }

    @Override
    public boolean isLive() {
        if (player != null) {
            return player.isLive();
        }
        return false;
    }

    @Override
    public long getLiveDuration() {
        if (player != null) {
            return player.getLiveDuration();
        }
        return 0;
    }

}
