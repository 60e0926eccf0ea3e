package com.cytavex.hss;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.v4.content.Loader;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import com.cytavex.hss.downloads.HSSDownloadStatus;
import com.cytavex.player.LgyPlayer;
import com.cytavex.player.LgyTrack;
import com.cytavex.splayer.LgySDRMPlayer;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The SDK's player: opens a finished download, a play token or a stream url on the backend that fits
 * it (the SDRM player for protected content, the platform player otherwise) and hands the calls and
 * listeners on to it. Settings made before opening are applied to each backend it creates.
 */
public class HSSPlayer {
    /** The Widevine DRM scheme. */
    public static final UUID widevineUuid = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    /** MediaPlayer error codes given to the error listener. */
    public static final int ERROR_DRM = 258;
    public static final int ERROR_ROOTED = 288;
    public static final int ERROR_OPEN = 1;

    /** Which backend plays the content. */
    public enum HSSPlayerType {
        SDRM_PLAYER,
        NATIVE_PLAYER
    }

    /** Told each time the player creates a backend, with the backend itself. */
    public interface OnPlayerCreatedListener {
        void OnPlayerCreated(Object player, HSSPlayerType type);
    }

    private final Context context;
    private PlayerWrapper wrapper;
    private HSSPlayerType type;

    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnInfoListener infoListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingListener;
    private MediaPlayer.OnVideoSizeChangedListener sizeListener;
    private LgyPlayer.OnSubtitleEventListener subtitleListener;
    private LgyPlayer.AdaptiveStreamingListener adaptiveListener;
    private OnPlayerCreatedListener createdListener;
    private FrameLayout subtitlesContainer;
    private Surface surface;
    private SurfaceHolder holder;
    private float volume = 1f;

    private final Map<String, String> params = new HashMap<String, String>();
    private List<Integer> drmPreferences;
    private int bonusDRMTime;
    private String marlinLicenseToken;
    private String widevineLicenseUrl;
    private String widevineCustomData;
    private String playreadyLicenseUrl;
    private String playreadyCustomData;
    private String vmxAddress;
    private String vmxCompany;
    private boolean vmxLogs;
    private int widevineLicenseRequestType = 1;

    public HSSPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    /* ----------------------------------------------------------------- opening */

    /**
     * Opens a finished download. A protected one needs valid rights; the device must not be rooted
     * unless the licence allows it. False, with the error listener told, when it cannot be opened.
     */
    public boolean openDownload(long downloadId) {
        HSSDownloadManager manager = HSSDownloadManager.getInstance();
        HSSDownload download = manager == null ? null : manager.getDownload(downloadId);
        if (download == null || download.getStatus() != HSSDownloadStatus.STATUS_FINISHED) {
            return fail(ERROR_OPEN, 0);
        }
        if (download.isProtected()) {
            HSSAgent agent = HSSAgent.getInstance();
            if (agent != null && HSSAgent.isRooted() && !agent.isRootAllowed()) {
                return fail(ERROR_ROOTED, 0);
            }
            if (download.getRights() == null || !download.getRights().isValid()) {
                return fail(ERROR_DRM, 0);
            }
        }
        String source = download.getFragmentationType() == HSSDownload.FRAGMENTATION_TYPE_NONE
                ? download.getDownloadFolder() + File.separator + "main"
                : download.getDownloadFolder();
        byte[] customData = download.getLicenseCustomData() == null ? null : download.getLicenseCustomData().getBytes();
        return open(download.isProtected(), String.valueOf(download.getId()), download.getKeyData(), source,
                download.getLicenseUrl(), customData);
    }

    /** Opens a stream; with a licence url or custom data it is played as protected content. */
    public boolean openStreamURL(String url, String licenseUrl, byte[] licenseCustomData, String subtitlesUrl) {
        if (subtitlesUrl != null) {
            params.put("subtitles_url", subtitlesUrl);
        }
        boolean protectedContent = licenseUrl != null || licenseCustomData != null;
        return open(protectedContent, url, null, url, licenseUrl, licenseCustomData);
    }

    /** Resolves a play token through the HSS service, then opens the stream it names. */
    public boolean openToken(String token) {
        PlayTokenLoader loader = new PlayTokenLoader(context, token, null);
        loader.registerListener(0, new Loader.OnLoadCompleteListener<PlayTokenResult>() {
            @Override
            public void onLoadComplete(Loader<PlayTokenResult> l, PlayTokenResult result) {
                if (result == null || result.error != null || result.url == null) {
                    fail(ERROR_OPEN, result != null && result.error != null ? result.error.extra : 0);
                } else {
                    openStreamURL(result.url, result.licenseUrl,
                            result.licenseCustomData == null ? null : result.licenseCustomData.getBytes(), null);
                }
            }
        });
        loader.startLoading();
        return true;
    }

    private boolean open(boolean protectedContent, String streamId, byte[] key, String source, String licenseUrl,
                         byte[] customData) {
        release();
        try {
            if (protectedContent) {
                wrapper = new SDRMPlayerWrapper(context, streamId, key);
                type = HSSPlayerType.SDRM_PLAYER;
            } else {
                wrapper = new NativePlayerWrapper();
                type = HSSPlayerType.NATIVE_PLAYER;
            }
        } catch (Throwable e) {
            // the backend's native library is not there
            HSSLog.e("HSSPlayer", "could not create player: " + e);
            wrapper = null;
            return fail(ERROR_OPEN, 0);
        }
        applySettings(customData, licenseUrl);
        if (createdListener != null) {
            createdListener.OnPlayerCreated(wrapper.getPlayer(), type);
        }
        if (wrapper.open(source, false) != 0) {
            return fail(ERROR_OPEN, 0);
        }
        return true;
    }

    private void applySettings(byte[] customData, String licenseUrl) {
        wrapper.setOnPreparedListener(preparedListener);
        wrapper.setOnCompletionListener(completionListener);
        wrapper.setOnErrorListener(errorListener);
        wrapper.setOnInfoListener(infoListener);
        wrapper.setOnBufferingUpdateListener(bufferingListener);
        wrapper.setOnVideoSizeChangedListener(sizeListener);
        wrapper.setOnSubtitleEventListener(subtitleListener);
        wrapper.setAdaptiveStreamingListener(adaptiveListener);
        wrapper.setSubtitlesContainer(subtitlesContainer);
        wrapper.setVolume(volume);
        if (holder != null) {
            wrapper.setDisplay(holder, 0, 0, 0);
        } else if (surface != null) {
            wrapper.setSurface(surface);
        }
        if (customData != null || licenseUrl != null) {
            wrapper.setCustomDataAndURLForLicenses(customData, licenseUrl);
        } else if (playreadyLicenseUrl != null || playreadyCustomData != null) {
            wrapper.setCustomDataAndURLForLicenses(playreadyCustomData == null ? null : playreadyCustomData.getBytes(),
                    playreadyLicenseUrl);
        }
        LgySDRMPlayer sdrm = sdrmPlayer();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (sdrm != null) {
                sdrm.setParam(param.getKey(), param.getValue());
            }
        }
        if (sdrm != null) {
            sdrm.setParam("widevine_license_request_type", String.valueOf(widevineLicenseRequestType));
            sdrm.setParam("bonus_drm_time", String.valueOf(bonusDRMTime));
            if (drmPreferences != null) {
                sdrm.setParam("drm_preferences", drmPreferences.toString());
            }
            if (marlinLicenseToken != null) {
                sdrm.setParam("marlin_license_token", marlinLicenseToken);
            }
            if (widevineLicenseUrl != null) {
                sdrm.setParam("widevine_license_url", widevineLicenseUrl);
            }
            if (widevineCustomData != null) {
                sdrm.setParam("widevine_custom_data", widevineCustomData);
            }
            if (vmxAddress != null) {
                sdrm.setParam("vmx_address", vmxAddress);
            }
            if (vmxCompany != null) {
                sdrm.setParam("vmx_company", vmxCompany);
            }
            sdrm.setParam("vmx_logs", vmxLogs ? "1" : "0");
        }
    }

    private LgySDRMPlayer sdrmPlayer() {
        Object player = wrapper == null ? null : wrapper.getPlayer();
        return player instanceof LgySDRMPlayer ? (LgySDRMPlayer) player : null;
    }

    private boolean fail(int what, int extra) {
        if (errorListener != null) {
            errorListener.onError(null, what, extra);
        }
        return false;
    }

    /* ----------------------------------------------------------------- control */

    public void start() {
        if (wrapper != null) {
            wrapper.start();
        }
    }

    public void stop() {
        if (wrapper != null) {
            wrapper.stop();
        }
    }

    public void pause() {
        if (wrapper != null) {
            wrapper.pause();
        }
    }

    public void release() {
        if (wrapper != null) {
            wrapper.release();
            wrapper = null;
        }
    }

    public long getPosition() {
        return wrapper == null ? 0 : wrapper.getPosition();
    }

    public long getDuration() {
        return wrapper == null ? 0 : wrapper.getDuration();
    }

    public boolean setPosition(long position) {
        return wrapper != null && wrapper.setPosition(position);
    }

    public LgyTrack[] getTracks() {
        LgyTrack[] tracks = wrapper == null ? null : wrapper.getTracks();
        return tracks == null ? new LgyTrack[0] : tracks;
    }

    public boolean selectTrack(LgyTrack.TrackType trackType, int index) {
        return wrapper != null && wrapper.selectTrack(trackType, index);
    }

    public int getSelectedTrackIndex(LgyTrack.TrackType trackType) {
        return wrapper == null ? -1 : wrapper.getSelectedTrackIndex(trackType);
    }

    /**
     * The security level of the PlayReady agent playing the content; the agent here reports none,
     * which the player view shows as a plain "PR".
     */
    public int getPlayreadyLevel() {
        return 0;
    }

    public int getVideoWidth() {
        return wrapper == null ? 0 : wrapper.getVideoWidth();
    }

    public int getVideoHeight() {
        return wrapper == null ? 0 : wrapper.getVideoHeight();
    }

    public double getSampleAspectRatio() {
        return wrapper == null ? 1 : wrapper.getSampleAspectRatio();
    }

    public String getAudioCodecName() {
        return wrapper == null ? null : wrapper.getAudioCodecName();
    }

    public String getVideoCodecName() {
        return wrapper == null ? null : wrapper.getVideoCodecName();
    }

    public long getLicenseEndDate() {
        return wrapper == null ? 0 : wrapper.getLicenseEndDate();
    }

    /** The DRM module of the content opened (LgySDRMPlayer.MODULE_*), 0 for none. */
    public int getLicenseModule() {
        if (type != HSSPlayerType.SDRM_PLAYER) {
            return 0;
        }
        return widevineLicenseUrl != null ? LgySDRMPlayer.MODULE_WIDEVINE : LgySDRMPlayer.MODULE_PLAYREADY;
    }

    public String getChipsetName() {
        return android.os.Build.HARDWARE;
    }

    /* ----------------------------------------------------------------- output and listeners */

    public void setSurface(Surface surface) {
        this.surface = surface;
        this.holder = null;
        if (wrapper != null) {
            wrapper.setSurface(surface);
        }
    }

    public void setDisplay(SurfaceHolder holder, int format, int width, int height) {
        this.holder = holder;
        this.surface = null;
        if (wrapper != null) {
            wrapper.setDisplay(holder, format, width, height);
        }
    }

    public void setSubtitlesContainer(FrameLayout container) {
        subtitlesContainer = container;
        if (wrapper != null) {
            wrapper.setSubtitlesContainer(container);
        }
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (wrapper != null) {
            wrapper.setVolume(volume);
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
        if (wrapper != null) {
            wrapper.setOnPreparedListener(listener);
        }
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
        if (wrapper != null) {
            wrapper.setOnCompletionListener(listener);
        }
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
        if (wrapper != null) {
            wrapper.setOnErrorListener(listener);
        }
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        infoListener = listener;
        if (wrapper != null) {
            wrapper.setOnInfoListener(listener);
        }
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        bufferingListener = listener;
        if (wrapper != null) {
            wrapper.setOnBufferingUpdateListener(listener);
        }
    }

    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        sizeListener = listener;
        if (wrapper != null) {
            wrapper.setOnVideoSizeChangedListener(listener);
        }
    }

    public void setOnSubtitleEventListener(LgyPlayer.OnSubtitleEventListener listener) {
        subtitleListener = listener;
        if (wrapper != null) {
            wrapper.setOnSubtitleEventListener(listener);
        }
    }

    public void setAdaptiveStreamingListener(LgyPlayer.AdaptiveStreamingListener listener) {
        adaptiveListener = listener;
        if (wrapper != null) {
            wrapper.setAdaptiveStreamingListener(listener);
        }
    }

    public void setOnPlayerCreatedListener(OnPlayerCreatedListener listener) {
        createdListener = listener;
    }

    /* ----------------------------------------------------------------- settings for the next open */

    public void setParam(String key, String value) {
        params.put(key, value);
        LgySDRMPlayer sdrm = sdrmPlayer();
        if (sdrm != null) {
            sdrm.setParam(key, value);
        }
    }

    public void setDRMPreferences(List<Integer> preferences) {
        drmPreferences = preferences;
    }

    public void setBonusDRMTime(int seconds) {
        bonusDRMTime = seconds;
    }

    public void setMarlinLicenseToken(String token) {
        marlinLicenseToken = token;
    }

    public void setWidevineLicenseUrl(String url) {
        widevineLicenseUrl = url;
    }

    public void setWidevineCustomData(String customData) {
        widevineCustomData = customData;
    }

    public void setPlayreadyLicenseUrlAndCustomData(String url, String customData) {
        playreadyLicenseUrl = url;
        playreadyCustomData = customData;
    }

    public void setVMXAdressAndCompany(String address, String company) {
        vmxAddress = address;
        vmxCompany = company;
    }

    public void enableVMXLogs(boolean enabled) {
        vmxLogs = enabled;
    }

    /** 1 for a streaming licence, 2 for an offline one. */
    public void setWidevineLicenseRequestType(int requestType) {
        widevineLicenseRequestType = requestType;
    }
}
