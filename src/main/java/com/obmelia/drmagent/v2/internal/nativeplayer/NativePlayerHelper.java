/*
 * Declares what a native playback session offers: setup through prepare, prepareDownloadAndPlay
 * and the proxy settings, starting and stopping playback and consumption, track and quality
 * selection, and the variant playlists the proxy serves. The DASH, HLS and MP4 session factories
 * declare this as their return type, but each always throws, so none of them yields an
 * implementation.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer;

import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.internal.hls.playlist.VariantPlaylist;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * A content's session in the agent's native player: its streams and quality levels, the local
 * proxy the player reads from, and the download that 'Download & Play' runs.
 */
public interface NativePlayerHelper {

    void prepare();

    void prepareDownloadAndPlay();

    void setUseProxy(boolean useProxy);

    void configureProxy(boolean isProtected, int playerType, int format, boolean live, boolean local, boolean downloadAndPlay);

    URL getPlaybackUrl();

    void stop();

    void release();

    void startConsumption();

    void stopConsumption();

    boolean isLive();

    void selectStream(int streamId);

    DRMContent.AudioTrack getAudioTrack();

    List<DRMContent.AudioTrack> getAudioTracks();

    void setAudioTrack(DRMContent.AudioTrack audioTrack, DRMContent.AudioQualityLevel audioQualityLevel);

    DRMContent.AudioQualityLevel getAudioQualityLevel();

    DRMContent.SubtitleTrack getSubtitleTrack();

    List<DRMContent.SubtitleTrack> getSubtitleTracks();

    void setSubtitleTrack(DRMContent.SubtitleTrack subtitleTrack);

    List<DRMContent.VideoQualityLevel> getVideoQualityLevels();

    List<DRMContent.VideoQualityLevel> getSelectedVideoQualityLevels();

    void setVideoQualityLevels(List<DRMContent.VideoQualityLevel> videoQualityLevels);

    void applyVideoQualityLevelSelector(String selectorName, String selectorValue);

    void onBitrateSwitch(int fromBitrate, int toBitrate);

    /**
     * This method and prepareVariant take a proxy mapping and may throw MalformedURLException, the
     * only checked exception in the contract.
     */
    void notifyPlaylistRequest(UrlMapper.MappedEntry entry) throws MalformedURLException;

    int getThroughput();

    /**
     * Looked up by the same variantKey text that storeVariantPlaylist takes.
     */
    VariantPlaylist getVariantPlaylist(String variantKey);

    void prepareVariant(UrlMapper.MappedEntry entry, VariantPlaylist variantPlaylist) throws MalformedURLException;

    void storeVariantPlaylist(String variantKey, VariantPlaylist variantPlaylist);
}
