package com.obmelia.drmagent.v2;

import com.obmelia.drmagent.v2.internal.CacheHelper;

import java.net.URI;
import java.util.List;

/**
 * Stores information about an item in the DRMCache.
 * 
 */
public class DRMCacheInfo {

    private URI mURI;
    private DRMCacheState mDRMCacheState;
    private long mDurationCached;
    private long mDuration;
    private long mLastRead;
    private long mLastWrite;
    /**
     * This value is a boxed Long so that null can mean "not calculated yet". That lets
     * getCachedDataSize(true) tell a missing value apart from a real size of zero.
     */
    private Long mCachedDataSize;
    /**
     * The cache name is the only final field. It is the key used to recalculate the cached data
     * size.
     */
    private final String mCacheName;
    private List<DRMContent.AudioTrack> mCachedAudioTracks;
    private List<DRMContent.SubtitleTrack> mCachedSubtitleTracks;
    private DRMContent.VideoQualityLevel mCachedVideoQualityLevel;

    /**
     * The lists passed in are stored as given rather than copied, and mCachedDataSize starts as
     * null.
     */
    public DRMCacheInfo(URI uri, String cacheName, DRMCacheState drmCacheState, DRMContent.VideoQualityLevel videoQualityLevel, List<DRMContent.AudioTrack> audioTracks, List<DRMContent.SubtitleTrack> subtitleTracks, long duration, long durationCached, long lastRead, long lastWrite) {
        mCacheName = cacheName;
        mDRMCacheState = drmCacheState;
        mDurationCached = durationCached;
        mLastRead = lastRead;
        mLastWrite = lastWrite;
        mURI = uri;
        mCachedVideoQualityLevel = videoQualityLevel;
        mCachedAudioTracks = audioTracks;
        mCachedSubtitleTracks = subtitleTracks;
        mDuration = duration;
    }

    /**
     * Returns the DRM Cache State for this item.
     *
     * @return Returns the DRM Cache State for this item.
     */
    public DRMCacheState getDRMCacheState() {
        return mDRMCacheState;
    }

    /**
     * Returns the size of the cached data in bytes.<br/>
     * This calls {@link #getCachedDataSize(boolean)} with cached=false
     */
    public long getCachedDataSize() {
        // Passing false always recalculates the size from the cache, so each call costs a full
        // size calculation.
        return getCachedDataSize(false);
    }

    /**
     * Returns the size of the cached data in bytes.
     *
     * @param cached If true, returns the previously calculated value if there is one. Otherwise the cache size
     *               is (re-)calculated and stored in this object.
     * @return The size of the cached data in bytes.
     */
    public long getCachedDataSize(boolean cached) {
        // Even with cached set to true, the size is calculated the first time, because nothing is
        // stored until then.
        if (cached && (mCachedDataSize != null)) {
            return mCachedDataSize;
        }

        // The result is stored, so this object's equals and hashCode can change after this call.
        mCachedDataSize = CacheHelper.calculateCachedDataSize(mCacheName);
        return mCachedDataSize;
    }

    /**
     * Returns the duration of the content that was cached.
     *
     * @return The duration of the content cached.
     */
    public long getDurationCached() {
        return mDurationCached;
    }

    /**
     * Returns the timestamp when this item was last read from the cache.
     *
     * @return The timestamp when this item was last read from the cache.
     */
    public long getLastRead() {
        return mLastRead;
    }

    /**
     * Returns the timestamp when this item was last cached.
     *
     * @return The timestamp when this item was last cached.
     */
    public long getLastWrite() {
        return mLastWrite;
    }

    /**
     * Returns the URI of the cached item.
     *
     * @return The URI of the cached item.
     */
    public URI getURI() {
        return mURI;
    }

    /**
     * @return The cached bit rate.
     */
    public int getCachedBitRate() {
        // This throws NullPointerException if no video quality level was given to the constructor.
        return mCachedVideoQualityLevel.mBitRate;
    }

    /**
     * @return The name of the the first cached audio track.
     */
    public String getCachedAudioTrackName() {
        // This throws if the audio track list is null or empty.
        return mCachedAudioTracks.get(0).mName;
    }

    /**
     * @return Returns the cached video quality level.
     */
    public DRMContent.VideoQualityLevel getCachedVideoQualityLevel() {
        return mCachedVideoQualityLevel;
    }

    /**
     * @return Returns the list of cached audio tracks.
     */
    public List<DRMContent.AudioTrack> getCachedAudioTracks() {
        return mCachedAudioTracks;
    }

    /**
     * @return Returns the duration of the content.
     */
    public long getDuration() {
        return mDuration;
    }

    /**
     * @return Returns the list of cached subtitle tracks.
     */
    public List<DRMContent.SubtitleTrack> getCachedSubtitleTracks() {
        return mCachedSubtitleTracks;
    }

    /**
     * Returns true if the current object is the same as that one. This test each attribute individually.
     *
     * @param o The reference to test.
     * @return Returns true if both objects are the same, otherwise false.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if ((o instanceof DRMCacheInfo) == false)
            return false;

        DRMCacheInfo that = (DRMCacheInfo) o;

        // The lazily calculated size takes part in equality, so two descriptions of the same
        // cached item can compare unequal if only one of them has had its size calculated.
        if (mCachedDataSize != null ? !mCachedDataSize.equals(that.mCachedDataSize) : that.mCachedDataSize != null)
            return false;
        if (mDuration != that.mDuration)
            return false;
        if (mDurationCached != that.mDurationCached)
            return false;
        if (mLastRead != that.mLastRead)
            return false;
        if (mLastWrite != that.mLastWrite)
            return false;
        if (mCachedAudioTracks != null ? !mCachedAudioTracks.equals(that.mCachedAudioTracks) : that.mCachedAudioTracks != null)
            return false;
        if (mCachedSubtitleTracks != null ? !mCachedSubtitleTracks.equals(that.mCachedSubtitleTracks) : that.mCachedSubtitleTracks != null)
            return false;
        if (mCachedVideoQualityLevel != null ? !mCachedVideoQualityLevel.equals(that.mCachedVideoQualityLevel) : that.mCachedVideoQualityLevel != null)
            return false;
        if (mDRMCacheState != that.mDRMCacheState)
            return false;
        if (mURI != null ? !mURI.equals(that.mURI) : that.mURI != null)
            return false;

        return true;
    }

    /**
     * @return Returns a hash code value for the current DRMCacheInfo object.
     */
    @Override
    public int hashCode() {
        int result;
        result = mURI != null ? mURI.hashCode() : 0;
        result = 31 * result + (mDRMCacheState != null ? mDRMCacheState.hashCode() : 0);
        result = 31 * result + (int) (mDurationCached ^ (mDurationCached >>> 32));
        result = 31 * result + (int) (mDuration ^ (mDuration >>> 32));
        // A long is folded into an int by XOR-ing its high and low halves, the same way
        // Long.hashCode does it. For example, 1L<<32 folds to 1.
        result = 31 * result + (mCachedDataSize != null ? (int) (mCachedDataSize ^ (mCachedDataSize >>> 32)) : 0);
        result = 31 * result + (int) (mLastWrite ^ (mLastWrite >>> 32));
        result = 31 * result + (int) (mLastRead ^ (mLastRead >>> 32));
        // mCacheName is left out of both equals and hashCode, so two items that differ only in
        // cache name compare equal.
        result = 31 * result + (mCachedVideoQualityLevel != null ? mCachedVideoQualityLevel.hashCode() : 0);
        result = 31 * result + (mCachedAudioTracks != null ? mCachedAudioTracks.hashCode() : 0);
        result = 31 * result + (mCachedSubtitleTracks != null ? mCachedSubtitleTracks.hashCode() : 0);
        return result;
    }

    /**
     * @return Returns a string that represents the DRMCacheInfo object.
     */
    @Override
    public String toString() {
        return "DRMCacheInfo{" +
                "mURI=" + mURI +
                ", mDRMCacheState=" + mDRMCacheState +
                ", mDurationCached=" + mDurationCached +
                ", mDuration=" + mDuration +
                ", mCachedDataSize=" + mCachedDataSize +
                ", mLastWrite=" + mLastWrite +
                ", mLastRead=" + mLastRead +
                ", mCachedVideoQualityLevel=" + mCachedVideoQualityLevel +
                ", mCachedAudioTracks=" + mCachedAudioTracks +
                ", mCachedSubtitleTracks=" + mCachedSubtitleTracks +
                '}';
    }
}
