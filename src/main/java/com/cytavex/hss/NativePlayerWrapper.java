/*
 * Adapts Android's MediaPlayer to the PlayerWrapper contract, so callers can drive the platform
 * player through the same calls as the other backend. One MediaPlayer is created in the
 * constructor and held until release(), which frees it and nulls the field. From then on each
 * guarded method skips the call and returns its fallback (-1, 0, false, or nothing). Calls follow
 * MediaPlayer's order: register listeners and a display, call open() to set the source and
 * prepare, then start(), with pause(), stop() and setPosition() in between. Features this backend
 * lacks, such as track selection, DRM handlers, subtitles, audio delay and live DVR, are empty
 * methods or give fixed answers.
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

class NativePlayerWrapper extends PlayerWrapper {

    /**
     * Null only after release(). Every guarded method tests it, so calls made after release never
     * touch a freed player.
     */
    private MediaPlayer player = null;

    public NativePlayerWrapper() {
        // Created eagerly, so listeners and a display can be registered before open() is called.
        this.player = new MediaPlayer();
    }

    @Override
    public int pause() {
        // 0 only means the call was handed to MediaPlayer; -1 means the player has been released.
        if (player != null) {
            player.pause();
            return 0;
        }
        return -1;
    }

    @Override
    public long getPosition() {
        if (player != null) {
            // MediaPlayer reports milliseconds as an int, which is widened to long here. -1 marks
            // a released player.
            return player.getCurrentPosition();
        }
        return -1;
    }

    @Override
    public void setVolume(float gain) {
        if (player != null) {
            // The single gain is applied to both the left and the right channel, so 0.5f halves
            // both.
            player.setVolume(gain, gain);
        }
    }

    @Override
    public boolean setPosition(long timeUs) {
        if (player != null) {
            // The long is narrowed to int before seekTo, so only values within int range reach
            // MediaPlayer unchanged. true means the seek was requested.
            player.seekTo((int)timeUs);
            return true;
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
    public boolean setLivePosition(long position) {
        // This backend has no live seeking, so it reports failure here. getLiveDVRWindow likewise
        // reports an empty window of 0.
        return false;
    }

    @Override
    public long getLiveDVRWindow() {
        return 0;
    }

    @Override
    public void release() {
        if (player != null) {
            player.release();
            // Nulling the field makes a second release() a no-op and sends every later guarded
            // call to its fallback.
            player = null;
        }
    }

    @Override
    public long getDuration() {
        if (player != null) {
            return player.getDuration();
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
        return "";
    }

    @Override
    public String getVideoCodecName() {
        return "";
    }

    @Override
    public String getRedirectedUrl() {
        return "";
    }

    @Override
    public double getPictureAspectRatio() {
        // These are fixed values, not read from the stream: 16/9 is about 1.778, and 1.0 means
        // square samples.
        return 16d/9d;
    }

    @Override
    public double getSampleAspectRatio() {
        return 1.0d;
    }

    @Override
    public void setDisplay(SurfaceHolder sh, int format, int width, int height) {
        if (player != null) {
            // Only the holder is used; format, width and height are ignored.
            player.setDisplay(sh);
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

    /**
     * Extra-info, subtitle, DRM credential and IO callback registrations are accepted and dropped,
     * so this wrapper never calls those listeners.
     */
    @Override
    public void setExtraInfoListener(final LgyPlayer.ExtraInfoListener extra_info_l) {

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
    }

    @Override
    public void setCustomDRMCredentialsHandler(LgyDRMHandler customDRMCredentialsHandler) {

    }


    @Override
    public void setIOCallback(int callback) {

    }

    @Override
    public LgyTrack[] getTracks() {
        // Returns null rather than an empty array, so callers must null-check the track list.
        // selectTrack and getSelectedTrackIndex answer false and -1 to match.
        return null;
    }

    @Override
    public boolean selectTrack(final LgyTrack.TrackType type, final int index) {
        return false;
    }

    @Override
    public int getSelectedTrackIndex(LgyTrack.TrackType type) {
        return -1;
    }

    @Override
    public void setAudioDelay(int delayMillis) {

    }

    @Override
    public int getAudioDelay() {
        return 0;
    }

    @Override
    public void setAutoAdjustBluetoothDelay(boolean autoAdjust, int valueMillis) {
    }

    @Override
    public int open(String streamUrl, boolean autoplay) {
        if (player != null) {
            HSSLog.d("NativePlayerWrapper", "opening " + streamUrl + " with native player");
            try {
                // MediaPlayer accepts a data source only in its idle state, so calling open() a
                // second time without reset() fails here. The exception is printed and -1 is
                // returned.
                player.setDataSource(streamUrl);
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
            // With autoplay, prepare() blocks the calling thread. Its failure is printed, and
            // -1 is returned. Without autoplay, readiness is signalled later through the
            // OnPreparedListener.
            if(autoplay) {
                try {
                    player.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1;
                }
                return 0;
            } else {
                HSSLog.d("NativePlayerWrapper", "prepare native player async");
                player.prepareAsync();
                return 0;
            }
        }
        return -1;
    }

    @Override
    public int addSource(String streamUrl) {
        // Throws instead of returning -1, so callers must know which backend they hold before
        // adding a second source.
        throw new UnsupportedOperationException("Cannot add extra source with Android native player");
    }

    @Override
    public int stop() {
        if (player != null) {
            player.stop();
            return 0;
        }
        return -1;
    }

    @Override
    public void setCustomDataAndURLForLicenses(byte[] customData, String url) {

    }

    @Override
    public void setAdaptiveStreamingListener(LgyPlayer.AdaptiveStreamingListener adaptativeStreamingListener) {

    }

    @Override
    public int start() {
        if (player != null) {
            player.start();
            return 0;
        }
        return -1;
    }

    @Override
    public Object getPlayer() {
        // Exposes the raw MediaPlayer for callers that need its own API. It is null after
        // release().
        return player;
    }

    @Override
    public void reset() {
        if (player != null) {
            // Returns MediaPlayer to its idle state so that open() can set a new source. The
            // instance is kept, unlike with release().
            player.reset();
        }
    }

    @Override
    public long getLicenseEndDate() {
        // Unprotected playback has no license, so the end date is 0 and the message is null.
        return 0;
    }

    @Override
    public String getLicenseMessage() {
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

    }

    @Override
    public void setVerimatrixHandler(SPlayerVerimatrixHandler vmxHandler) {

    }

    @Override
    public void setPlayreadyHandler(SPlayerPlayreadyHandler prHandler) {

    }

    @Override
    public void setSubtitlesContainer(FrameLayout parent) {

    }

    @Override
    public long getLivePosition() {
        return 0;
    }

    @Override
    public boolean isLive() {
        return false;
    }

    @Override
    public long getLiveDuration() {
        return 0;
    }

}
