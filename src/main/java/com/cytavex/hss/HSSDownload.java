package com.cytavex.hss;

import com.cytavex.hss.downloads.HSSDownloadError;
import com.cytavex.hss.downloads.HSSDownloadState;
import com.cytavex.hss.downloads.HSSDownloadStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class represents the information about a Download concerning a protected video
 */
public class HSSDownload implements Serializable {
    /**
     * Changing this value makes previously saved downloads fail to deserialize.
     */
    private static final long serialVersionUID = 9116411756489592082L;

    /**
     * Protection type codes, stored in mProtectionType and mProtectionTypes and compared by value
     * in supportsProtection and protectionIndex.
     */
    public static final int PROTECTION_NONE = 1;
    public static final int PROTECTION_PR = 2;
    public static final int PROTECTION_AES = 3;
    public static final int PROTECTION_MARLIN = 4;
    public static final int PROTECTION_WIDEVINE = 5;

    /** Download will be launched on high quality, if possible */
    public static final int HSSDOWNLOAD_QUALITY_HIGH = 3;
    /** Download will be launched on medium quality, if possible */
    public static final int HSSDOWNLOAD_QUALITY_MEDIUM = 2;
    /** Download will be launched on low quality, if possible */
    public static final int HSSDOWNLOAD_QUALITY_LOW = 1;
    /** Download will be launched with the default quality from the manifest */
    public static final int HSSDOWNLOAD_QUALITY_DEFAULT = 0;

    /** play request succeeded */
    public static final int PLAY_CODE_SUCCESS = 0;
    /**
     * Non-zero play request result codes; zero means success.
     */
    public static final int PLAY_CODE_ERROR_UNKNOWN_DEVICE = 8;
    public static final int PLAY_CODE_ERROR_LIVE_DEVICE_NOT_ALLOWED = 101;
    public static final int PLAY_CODE_ERROR_LIVE_COUNTRY_NOT_ALLOWED = 102;
    public static final int PLAY_CODE_ERROR_LIVE_PARENTAL_NOT_ALLOWED = 103;
    public static final int PLAY_CODE_ERROR_REDLINE_DEVICE_NEED_RIGHT_ACCESS_SERVICE = 110;
    public static final int PLAY_CODE_ERROR_REDLINE_DEVICE_NEED_RIGHT_LIVE_STREAM = 111;

    /** the current item is the downloadable slice */
    static final long HSSDOWNLOAD_CURRENT_SLICE = 2;
    /** The current item is the main item of the download */
    static final long HSSDOWNLOAD_CURRENT_MAIN = 4;
    /** The current item is the protection check */
    static final long HSSDOWNLOAD_CURRENT_PROTECTION_CHECK = 8;
    /** The current item is the manifest (HLS) or list of fragments (DASH) */
    static final long HSSDOWNLOAD_CURRENT_FRAGMENT_LIST = 16;
    /** The current item is a fragent/segment of the file */
    static final long HSSDOWNLOAD_CURRENT_FRAGMENTS = 32;
    /** The current item is the extra-file for the download */
    static final long HSSDOWNLOAD_CURRENT_EXTRA_FILE = 64;

    /** The current item is one of the protections */
    static final long HSSDOWNLOAD_CURRENT_PROTECTION = 64;
    /** The current item is the initialization segment/fragment for the file */
    static final long HSSDOWNLOAD_CURRENT_INIT = 1;

    /** Bit offset of the fail counter for the slice file */
    static final long FAILED_SLICE = 0;
    /** Bit offset of the fail counter for the main file */
    static final long FAILED_MAIN = 4;
    /** Failed to download slice file */
    static final long HSSDOWNLOAD_FAILED_SLICE = 1;
    /**
     * Failure flag value, unlike the neighbouring FAILED_* constants, which are bit offsets for
     * failCounts.
     */
    static final long HSSDOWNLOAD_FAILED_MAIN = 2;
    /** Bit offset of the fail counter for the license */
    static final long FAILED_LICENSE = 8;
    /** Bit offset of the fail counter for the play request */
    static final long FAILED_PLAY = 12;
    /** Bit offset of the fail counter for the fragment list */
    static final long FAILED_FRAG_LIST = 16;
    /** Bit offset of the fail counter for segments */
    static final long FAILED_SEGMENT = 20;
    /** Bit offset of the fail counter for the extra file */
    static final long FAILED_EXTRA_FILE = 24;

    /**
     * Bits of mPropertyFlags, each a distinct power of two so several can be set at once; they are
     * serialized, so their values must stay stable across saved downloads.
     */
    static final long HSSDOWNLOAD_FLAG_INIT_DONE = 1;
    static final long HSSDOWNLOAD_FLAG_SLICED = 2;
    static final long HSSDOWNLOAD_FLAG_SLICE_DONE = 4;
    static final long HSSDOWNLOAD_FLAG_SLICE_URL_CONSUMMED = 8;
    static final long HSSDOWNLOAD_FLAG_MAIN_REQUIRED = 16;
    static final long HSSDOWNLOAD_FLAG_MAIN_URL_CONSUMMED = 32;
    static final long HSSDOWNLOAD_FLAG_MAIN_DONE = 64;
    static final long HSSDOWNLOAD_FLAG_FRAGMENTED = 128;
    static final long HSSDOWNLOAD_FLAG_FRAGMENT_LIST_RETRIEVED = 256;
    static final long HSSDOWNLOAD_FLAG_FRAGMENTS_DOWNLOADED = 512;
    static final long HSSDOWNLOAD_FLAG_PROTECTION_CHECKED = 1024;
    static final long HSSDOWNLOAD_FLAG_PROTECTED = 2048;
    static final long HSSDOWNLOAD_FLAG_LICENSE_URL_CONSUMMED = 4096;
    static final long HSSDOWNLOAD_FLAG_PROTECTION_DONE = 8192;
    static final long HSSDOWNLOAD_FLAG_EXTRA_FILE_DONE = 16384;

    /** Download is not fragmented */
    public static final int FRAGMENTATION_TYPE_NONE = 0;
    /** HLS fragmented download */
    public static final int FRAGMENTATION_TYPE_HLS = 1;
    /** SSM fragmented download */
    public static final int FRAGMENTATION_TYPE_SSM = 2;
    /** Manually fragmented download */
    public static final int FRAGMENTATION_TYPE_MANUAL = 3;
    /** DASH downloads */
    public static final int FRAGMENTATION_TYPE_DASH = 4;

    /** Folder where the file is going to be downloaded */
    private String mDownloadFolder = null;
    /** Unique id of this download */
    private long mId = -1;
    /** Current status of the download */
    private HSSDownloadStatus mStatus = HSSDownloadStatus.STATUS_PREPARING;
    /** HSS Error code for the download */
    private HSSDownloadError mDownloadError = null;
    /** HSS state of the download for GUI purposes (DOWNLOADING, PAUSED, WAITING, etc) */
    private HSSDownloadState mState = HSSDownloadState.WAITING;
    /** url for the file */
    private String mMainUrl = null;
    /** url for the slice file that can be included in the download */
    private String mSliceUrl = null;
    /** license url for the file */
    private String mLicenseUrl = null;
    /** custom data for the license url request */
    private String mLicenseCustomData = null;
    /** custom data for the widevine license request */
    private String mWidevineCustomData = null;
    /** token used in HSS play request of the file */
    private String mToken = null;
    /** Token mode used in HSS play request of the file */
    private String mTokenMode = null;
    /** HSS CID param for the file */
    private String mCID = null;
    /** HSS FID param for the file */
    private String mFID = null;
    /** flags of the download that are not unset when removed from current downloads */
    private long mPropertyFlags = 0;
    /** flags of the current state of the download */
    private transient long currentFlags = 0;
    /** number of times a fail happened for each step of the download (4 bits per step) */
    private transient long failCounts = 0;
    /** current step of the download */
    transient int mCurrentKey = 0;
    /** estimated time remaining for the download to complete */
    transient long mRemainingTime = -1000;
    /** size of the file - maybe approximated by playlists info */
    private long mSize = 0;
    /** downloaded data for the file */
    private long mDownloaded = 0;
    /** current protection of the file - if PROTECTION_NONE, check protectionTypes */
    private int mProtectionType = PROTECTION_NONE;
    /** download rights info */
    private HSSDownloadRights mRights = null;
    /** extra content 1 added by the developer for the download */
    private String mExtra1 = null;
    /** extra content 2 added by the developer for the download */
    private String mExtra2 = null;
    /** extra content 3 added by the developer for the download */
    private String mExtra3 = null;
    /**
     * Persisted with the download, so the object must be serializable all the way down or saving
     * fails.
     */
    private Serializable mSerializableExtra = null;
    /** network state the download is conditioned by */
    private int mNetworkConstraints = 0;
    /** date (in millis) the download was added to the manager */
    private long mAddedDate = System.currentTimeMillis();
    /** date (in millis) the ETA was last updated */
    transient long mLastETAUpdate = System.currentTimeMillis();
    /** fragmentation type of the download */
    private int mFragmentationType = FRAGMENTATION_TYPE_NONE;
    /** current percentage done for the download - maybe approximated by playlists or fragments */
    private double mPercentComplete = 0;
    /** DRM headers collected for the current file */
    private transient List<byte[]> drmHeaders = null;
    /** HLS/DASH playlist info for the current file */
    private transient List<HSSDownloadPlaylist> playlists = null;
    /** maximum video bitrate allowed for the download */
    private long mMaxVideoBitrate = Long.MAX_VALUE;
    /** Video level to be launched for a DASH/HLS download instead of the default */
    private int mForcedVideoLevel = 0;
    /** Currently downloading segment index from current playlist */
    private transient int curSegment = -1;
    /** Currently downloading playlist index */
    private transient int curPlaylist = -1;
    /** max segments per playlist found in the fragment list */
    private transient int maxSegmentsPerPlaylist = 1;

    /** current protection index used to download */
    transient int curProtectionIndex = 0;
    /** total number of segments that will be used in the download */
    private int mTotalSegments = 0;
    /** number of segments downloaded */
    private int mDownloadedSegments = 0;
    /** flag to know if the current launch step is active */
    transient boolean launchingStep = false;
    /** flag to know if pending segments are currently being launched */
    transient boolean launchingPendingSegment = false;
    /** timestamp of the last progress update broadcasted */
    transient long lastProgressUpdate = 0;
    /** key data for the currently downloading segment */
    private byte[] keyData = null;
    /** whether the license is to be retrieved later */
    private boolean mRetrieveLicenseLater = false;
    /** license Url for playready */
    private String mPlayreadyLicenseUrl = null;
    /** custom data for PR request */
    private String mPlayreadyCustomData = null;
    /** license Url for Widevine */
    private String mWidevineLicenseUrl = null;
    /** marlin token to be used for download */
    private String mMarlinToken = null;
    /** priority of the download in the HSS DownloadManager Queue */
    private int mPriority = 0;
    /** User Agent to use as a HTTP header for the download calls */
    private String mUserAgent = null;
    /** custom HTTP headers to use for the download calls */
    private HashMap<String, String> mCustomHeaders = null;
    /** Quality preset that was used by the user for the current download */
    private int mQualityPreset = HSSDOWNLOAD_QUALITY_DEFAULT;
    /** HD bitrate limit to be used in HSS download */
    private long mHDBitrateLimit = 0;
    /** HD pixels number limit to be used in HSS download */
    private long mHDPixelsLimit = 0;
    /** whether HD download is allowed on rooted devices */
    private boolean mHDRootAllowed = false;
    /** stores the last DRM error calculated on DRM check error */
    transient int previousDrmError = 18;

    /** stores true if the total size was computed from playlist data */
    private boolean mSizeFromPlaylist = false;


    /** stores list of protection types of the download */
    private ArrayList<Integer> mProtectionTypes = new ArrayList<>();

    /** DEPRECATED - kept for compatibility */
    @Deprecated
    private String mMainPath = null;
    /** DEPRECATED: external id for the download */
    @Deprecated
    private String mExternalId = "";
    /** DEPRECATED: external object id for the download */
    @Deprecated
    private String mExternalObjectId = "";
    /** URL of the extra file to download */
    private String mExtraFileUrl = "";
    /** current number of downloaded tracks */
    int mDownloadedTracks = 0;
    /** maximum segment duration of the download */
    double mSegmentMaxDuration = 0;

    /** callback notified when the protection step completes */
    transient BooleanRunnable licenseCompletionHandler = null;

    /**
     * Folder the download's files are written to; null until set.
     */
    String getDownloadFolder()
    {
        return mDownloadFolder;
    }

    void setDownloadFolder(String path)
    {
        mDownloadFolder = path;
    }


    public long getId() { return mId; }
    void setId(long id) { mId = id; }
    public String getExternalId() { return mExternalId; }
    /**
     * Builds a file name from the external ids, with ':' replaced by '_'; for ids "a:b" and "c"
     * this gives "a_b_c".
     */
    String getBigFileName() {
        return (mExternalId+"_"+mExternalObjectId).replace(':','_');
    }

    /**
     * Tests whether any bit in state is set in the transient currentFlags, which resets to 0 after
     * deserialization.
     */
    boolean hasCurrent(long state) { return (currentFlags & state) != 0; }
    void setCurrent(long state) { currentFlags = currentFlags | state; }
    void clearCurrent(long state) { currentFlags = (currentFlags & ~state); }
    /**
     * Also clears both launching flags, so no launch step looks active after a reset.
     */
    void clearCurrents() { currentFlags = 0; launchingStep = launchingPendingSegment = false; }
    boolean hasProperty(long state) { return (mPropertyFlags & state) != 0; }
    /**
     * Property flags persist, so each change is saved at once through the download manager.
     */
    void setProperty(long state) { mPropertyFlags = mPropertyFlags | state; HSSDownloadManager.getInstance().saveDownloads(); }
    void clearProperty(long state) { mPropertyFlags = mPropertyFlags & ~state; HSSDownloadManager.getInstance().saveDownloads(); }
    /**
     * Each step owns a 4-bit counter at bit offset step, so the result ranges from 0 to 15; with
     * failCounts 0x30 and step 4, the result is 3.
     */
    int failedCount(long step) { return (int) ((failCounts >> ((int)step)) & 0xF); }
    /**
     * 0xF is an int, so the shift is done in 32 bits; offsets up to 24 still fit.
     */
    void clearFail(long step) { failCounts = failCounts & ~(0xF << ((int)step)); }
    void clearFails() { failCounts = 0; }
    /**
     * Increments the 4-bit counter for step; a 16th failure wraps the count to 0 because only 4
     * bits are kept.
     */
    void addFail(long step)
    {
        int count = failedCount(step) + 1;
        clearFail(step);
        // count is an int shifted in 32 bits before being widened to long.
        failCounts = failCounts | (count << (int)step);
    }
    void setFragmentationType(int type)
    {
        mFragmentationType = type;
        // Only non-NONE types set the persisted FRAGMENTED flag; setting NONE later leaves the
        // flag unchanged.
        if(type != FRAGMENTATION_TYPE_NONE)
        {
            setProperty(HSSDOWNLOAD_FLAG_FRAGMENTED);
        }
    }
    public int getFragmentationType() { return mFragmentationType; }
    public String getExternalObjectId() { return mExternalObjectId; }
    void setExternalId(String externalId) { mExternalId = externalId; }
    void setExternalObjectId(String externalObjectId) { mExternalObjectId = externalObjectId; }
    public HSSDownloadStatus getStatus() { return mStatus; }
    public HSSDownloadState getState() { return mState; }
    public HSSDownloadError getError()
    {
        return mDownloadError;
    }
    void setStatus(HSSDownloadStatus status) { mStatus = status; }
    void setState(HSSDownloadState state) { mState = state; }
    void setError(HSSDownloadError error)
    {
        mDownloadError = error;
    }
    public long getBytesDownloaded() { return mDownloaded; }
    void setDownloaded(long downloaded) {
        mDownloaded = downloaded;
    }
    List<byte[]> getDRMHeaders() {
        return drmHeaders;
    }
    /**
     * Creates the list on first use and skips duplicates. contains compares arrays by reference,
     * so two arrays with the same bytes are both added.
     */
    void addDRMHeader(byte[] header)
    {
        if(drmHeaders == null)
        {
            drmHeaders = new ArrayList<byte[]>();
        }
        if(!drmHeaders.contains(header))
        {
            drmHeaders.add(header);
        }
    }
    void setDRMHeaders(List<byte[]> dh) {
        drmHeaders = dh;
    }

    List<HSSDownloadPlaylist> getPlaylists() { return playlists; }
    void setPlaylists(List<HSSDownloadPlaylist> pl) { playlists = pl; }
    /**
     * Skips playlists equal to one already present; HSSDownloadPlaylist equality is a
     * case-insensitive URL comparison.
     */
    public void addPlaylist(HSSDownloadPlaylist playlist)
    {
        if(playlists == null)
        {
            playlists = new ArrayList<>();
        }
        if(!playlists.contains(playlist))
        {
            playlists.add(playlist);
        }
    }

    @Deprecated
    String getMainPath() { return mMainPath; }
    @Deprecated
    synchronized void setMainPath(String path) { mMainPath = path; }
    String getMainUrl() { return mMainUrl; }
    /**
     * Unlike setStreamUrl, this does not save the downloads.
     */
    void setMainUrl(String mainUrl)
    {
        HSSLog.d("HSSDownload", "download " + mId + " has a new stream url: " + mainUrl);
        mMainUrl = mainUrl;
    }
    /**
     * Changes the stream url of the download.
     * @param url new URL for the download
     */
    public void setStreamUrl(String url)
    {
        // Saves the downloads after the change, so the new URL survives a restart.
        mMainUrl = url;
        HSSLog.d("HSSDownload", "download " + mId + " has a new stream url: " + mMainUrl);
        HSSDownloadManager.getInstance().saveDownloads();
    }

    public String getStreamUrl() { return mMainUrl; }
    public boolean isHDRootAllowed() {
        return mHDRootAllowed;
    }
    public void setHDRootAllowed(boolean mHDRootAllowed) {
        this.mHDRootAllowed = mHDRootAllowed;
    }
    public void setHDBitrateLimit(long mHDBitrateLimit)
    {
        this.mHDBitrateLimit = mHDBitrateLimit;
    }
    public long getHDBitrateLimit()
    {
        return mHDBitrateLimit;
    }
    public void setHDPixelsLimit(long mHDPixelsLimit)
    {
        this.mHDPixelsLimit = mHDPixelsLimit;
    }
    public long getHDPixelsLimit()
    {
        return mHDPixelsLimit;
    }
    public int getQualityPreset() {
        return mQualityPreset;
    }
    public void setQualityPreset(int mQualityPreset) {
        this.mQualityPreset = mQualityPreset;
    }
    public void setUserAgent(String ua){
        mUserAgent = ua;
        HSSDownloadManager.getInstance().saveDownloads();
    }
    public String getUserAgent() { return mUserAgent; }
    public void setCustomHTTPHeaders(HashMap<String, String> customHeaders) {
        mCustomHeaders = customHeaders;
        HSSDownloadManager.getInstance().saveDownloads();
    }

    public HashMap<String, String> getCustomHTTPHeaders() {
        return mCustomHeaders;
    }
    void setExtraFileUrl(String url) { mExtraFileUrl = url; }
    String extraFileUrl() { return mExtraFileUrl; }
    String getSliceUrl() { return mSliceUrl; }
    void setSliceUrl(String sliceUrl) { mSliceUrl = sliceUrl; }
    int getForcedVideoLevel() {
        return mForcedVideoLevel;
    }

    void setForcedVideoLevel(int mForcedVideoLevel) {
        this.mForcedVideoLevel = mForcedVideoLevel;
    }

    int getCurSegment() {
        return curSegment;
    }
    void setCurSegment(int mCurSegment) {
        this.curSegment = mCurSegment;
    }
    int getCurPlaylist() {
        return curPlaylist;
    }
    void setCurPlaylist(int mCurPlaylist) { this.curPlaylist = mCurPlaylist; }
    void setMaxSegmentsPerPlaylist(int maxSegmentsPerPlaylist) { this.maxSegmentsPerPlaylist = maxSegmentsPerPlaylist; }
    int getMaxSegmentsPerPlaylist() { return maxSegmentsPerPlaylist; }
    void setTotalSegments(int mTotalSegments) {
        this.mTotalSegments = mTotalSegments;
    }
    int getTotalSegments() {
        return mTotalSegments;
    }
    void setDownloadedSegments(int mDownloadedSegments) {
        this.mDownloadedSegments = mDownloadedSegments;
    }
    int getDownloadedSegments() {
        return mDownloadedSegments;
    }
    public long getMaxVideoBitrate() {
        return mMaxVideoBitrate;
    }
    public void setMaxVideoBitrate(long mMaxVideoBitrate) {
        this.mMaxVideoBitrate = mMaxVideoBitrate;
    }
    public long getSize() {
        return mSize;
    }
    public double getPercentComplete() { return mPercentComplete; }
    void setPercentComplete(double p) { mPercentComplete = p; }
    /**
     * Counts as protected if either the single installed type is set or the list of protection
     * types has entries.
     */
    public boolean isProtected() { return mProtectionType != PROTECTION_NONE || (mProtectionTypes!= null && mProtectionTypes.size() > 0); }
    public HSSDownloadRights getRights() {
        return mRights;
    }

    void setRights(HSSDownloadRights rights) {
        mRights = rights;
    }

    public int getNetworkConstraints() {
        return mNetworkConstraints;
    }
    public String getExtra1() {
        return mExtra1;
    }

    public void setExtra1(String extra) {
        this.mExtra1 = extra;
        HSSDownloadManager.getInstance().saveDownloads();
    }

    public String getExtra2() {
        return mExtra2;
    }

    public void setExtra2(String extra) {
        this.mExtra2 = extra;
        HSSDownloadManager.getInstance().saveDownloads();
    }

    public String getExtra3() {
        return mExtra3;
    }

    public void setExtra3(String extra) {
        this.mExtra3 = extra;
        HSSDownloadManager.getInstance().saveDownloads();
    }

    /**
     * Sets a serializable extra object stored with the download.
     */
    public void setSerializableExtra(Serializable extra)
    {
        this.mSerializableExtra = extra;
        HSSDownloadManager.getInstance().saveDownloads();
    }
    public Serializable getSerializableExtra() {
        return mSerializableExtra;
    }

    /**
     * Tells the manager about the change so it can re-evaluate the download under the new network
     * conditions.
     */
    void setNetworkConstraints(int constraints) {
        mNetworkConstraints = constraints;
        HSSDownloadManager.getInstance().onNetworkConstraintsChanged(this);
    }

    /**
     * Returns true only if the type was not already in the list.
     */
    boolean addProtectionType(int protection)
    {
        if(!mProtectionTypes.contains(protection))
        {
            mProtectionTypes.add(protection);
            return true;
        }
        return false;
    }

    int getInstalledProtectionType() { return mProtectionType; }
    void setInstalledProtectionType(int protection) {
        mProtectionType = protection;
        HSSDownloadManager.getInstance().saveDownloads();
    }
    /**
     * The list wins if it has entries; otherwise the count is 1 when a single installed type is
     * set and 0 when it is not.
     */
    int getProtectionCount() { return Math.max(mProtectionTypes.size(), (mProtectionType == PROTECTION_NONE)? 0 : 1); }
    boolean hasValidLicenseUrl() { return (mLicenseUrl != null || mPlayreadyLicenseUrl != null || mLicenseCustomData != null || mWidevineLicenseUrl != null || mMarlinToken != null);}
    /**
     * Index 0 falls back to the single installed type when the list is empty; any other index
     * reads the list and throws if out of range.
     */
    int getProtectionType(int index)
    {
        if(index == 0 && mProtectionTypes.size() == 0) return mProtectionType;
        return mProtectionTypes.get(index);
    }
    boolean supportsProtection(int protection)
    {
        for(int i = 0, l = getProtectionCount(); i < l; i++)
        {
            if(getProtectionType(i) == protection) return true;
        }
        return false;
    }
    /**
     * Returns -1 when the download does not support the protection.
     */
    int protectionIndex(int protection)
    {
        for(int i = 0, l = getProtectionCount(); i < l; i++)
        {
            if(getProtectionType(i) == protection) return i;
        }
        return -1;
    }

    void setSize(long size)
    {
        mSize = size;
    }
    void setAddedDate(long date)
    {
        mAddedDate = date;
    }
    public void setPriority(int priority)
    {
        mPriority = priority;
    }
    public int getPriority() { return mPriority; }
    void setRemainingTime(long seconds)
    {
        this.mRemainingTime = seconds;
    }
    public long getRemainingTime()
    {
        return mRemainingTime;
    }
    public long getAddedDate() { return mAddedDate; }
    public void setLicenseUrl(String licenseUrl)
    {
        mLicenseUrl = licenseUrl;
        HSSLog.d("HSSDownload", "download " + mId + " has a new license url: " + mLicenseUrl);
        HSSDownloadManager.getInstance().saveDownloads();
    }
    public String getLicenseUrl() {
        return mLicenseUrl;
    }
    public void setLicenseCustomData(String customData)
    {
        mLicenseCustomData = customData;
        HSSDownloadManager.getInstance().saveDownloads();
    }
    public String getLicenseCustomData() {
        return mLicenseCustomData;
    }
    String getToken() {
        return mToken;
    }
    void setToken(String token) {
        mToken = token;
    }
    public String getFID() {
        return mFID;
    }
    void setFID(String fid) {
        mFID = fid;
    }
    public String getCID() {
        return mCID;
    }
    void setCID(String cid) {
        mCID = cid;
    }
    public String getTokenMode() {
        return mTokenMode;
    }
    void setTokenMode(String tokenMode) {
        mTokenMode = tokenMode;
    }
    /**
     * Identity is the id alone; hashCode is not overridden, so hash-based collections will not
     * treat equal downloads as the same key.
     */
    @Override
    public boolean equals(Object o) {
        return (o instanceof HSSDownload && ((HSSDownload)o).getId() == mId);
    }
    /**
     * Always returns 0.
     */
    public float getSpeed() { return 0f; }
    byte[] getKeyData() {
        return keyData;
    }
    void setKeyData(byte[] keyData) { this.keyData = keyData; }
    public void setRetrieveLicenseLater(boolean state) { this.mRetrieveLicenseLater = state; }
    public boolean retrieveLicenseLater() { return mRetrieveLicenseLater; }
    public String getWidevineLicenseUrl() {
        return mWidevineLicenseUrl;
    }

    public void setWidevineLicenseUrl(String mWidevineLicenseUrl) {
        this.mWidevineLicenseUrl = mWidevineLicenseUrl;
        HSSLog.d("HSSDownload", "download " + mId + " has a new widevine license url: " + this.mWidevineLicenseUrl);
        HSSDownloadManager.getInstance().saveDownloads();
    }

    public void setWidevineCustomData(String customData)
    {
        mWidevineCustomData = customData;
        HSSDownloadManager.getInstance().saveDownloads();
    }

    public String getWidevineCustomData()
    {
        return mWidevineCustomData;
    }
    public void setPlayreadyCustomData(String custom) { mPlayreadyCustomData = custom; }
    public String getPlayreadyLicenseUrl() { return mPlayreadyLicenseUrl; }
    public String getPlayreadyCustomData() { return mPlayreadyCustomData; }
    public void setPlayreadyLicenseUrl(String playreadyLicenseUrl)
    {
        mPlayreadyLicenseUrl = playreadyLicenseUrl;
        HSSLog.d("HSSDownload", "download " + mId + " has a new playready license url: " + mPlayreadyLicenseUrl);
        HSSDownloadManager.getInstance().saveDownloads();
    }

    public String getMarlinLicenseToken() { return mMarlinToken; }
    public void setMarlinLicenseToken(String marlinToken)
    {
        mMarlinToken = marlinToken;
        HSSDownloadManager.getInstance().saveDownloads();
    }

    public boolean isSizeFromPlaylist() {
        return mSizeFromPlaylist;
    }

    void setSizeFromPlaylist(boolean mSizeFromPlaylist) {
        this.mSizeFromPlaylist = mSizeFromPlaylist;
    }

}
