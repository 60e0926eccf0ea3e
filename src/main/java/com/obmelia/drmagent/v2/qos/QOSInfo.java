/*
 * Plain data holders for quality-of-service statistics. A PlaybackStatistics ties a session UUID
 * and URI to lists of BitrateSwitch records, Error records and MediaFragmentDownload entries. Each
 * entry pairs a DownloadClientType with a MediaFragment, which in turn gathers
 * DownloadedDataFragment pieces, while NetworkStatistics holds byte and duration counters apart
 * from any session. Fields are public and callers fill them directly; the one value the code
 * derives is a MediaFragment's mDataSize, which grows as pieces are added through
 * addDownloadedDataFragment. Each nested class except the enum defines equals and hashCode over
 * its fields, so these objects compare by value rather than by identity.
 */
package com.obmelia.drmagent.v2.qos;

import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.AgentLog;

import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Holds no state of its own and only groups the nested types, which are static so they can be
 * created without a QOSInfo instance.
 */
public class QOSInfo {

    /**
     * Enum describing the type of download that occurred.
     */
    public enum DownloadClientType {

        /**
         * The fragment was downloaded by the CDN (Content Delivery Network) client.
         */
        CDN,

        /**
         * The fragment was downloaded by the player itself.
         */
        PLAYER
    }

    /**
     * One media fragment as reported in statistics; callers set its public fields directly, except
     * that addDownloadedDataFragment also raises mDataSize while appending to the list of pieces
     * that make up the fragment.
     */
    public static class MediaFragment {

        public int mBitrate;
        public long mIndex;
        public long mDataSize;
        public long mDuration;
        public long mPosition;
        public long mTimestamp;

        /**
         * Whether the fragment was downloaded for the cache rather than for immediate playback.
         */
        public boolean mForCache;

        /**
         * Starts empty but is public and non-final, so it can be replaced or set to null; equals,
         * hashCode and toString handle a null list, but getDownloadedDataFragment and
         * addDownloadedDataFragment would throw a NullPointerException on it.
         */
        public List<DownloadedDataFragment> mDownloadedDataFragments = new ArrayList<>();

        /**
         * Returns the live list, not a copy, so changes made through it show up in this fragment's
         * equals and hashCode but skip the mDataSize bookkeeping done by
         * addDownloadedDataFragment.
         */
        public List<DownloadedDataFragment> getDownloadedDataFragments() {
            return mDownloadedDataFragments;
        }

        /**
         * Returns only the first piece; ArrayList.get(0) throws IndexOutOfBoundsException when no
         * piece has been added yet.
         */
        public DownloadedDataFragment getDownloadedDataFragment() {
            return mDownloadedDataFragments.get(0);
        }

        /**
         * Adds the piece's size to mDataSize before appending the piece, so mDataSize is whatever
         * it held plus each added size: starting from 0, pieces of 4000 and 6000 bytes leave it at
         * 10000. The method locks this fragment, so concurrent callers can't lose an increment,
         * and a null argument throws on the size read before anything changes.
         */
        public synchronized void addDownloadedDataFragment(DownloadedDataFragment downloadedDataFragment) {
            mDataSize += downloadedDataFragment.mDataSize;
            mDownloadedDataFragments.add(downloadedDataFragment);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (!(o instanceof MediaFragment))
                return false;

            MediaFragment that = (MediaFragment) o;

            // Compares every field including the piece list, whose equals goes element by element
            // in order, so the same pieces added in a different order make two fragments unequal.
            return mBitrate == that.mBitrate &&
                    mDataSize == that.mDataSize &&
                    mDuration == that.mDuration &&
                    mForCache == that.mForCache &&
                    mIndex == that.mIndex &&
                    mPosition == that.mPosition &&
                    mTimestamp == that.mTimestamp &&
                    (mDownloadedDataFragments != null ? mDownloadedDataFragments.equals(that.mDownloadedDataFragments) :
                            that.mDownloadedDataFragments == null);
        }

        @Override
        public int hashCode() {
            int result = 0;
            // Each long is folded to an int by XOR of its high and low 32 bits, the same result as
            // Long.hashCode: for mIndex 0x100000002 the high half 1 XOR the value gives
            // 0x100000003, and the cast keeps 3. Because every field is public and mutable, the
            // hash changes whenever a field or the list changes, so a fragment must not be
            // modified while it is a key in a hash-based collection.
            result = 31 * result + (int) (mIndex ^ (mIndex >>> 32));
            result = 31 * result + mBitrate;
            result = 31 * result + (int) (mDataSize ^ (mDataSize >>> 32));
            result = 31 * result + (int) (mDuration ^ (mDuration >>> 32));
            result = 31 * result + (int) (mPosition ^ (mPosition >>> 32));
            result = 31 * result + (int) (mTimestamp ^ (mTimestamp >>> 32));
            result = 31 * result + (mForCache ? 1 : 0);
            result = 31 * result + (mDownloadedDataFragments != null ? mDownloadedDataFragments.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            // The trailing super.toString() is Object's class name plus '@' and the hex of
            // hashCode(), which here is the overridden value-based hash, so equal fragments print
            // the same suffix.
            return "MediaFragment{" +
                    "mBitrate=" + mBitrate +
                    ", mIndex=" + mIndex +
                    ", mDataSize=" + mDataSize +
                    ", mDuration=" + mDuration +
                    ", mPosition=" + mPosition +
                    ", mTimestamp=" + mTimestamp +
                    ", mForCache=" + mForCache +
                    ", mDownloadedDataFragments=" + mDownloadedDataFragments +
                    "} " + super.toString();
        }
    }

    /**
     * Downloaded data fragment. A media fragment can consist of several downloaded data fragments.
     */
    public static class DownloadedDataFragment {

        public String mContentType;
        /**
         * Used only as the log tag in setURL, but as an instance field it also enters equals,
         * hashCode and toString; it is assigned only here from the fixed class literal, so it
         * holds the same text in every instance and never makes two instances unequal.
         */
        private String TAG = DownloadedDataFragment.class.getSimpleName();
        public long mIndex;
        public int mHTTPResponseCode;
        public long mDataSize;
        public long mTotalDuration;
        public URL mURL;
        /**
         * Filled by setURL and never cleared by this class, so each call appends the addresses of
         * the new host after any earlier ones.
         */
        public List<String> mResolvedAddresses = new ArrayList<>();

        /**
         * Specifies the range index (in bytes) from which playback data has been downloaded.
         */
        public long mRangeIndex;

        /**
         * Specifies the number of bytes of playback data in the range.
         */
        public long mRangeLength;

        /**
         * Specifies the duration until first data received.
         */
        public long mDurationUntilData;

        /**
         * Specifies the network duration.
         */
        public long mDurationInIO;

        /**
         * Specifies the start time of network operation.
         */
        public long mStartTime;

        /**
         * Specifies the end time of network operation.
         */
        public long mEndTime;

        /**
         * Leaves every numeric field at 0, mContentType and mURL null and mResolvedAddresses
         * empty; callers fill the fields afterwards.
         */
        public DownloadedDataFragment() {
        }

        /**
         * Sets only the five values it takes, through the same setter callers can use later;
         * range, timing, URL and address fields keep their defaults.
         */
        public DownloadedDataFragment(String contentType, long dataSize, long totalDuration, int httpResponseCode, long index) {
            setDownloadedDataFragment(contentType, dataSize, totalDuration, httpResponseCode, index);
        }

        /**
         * Stores the URL first and then resolves its host with a blocking DNS lookup, so the
         * calling thread waits for name resolution. On failure the exception is logged and
         * swallowed: mURL stays set, and because addresses are appended only after getAllByName
         * returns, the list gets either all addresses of this lookup or none. A null URL makes
         * getHost throw a NullPointerException, which the same catch logs.
         */
        public void setURL(URL url) {
            mURL = url;
            try {
                for (InetAddress address : InetAddress.getAllByName(mURL.getHost())) {
                    mResolvedAddresses.add(address.getHostAddress());
                }
            } catch (Exception e) {
                AgentLog.error(TAG, "Error occurred while resolving IP addresses: " + e.getMessage(), e);
            }
        }

        /**
         * Overwrites only these five fields and leaves the range, timing, URL and address fields
         * untouched, so reusing an instance can mix new values with old ones.
         */
        public void setDownloadedDataFragment(String contentType, long dataSize, long totalDuration, int httpResponseCode, long index) {
            mContentType = contentType;
            mDataSize = dataSize;
            mTotalDuration = totalDuration;
            mHTTPResponseCode = httpResponseCode;
            mIndex = index;
        }

        /**
         * Treats the range as present only for a positive length and ignores mRangeIndex:
         * mRangeIndex 500 with mRangeLength 0 gives false.
         */
        public boolean hasRange() {
            return mRangeLength > 0;
        }

        @Override
        public String toString() {
            return "DownloadedDataFragment{" +
                    "mContentType='" + mContentType + '\'' +
                    ", TAG='" + TAG + '\'' +
                    ", mIndex=" + mIndex +
                    ", mHTTPResponseCode=" + mHTTPResponseCode +
                    ", mDataSize=" + mDataSize +
                    ", mTotalDuration=" + mTotalDuration +
                    ", mURL=" + mURL +
                    ", mResolvedAddresses=" + mResolvedAddresses +
                    ", mRangeIndex=" + mRangeIndex +
                    ", mRangeLength=" + mRangeLength +
                    ", mDurationUntilData=" + mDurationUntilData +
                    ", mDurationInIO=" + mDurationInIO +
                    ", mStartTime=" + mStartTime +
                    ", mEndTime=" + mEndTime +
                    "} " + super.toString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (!(o instanceof DownloadedDataFragment))
                return false;

            DownloadedDataFragment that = (DownloadedDataFragment) o;

            // java.net.URL.equals and URL.hashCode may resolve host names, so comparing or hashing
            // these pieces with a URL set can block on the network, and the outcome can depend on
            // DNS answers.
            return mDataSize == that.mDataSize &&
                    mDurationInIO == that.mDurationInIO &&
                    mDurationUntilData == that.mDurationUntilData &&
                    mEndTime == that.mEndTime &&
                    mHTTPResponseCode == that.mHTTPResponseCode &&
                    mIndex == that.mIndex &&
                    mRangeIndex == that.mRangeIndex &&
                    mRangeLength == that.mRangeLength &&
                    mStartTime == that.mStartTime &&
                    mTotalDuration == that.mTotalDuration &&
                    (TAG != null ? TAG.equals(that.TAG) : that.TAG == null) &&
                    (mContentType != null ? mContentType.equals(that.mContentType) : that.mContentType == null) &&
                    (mResolvedAddresses != null ? mResolvedAddresses.equals(that.mResolvedAddresses) : that.mResolvedAddresses == null) &&
                    (mURL != null ? mURL.equals(that.mURL) : that.mURL == null);
        }

        /**
         * Covers the same fourteen fields as equals, TAG included, so equal instances hash alike;
         * each long is folded the same way as in MediaFragment.hashCode.
         */
        @Override
        public int hashCode() {
            int result = (TAG != null ? TAG.hashCode() : 0);
            result = 31 * result + (int) (mIndex ^ (mIndex >>> 32));
            result = 31 * result + (mContentType != null ? mContentType.hashCode() : 0);
            result = 31 * result + mHTTPResponseCode;
            result = 31 * result + (int) (mDataSize ^ (mDataSize >>> 32));
            result = 31 * result + (int) (mTotalDuration ^ (mTotalDuration >>> 32));
            result = 31 * result + (mURL != null ? mURL.hashCode() : 0);
            result = 31 * result + (mResolvedAddresses != null ? mResolvedAddresses.hashCode() : 0);
            result = 31 * result + (int) (mRangeIndex ^ (mRangeIndex >>> 32));
            result = 31 * result + (int) (mRangeLength ^ (mRangeLength >>> 32));
            result = 31 * result + (int) (mDurationUntilData ^ (mDurationUntilData >>> 32));
            result = 31 * result + (int) (mDurationInIO ^ (mDurationInIO >>> 32));
            result = 31 * result + (int) (mStartTime ^ (mStartTime >>> 32));
            result = 31 * result + (int) (mEndTime ^ (mEndTime >>> 32));
            return result;
        }
    }

    /**
     * A combination of media fragment and the client type that downloaded it.
     */
    public static class MediaFragmentDownload {

        /**
         * Both fields start null and are set directly by callers; equals and hashCode accept null
         * in either.
         */
        public DownloadClientType mDownloadClientType;
        public MediaFragment mMediaFragment;

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (!(o instanceof MediaFragmentDownload))
                return false;

            MediaFragmentDownload that = (MediaFragmentDownload) o;

            // The enum is compared with ==, which is exact because enum constants are singletons;
            // the fragment is compared by value through MediaFragment.equals.
            return mDownloadClientType == that.mDownloadClientType &&
                    (mMediaFragment != null ? mMediaFragment.equals(that.mMediaFragment) : that.mMediaFragment == null);
        }

        @Override
        public int hashCode() {
            int result = (mDownloadClientType != null ? mDownloadClientType.hashCode() : 0);
            result = 31 * result + (mMediaFragment != null ? mMediaFragment.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "MediaFragmentDownload{" +
                    "mDownloadClientType=" + mDownloadClientType +
                    ", mMediaFragment=" + mMediaFragment +
                    "} " + super.toString();
        }
    }

    /**
     * Contains the statistics for a single playback session.
     */
    public static class PlaybackStatistics {

        public List<BitrateSwitch> mBitrateSwitches = new ArrayList<>();
        /**
         * The URI and session identifier are fixed at construction, while the lists are public,
         * start empty, and callers add to or replace them.
         */
        public final URI mURI;
        public final UUID mSessionID;
        public List<MediaFragmentDownload> mSegmentsDownloadedFromCDN = new ArrayList<>();
        public List<MediaFragmentDownload> mSegmentsDownloadedByPlayer = new ArrayList<>();
        /**
         * Inside QOSInfo the simple name Error resolves to the nested QOSInfo.Error, not
         * java.lang.Error, so this list holds playback error records.
         */
        public List<Error> mErrors = new ArrayList<>();

        /**
         * Neither argument is checked; nulls are stored as given, and equals and hashCode accept
         * them.
         */
        public PlaybackStatistics(UUID sessionID, URI URI) {
            mSessionID = sessionID;
            mURI = URI;
        }

        @Override
        public String toString() {
            return "PlaybackStatistics{" +
                    "mBitrateSwitches=" + mBitrateSwitches +
                    ", mURI=" + mURI +
                    ", mSessionID=" + mSessionID +
                    ", mSegmentsDownloadedFromCDN=" + mSegmentsDownloadedFromCDN +
                    ", mSegmentsDownloadedByPlayer=" + mSegmentsDownloadedByPlayer +
                    ", mErrors=" + mErrors +
                    "} " + super.toString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (!(o instanceof PlaybackStatistics))
                return false;

            PlaybackStatistics that = (PlaybackStatistics) o;

            // Compares all six fields, with each list compared element by element in order, so two
            // statistics objects are equal only when session, URI and every recorded event match
            // in the same sequence.
            return (mBitrateSwitches != null ? mBitrateSwitches.equals(that.mBitrateSwitches) : that.mBitrateSwitches == null) &&
                    (mErrors != null ? mErrors.equals(that.mErrors) : that.mErrors == null) &&
                    (mSegmentsDownloadedByPlayer != null ? mSegmentsDownloadedByPlayer.equals(that.mSegmentsDownloadedByPlayer) :
                            that.mSegmentsDownloadedByPlayer == null) &&
                    (mSegmentsDownloadedFromCDN != null ? mSegmentsDownloadedFromCDN.equals(that.mSegmentsDownloadedFromCDN) : that
                            .mSegmentsDownloadedFromCDN == null) &&
                    (mSessionID != null ? mSessionID.equals(that.mSessionID) : that.mSessionID == null) &&
                    (mURI != null ? mURI.equals(that.mURI) : that.mURI == null);
        }

        @Override
        public int hashCode() {
            int result = (mURI != null ? mURI.hashCode() : 0);
            result = 31 * result + (mSessionID != null ? mSessionID.hashCode() : 0);
            result = 31 * result + (mBitrateSwitches != null ? mBitrateSwitches.hashCode() : 0);
            result = 31 * result + (mSegmentsDownloadedFromCDN != null ? mSegmentsDownloadedFromCDN.hashCode() : 0);
            result = 31 * result + (mSegmentsDownloadedByPlayer != null ? mSegmentsDownloadedByPlayer.hashCode() : 0);
            result = 31 * result + (mErrors != null ? mErrors.hashCode() : 0);
            return result;
        }
    }

    /**
     * Represents an error that occurred during playback.
     */
    public static class Error {

        public final long mTimestamp;
        public final long mPosition;
        public final DRMError mDRMError;

        /**
         * The parameter named DRMError hides the type name inside this constructor; its value is
         * stored as given, null included.
         */
        public Error(DRMError DRMError, long position, long timestamp) {
            mDRMError = DRMError;
            mPosition = position;
            mTimestamp = timestamp;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (!(o instanceof Error))
                return false;

            Error error = (Error) o;

            // mDRMError is compared with ==, by identity rather than equals; hashCode calls
            // mDRMError.hashCode(), which gives the same value for the same object, so equal
            // errors hash alike.
            return mPosition == error.mPosition &&
                    mTimestamp == error.mTimestamp &&
                    mDRMError == error.mDRMError;
        }

        @Override
        public int hashCode() {
            int result = (int) (mPosition ^ (mPosition >>> 32));
            result = 31 * result + (int) (mTimestamp ^ (mTimestamp >>> 32));
            result = 31 * result + (mDRMError != null ? mDRMError.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "Error{" +
                    "mDRMError=" + mDRMError +
                    ", mPosition=" + mPosition +
                    ", mTimestamp=" + mTimestamp +
                    "} " + super.toString();
        }
    }

    /**
     * Represents the statistics at network level.
     */
    public static class NetworkStatistics {

        /**
         * None of these counters is derived in this class: the averages are not computed from the
         * totals and durations, so each field holds only what the writer stored, 0 by default, and
         * equals and hashCode cover all ten.
         */
        public long mAverageBytesPerSecondIn;
        public long mTotalNumberOfBytesIn;
        public long mTotalDownloadDurationIn;
        public long mTotalNumberOfBytesOut;
        public long mAverageBytesPerSecondOut;
        public long mLastNumberOfBytesIn;
        public long mLastDownloadDurationIn;
        public long mLastNumberOfBytesOut;
        public long mTotalDownloadDurationOut;
        public long mLastDownloadDurationOut;

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (!(o instanceof NetworkStatistics))
                return false;

            NetworkStatistics that = (NetworkStatistics) o;

            return mAverageBytesPerSecondIn == that.mAverageBytesPerSecondIn &&
                    mAverageBytesPerSecondOut == that.mAverageBytesPerSecondOut &&
                    mLastDownloadDurationIn == that.mLastDownloadDurationIn &&
                    mLastDownloadDurationOut == that.mLastDownloadDurationOut &&
                    mLastNumberOfBytesIn == that.mLastNumberOfBytesIn &&
                    mLastNumberOfBytesOut == that.mLastNumberOfBytesOut &&
                    mTotalDownloadDurationIn == that.mTotalDownloadDurationIn &&
                    mTotalDownloadDurationOut == that.mTotalDownloadDurationOut &&
                    mTotalNumberOfBytesIn == that.mTotalNumberOfBytesIn &&
                    mTotalNumberOfBytesOut == that.mTotalNumberOfBytesOut;
        }

        @Override
        public int hashCode() {
            int result = (int) (mTotalNumberOfBytesIn ^ (mTotalNumberOfBytesIn >>> 32));
            result = 31 * result + (int) (mTotalDownloadDurationIn ^ (mTotalDownloadDurationIn >>> 32));
            result = 31 * result + (int) (mAverageBytesPerSecondIn ^ (mAverageBytesPerSecondIn >>> 32));
            result = 31 * result + (int) (mTotalNumberOfBytesOut ^ (mTotalNumberOfBytesOut >>> 32));
            result = 31 * result + (int) (mAverageBytesPerSecondOut ^ (mAverageBytesPerSecondOut >>> 32));
            result = 31 * result + (int) (mLastNumberOfBytesIn ^ (mLastNumberOfBytesIn >>> 32));
            result = 31 * result + (int) (mLastDownloadDurationIn ^ (mLastDownloadDurationIn >>> 32));
            result = 31 * result + (int) (mLastNumberOfBytesOut ^ (mLastNumberOfBytesOut >>> 32));
            result = 31 * result + (int) (mTotalDownloadDurationOut ^ (mTotalDownloadDurationOut >>> 32));
            result = 31 * result + (int) (mLastDownloadDurationOut ^ (mLastDownloadDurationOut >>> 32));
            return result;
        }

        @Override
        public String toString() {
            return "NetworkStatistics{" +
                    "mAverageBytesPerSecondIn=" + mAverageBytesPerSecondIn +
                    ", mTotalNumberOfBytesIn=" + mTotalNumberOfBytesIn +
                    ", mTotalDownloadDurationIn=" + mTotalDownloadDurationIn +
                    ", mTotalNumberOfBytesOut=" + mTotalNumberOfBytesOut +
                    ", mAverageBytesPerSecondOut=" + mAverageBytesPerSecondOut +
                    ", mLastNumberOfBytesIn=" + mLastNumberOfBytesIn +
                    ", mLastDownloadDurationIn=" + mLastDownloadDurationIn +
                    ", mLastNumberOfBytesOut=" + mLastNumberOfBytesOut +
                    ", mTotalDownloadDurationOut=" + mTotalDownloadDurationOut +
                    ", mLastDownloadDurationOut=" + mLastDownloadDurationOut +
                    "} " + super.toString();
        }
    }

    /**
     * Represents a bitrate switch - typically when playing an adaptive stream.
     */
    public static class BitrateSwitch {

        public final int mOldBitrate;
        public final int mNewBitrate;
        public final long mPosition;
        public final long mTimestamp;

        /**
         * Assigns the new bitrate before the old one, unlike the parameter order; the four final
         * fields are independent, so the order has no effect.
         */
        public BitrateSwitch(int oldBitrate, int newBitrate, long position, long timestamp) {
            mNewBitrate = newBitrate;
            mOldBitrate = oldBitrate;
            mPosition = position;
            mTimestamp = timestamp;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (!(o instanceof BitrateSwitch))
                return false;

            BitrateSwitch that = (BitrateSwitch) o;

            // Value equality over all four fields, so two switches between the same bitrates at
            // the same position and timestamp count as one element in a hash-based set.
            return mNewBitrate == that.mNewBitrate &&
                    mOldBitrate == that.mOldBitrate &&
                    mPosition == that.mPosition &&
                    mTimestamp == that.mTimestamp;
        }

        @Override
        public int hashCode() {
            int result = (int) (mPosition ^ (mPosition >>> 32));
            result = 31 * result + (int) (mTimestamp ^ (mTimestamp >>> 32));
            result = 31 * result + mOldBitrate;
            result = 31 * result + mNewBitrate;
            return result;
        }

        @Override
        public String toString() {
            // Prints the new bitrate first and the old one last, an order different from the
            // constructor's parameters, followed by Object's class-and-hash suffix.
            return "BitrateSwitch{" +
                    "mNewBitrate=" + mNewBitrate +
                    ", mPosition=" + mPosition +
                    ", mTimestamp=" + mTimestamp +
                    ", mOldBitrate=" + mOldBitrate +
                    "} " + super.toString();
        }
    }
}
