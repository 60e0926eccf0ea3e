package com.obmelia.drmagent.v2;

import android.content.Context;

import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer;
import com.obmelia.drmagent.v2.subtitles.Subtitle;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 *          The main class from which all content plays go through.  It holds all the information a DRMContent instance may have
 *          and provide the user to access the various control and content consumption functionalities needed.<br/>
 */
public interface DRMContent {

    //MARK: -
    //MARK: Static fields

    /**
     * Video codecs.
     */
    enum VideoCodec {
        UNKNOWN,
        H264,
        VC1,
        NONE
    }

    /**
     * Common video profiles
     */
    enum VideoProfile {
        UNKNOWN,
        AUDIO_ONLY,
        H264_MAIN_PROFILE,
        H264_EXTENDED_PROFILE,
        H264_HIGH_PROFILE,
        H264_BASE_PROFILE,
        NONE
    }

    /**
     * Common video profile levels
     */
    enum VideoProfileLevel {
        UNKNOWN,
        ONE, ONE_DOT_ONE, ONE_DOT_TWO, ONE_DOT_THREE,
        TWO, TWO_DOT_ONE, TWO_DOT_TWO,
        THREE, THREE_DOT_ONE, THREE_DOT_TWO,
        FOUR, FOUR_DOT_ONE, FOUR_DOT_TWO,
        FIVE, FIVE_DOT_ONE,
        NONE
    }


    /**
     * A class holding the video quality level information.
     * <p>A <code>VideoQualityLevel</code> is identified by one or more selectors. Each selector key can have one or more values </p>
     */
    class VideoQualityLevel implements Serializable {
        /**
         * The selectors of this quality level, each mapped to its set of values
         */
        public Map<String, Set<String>> mSelectors = new HashMap<String, Set<String>>();

        /**
         * The video profile
         */
        public VideoProfile mVideoProfile = VideoProfile.UNKNOWN;

        /**
         * The video profile level
         */
        public VideoProfileLevel mVideoProfileLevel = VideoProfileLevel.UNKNOWN;

        /**
         * The video codec;
         */
        public VideoCodec mVideoCodec = VideoCodec.UNKNOWN;
        /**
         * The bitrate of the stream associated with this quality level
         */
        public int mBitRate;
        /**
         * The width of the stream associated with this quality level
         */
        public int mWidth;
        /**
         * The height of the stream associated with this quality level
         */
        public int mHeight;

        /**
         * Creates a video quality level with the given attributes.
         *
         * @param aVideoCodec      - the video codec
         * @param aVideoProfile    - the video profile
         * @param aVideoProfileLevel - the video profile level
         * @param aBitRate         - the video bit rate
         * @param aWidth           - the video width
         * @param aHeight          - the video height
         */
        public VideoQualityLevel(final VideoCodec aVideoCodec, final VideoProfile aVideoProfile, final VideoProfileLevel aVideoProfileLevel,
                                 final int aBitRate, final int aWidth, final int aHeight) {
            // The codec, profile and level are stored as given, so passing null replaces the
            // UNKNOWN defaults; equals and hashCode both handle null for these fields.
            mVideoCodec = aVideoCodec;
            mVideoProfile = aVideoProfile;
            mVideoProfileLevel = aVideoProfileLevel;
            mBitRate = aBitRate;
            mHeight = aHeight;
            mWidth = aWidth;
        }


        /**
         * Creates a video quality level with the given attributes and an unknown codec.
         *
         * @param aVideoProfile    - the video profile
         * @param aVideoProfileLevel - the video profile level
         * @param aBitRate         - the video bit rate
         * @param aWidth           - the video width
         * @param aHeight          - the video height
         */
        public VideoQualityLevel(final VideoProfile aVideoProfile, final VideoProfileLevel aVideoProfileLevel,
                                 final int aBitRate, final int aWidth, final int aHeight) {
            // The codec is not assigned here, so it keeps its field default of UNKNOWN.
            mVideoProfile = aVideoProfile;
            mVideoProfileLevel = aVideoProfileLevel;
            mBitRate = aBitRate;
            mHeight = aHeight;
            mWidth = aWidth;
        }

        /**
         * Creates an empty VideoQualityLevel
         */
        public VideoQualityLevel() {
        }

        /**
         * Returns a String for debugging purposes
         */
        public String toString() {
            // The trailing super.toString() appends the Object class name and identity hash code,
            // so two equal instances still print differently.
            return "VideoQualityLevel{mSelectors=" + mSelectors + ", mVideoProfile=" + mVideoProfile + ", mVideoProfileLevel=" + mVideoProfileLevel + ", mVideoCodec=" + mVideoCodec + ", mBitRate=" + mBitRate + ", mWidth=" + mWidth + ", mHeight=" + mHeight + "} " + super.toString();
        }

        /**
         * The annotation sits above the Javadoc block, so tools reading the Javadoc do not attach
         * it to equals; both still apply to the method.
         */
        @Override
        /**
         * Compares two VideoQualityLevel instances
         */
        public boolean equals(final Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof VideoQualityLevel)) {
                return false;
            }

            final VideoQualityLevel that = (VideoQualityLevel) other;

            if (mBitRate != that.mBitRate) {
                return false;
            }
            if (mHeight != that.mHeight) {
                return false;
            }
            if (mWidth != that.mWidth) {
                return false;
            }
            // Selectors compare by map equality, so two levels are equal only when they have the
            // same selector names and the same value sets, whatever the insertion order.
            if (mSelectors != null ? !mSelectors.equals(that.mSelectors) : that.mSelectors != null) {
                return false;
            }
            if (mVideoCodec != that.mVideoCodec) {
                return false;
            }
            if (mVideoProfile != that.mVideoProfile) {
                return false;
            }
            if (mVideoProfileLevel != that.mVideoProfileLevel) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // Uses every field that equals compares, so instances that are equal always hash the
            // same. Levels are mutable, so changing a field after placing one in a HashSet or
            // HashMap key makes it unreachable there.
            int result = mVideoProfile != null ? mVideoProfile.hashCode() : 0;
            result = 31 * result + (mVideoProfileLevel != null ? mVideoProfileLevel.hashCode() : 0);
            result = 31 * result + (mVideoCodec != null ? mVideoCodec.hashCode() : 0);
            result = 31 * result + mBitRate;
            result = 31 * result + mWidth;
            result = 31 * result + mHeight;
            // Hashing the selector map sums its entries, so values added later through addSelector
            // change the hash code of the level.
            result = 31 * result + (mSelectors != null ? mSelectors.hashCode() : 0);
            return result;
        }

        /**
         * Adds the specified selector/selector value combination to this quality level.
         *
         * @param aSelectorName  The name of the selector to add
         * @param aSelectorValue The name of the selector value to add
         */
        public void addSelector(final String aSelectorName, final String aSelectorValue) {
            Set<String> lSelectorValues;

            // A selector name seen for the first time gets a new value set. Later calls with the
            // same name add to that set. A duplicate value is stored once because the set is a
            // HashSet.
            if ((lSelectorValues = mSelectors.get(aSelectorName)) == null) {

                // Didn't find the specified selector. Create a new one with the corresponding (empty) entry value set
                lSelectorValues = new HashSet<String>();
                mSelectors.put(aSelectorName, lSelectorValues);
            }

            // Add the entry value to the selector value set and return
            lSelectorValues.add(aSelectorValue);
        }

        /**
         * Returns whether this stream has selectors or not
         *
         * @return whether this stream has selectors or not
         */
        public boolean hasSelectors() {
            // A level built by any constructor starts with an empty map, so this is false until
            // addSelector is called or mSelectors is replaced.
            return mSelectors != null && !mSelectors.isEmpty();
        }

        /**
         * Gets the selectors for this quality level.
         *
         * @return The selectors for this quality level
         */
        public List<String> getSelectors() {
            // Returns a copy of the keys in HashMap order, which is not stable across runs.
            // Changing the returned list does not change this level.
            return mSelectors == null ? Collections.<String>emptyList() : new ArrayList<String>(mSelectors.keySet());
        }

        /**
         * Gets the values assigned to the specified selector name by this quality level.
         *
         * @return The quality level selection values for the requested selector or an empty list.
         */
        public List<String> getSelectorValues(final String aSelectorName) {
            // Returns a copy of the stored set, so changing the result does not change the
            // selectors. An unknown selector name gives an immutable empty list.
            return mSelectors != null && mSelectors.containsKey(aSelectorName) ? new ArrayList<String>(mSelectors.get(aSelectorName)) : Collections.<String>emptyList();
        }
    }

    /**
     * Common audio codecs are supported.
     */
    enum AudioCodec {
        /**
         * Unknown and other not listed codecs.
         */
        UNKNOWN,
        /**
         * MP3.
         */
        MP3,
        /**
         * AAC-LC.
         */
        AAC_LC,
        /**
         * HE-AAC.
         */
        HE_AAC,
        /**
         * WMA.
         */
        WMA,
        /**
         * Can be used for returning the audio codec of a Stream object, whose audio tracks potentially have different values.
         */
        MIXED,
        /**
         * If no codec
         */
        NONE
    }

    /**
     * A class holding the audio quality level information.
     */
    class AudioQualityLevel implements Serializable {
        /**
         * The audio codec
         */
        public AudioCodec mAudioCodec = AudioCodec.UNKNOWN;
        /**
         * The bitrate of the stream associated with this quality level
         */
        public int mBitRate;

        /**
         * Creates an audio quality level with the given bit rate
         */
        public AudioQualityLevel(final int aBitrate) {
            mBitRate = aBitrate;
        }

        /**
         * Returns a String for debugging purposes
         */
        public String toString() {
            // Only the bit rate is printed, even though the codec is also a public field.
            return "AudioQualityLevel{mBitRate=" + mBitRate + "} " + super.toString();
        }

        @Override
        /**
         * Compares two AudioQualityLevel instances
         */
        public boolean equals(final Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof AudioQualityLevel)) {
                return false;
            }

            final AudioQualityLevel that = (AudioQualityLevel) other;

            // Equality uses the bit rate only and ignores mAudioCodec, so levels with different
            // codecs but the same bit rate are equal.
            return mBitRate == that.mBitRate;
        }

        @Override
        public int hashCode() {
            // Matches equals, which compares only the bit rate.
            return mBitRate;
        }
    }

    /**
     * A class holding audio track related information.
     */
    class AudioTrack implements Serializable {

        /**
         * The audio codec
         */
        public AudioCodec mAudioCodec = AudioCodec.UNKNOWN;
        /**
         * The language of the audio track
         */
        public String mLanguage;
        /**
         * The name of the audio track
         */
        public String mName;
        /**
         * The audio quality levels associated with the audio track
         */
        public List<AudioQualityLevel> mAudioQualityLevels;

        /**
         * Creates an empty {@link AudioTrack} instance.
         */
        public AudioTrack() {
        }

        /**
         * Creates a new {@link AudioTrack} instance with the provided attributes.
         *
         * @param aLanguage      - The language of the audio string
         * @param aName          - The friendly name of the audio track
         * @param aAudioQualityLevels - The list of audio quality levels
         */
        public AudioTrack(final String aLanguage, final String aName, final List<AudioQualityLevel> aAudioQualityLevels) {
            mLanguage = aLanguage;
            mName = aName;
            // The list is stored by reference, so later changes to the caller's list appear in
            // this track and in its equals and hashCode.
            mAudioQualityLevels = aAudioQualityLevels;
        }

        /**
         * Gets the audio quality levels in the audio track
         *
         * @return the audio quality levels in the audio track, or an empty list if none are set
         */
        public List<AudioQualityLevel> getAudioQualityLevels() {
            // Never returns null. When no list is set, the result is an immutable empty list.
            return mAudioQualityLevels == null ? Collections.<AudioQualityLevel>emptyList() : mAudioQualityLevels;
        }

        public String toString() {
            return "AudioTrack{mAudioCodec=" + mAudioCodec + ", mLanguage='" + mLanguage + '\'' + ", mName='" + mName + '\'' + ", mAudioQualityLevels=" + mAudioQualityLevels + "} " + super.toString();
        }

        @Override
        /**
         * Compares two AudioTrack instances
         */
        public boolean equals(final Object other) {
            if (this == other) {
                return true;
            }

            if (!(other instanceof AudioTrack)) {
                return false;
            }

            final AudioTrack that = (AudioTrack) other;

            if (mAudioCodec != that.mAudioCodec) {
                return false;
            }
            // Unlike getAudioQualityLevels, a null list and an empty list are not equal here.
            if (mAudioQualityLevels != null ? !mAudioQualityLevels.equals(that.mAudioQualityLevels) : that.mAudioQualityLevels != null) {
                return false;
            }
            if (mLanguage != null ? !mLanguage.equals(that.mLanguage) : that.mLanguage != null) {
                return false;
            }
            if (mName != null ? !mName.equals(that.mName) : that.mName != null) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            int result = mLanguage != null ? mLanguage.hashCode() : 0;
            result = 31 * result + (mName != null ? mName.hashCode() : 0);
            result = 31 * result + (mAudioCodec != null ? mAudioCodec.hashCode() : 0);
            result = 31 * result + (mAudioQualityLevels != null ? mAudioQualityLevels.hashCode() : 0);
            return result;
        }
    }

    /**
     * Holds the format, language and name of one subtitle track.
     */
    class SubtitleTrack implements Serializable {


        /**
         * The subtitle format
         */
        public FourCC mFourCC = FourCC.UNKNOWN;
        /**
         * The language of the subtitle track
         */
        public String mLanguage;
        /**
         * The name of the subtitle track
         */
        public String mName;

        public SubtitleTrack() {
        }

        /**
         * Creates a new {@link SubtitleTrack} instance with the provided attributes.
         *
         * @param aLanguage      - The language of the subtitle track
         * @param aName          - The friendly name of the subtitle track
         */
        public SubtitleTrack(final String aLanguage, final String aName) {
            mLanguage = aLanguage;
            mName = aName;
            // The format is always UNKNOWN after this constructor; callers set mFourCC afterwards
            // when the format is known.
            mFourCC = FourCC.UNKNOWN;
        }


        /**
         * The format is left out, matching equals, which also ignores it.
         */
        public String toString() {
            StringBuilder lStringBuilder = new StringBuilder();
            lStringBuilder.append("SubtitleTrack{");
            lStringBuilder.append("mLanguage='").append(mLanguage).append('\'');
            lStringBuilder.append(", mName='").append(mName).append('\'');
            lStringBuilder.append('}');

            return lStringBuilder.toString();
        }

        @Override
        /**
         * Compares two SubtitleTrack instances
         */
        public boolean equals(final Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof SubtitleTrack)) {
                return false;
            }

            final SubtitleTrack that = (SubtitleTrack) other;

            // Equality uses only language and name, so tracks with different FourCC formats but
            // the same language and name are equal.
            if (mLanguage != null ? !mLanguage.equals(that.mLanguage) : that.mLanguage != null) {
                return false;
            }
            if (mName != null ? !mName.equals(that.mName) : that.mName != null) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            int result = mLanguage != null ? mLanguage.hashCode() : 0;
            result = 31 * result + (mName != null ? mName.hashCode() : 0);
            return result;
        }

    }


    /**
     * These are the FourCC identifiers supported by Subtitle handling.
     * <p>The <code>UNKNOWN</code> value can be used for returning the subtitle format of a Stream object, whose subtitle tracks potentially have different values.</p>
     */
    enum FourCC {
        UNKNOWN,
        TTML,
        DFXP,
        SUB,
        SRT,
        VTT
    }

    // Useful constants for interrogating or setting the state of a DRMContent object
    /**
     * Single audio track/bitrate combination
     */
    public AudioQualityLevel DEFAULT_AUDIO_QUALITY_LEVEL = new AudioQualityLevel(0);

    /**
     * Single audio track
     */
    public AudioTrack SINGLE_AUDIO_TRACK = new AudioTrack("single", "single", Collections.<AudioQualityLevel>emptyList());

    /**
     * Default audio track
     */
    public AudioTrack DEFAULT_AUDIO_TRACK = new AudioTrack("default", "default", Collections.<AudioQualityLevel>emptyList());


    /**
     * Single non-variable-bitrate/resolution video quality level
     */
    public VideoQualityLevel SINGLE_VIDEO_QUALITY_LEVEL = new VideoQualityLevel(VideoProfile.UNKNOWN, VideoProfileLevel.UNKNOWN, 0, 0, 0);

    /**
     * Special variable-bitrate/resolution quality level that represents an audio-only stream
     */
    public VideoQualityLevel AUDIO_ONLY_VIDEO_QUALITY_LEVEL = new VideoQualityLevel(VideoProfile.AUDIO_ONLY, VideoProfileLevel.NONE, 0, 0, 0);

    /**
     * The NO subtitle track flag
     * <p>Can be used for disabling existing subtitles</p>
     */
    public SubtitleTrack NO_SUBTITLE_TRACK = new SubtitleTrack("none", "none");

    //MARK: -
    //MARK: Session initialization

    /**
     * Gets the DRMContentFormat for this content
     *
     * @return The DRMContentFormat for this content
     */
    public DRMContentFormat getDRMContentFormat();

    /**
     * Gets the original content URI
     *
     * @return The original content URI
     */
    public URI getOriginalContentURI();

    /**
     * Gets the media player used to play this content
     *
     * @param aContext The activity context to use with the returned MediaPlayer instance.
     * @return The retrieved media player
     */
    public MediaPlayer retrieveMediaPlayer(final Context aContext);

    /**
     * Gets the media player used to play this content
     *
     * @param aContext The activity context to use with the returned MediaPlayer instance.
     * @param aDRMLicenseAcquisitionHandler The handler the media player should use to retrieve the DRM rights
     * @return The retrieved media player
     */
    public MediaPlayer retrieveMediaPlayer(final Context aContext, final DRMLicenseAcquisitionHandler aDRMLicenseAcquisitionHandler);

    /**
     * Opens a new DRM consumption session.
     * <p>
     * @return The consumption URL
     */
    public URI open();

    /**
     * Opens a new DRM consumption session.
     *
     * @param aDRMLicenseAcquisitionHandler The instance of {@link DRMLicenseAcquisitionHandler} that will be used to acquire DRM licences
     * @return The consumption URL
     */
    public URI open(final DRMLicenseAcquisitionHandler aDRMLicenseAcquisitionHandler);

    /**
     * Gets the session ID
     *
     * @return The session ID
     */
    public UUID getSessionID();

    /**
     * Gets the DRM Content state
     *
     * @return the DRM Content state
     */
    public DRMContentState getDRMContentState();

    /**
     * Gets the DRM rights for this content.
     *
     * @return The DRMRights object
     */
    public DRMRights getDRMRights();

    /**
     * Gets meta data
     *
     * @param aDRMMetaData The key of the meta data
     * @return String The value corresponding to the key
     */
    public String getMetaData(DRMMetaData aDRMMetaData);

    /**
     * Returns true if this DRMContent object is encrypted/protected,
     * or false if it's a regular plaintext content.
     *
     * @return True if this DRMContent object is encrypted/protected
     */
    public boolean isProtected();

    /**
     * Returns true if this DRMContent object was created using a multi-key URL string
     *
     * @return True if this DRMContent object was created using a multi-key URL string
     */
    public boolean isMultiKey();

    /**
     * Returns true if this DRMContent object was created using a headerless URL string
     *
     * @return True if this DRMContent object was created using a headerless URL string
     */
    public boolean isHeaderless();

    /**
     * Returns true if this DRMContent object is live streaming
     *
     * @return True if this DRMContent object is live streaming
     */
    public boolean isLive();


    /**
     * Sets the value of a DRM security handler custom data entry
     * @param aCustomData The custom data string to be set
     */
    public void setCustomData(String aCustomData);

    /**
     * Retrieves the challenge for the given DRM scheme
     * @param aDRMScheme The DRMScheme describing the DRM subsystem to retrieve the challenge for
     * @return String The challenge
     */
    public String retrieveChallenge(DRMScheme aDRMScheme);

    /**
     * Retrieves the challenge for the given DRM scheme and descriptor
     * @param aDRMScheme The DRMScheme describing the DRM subsystem to retrieve the challenge for
     * @param aDescriptorString The String corresponding to the DRM descriptor to get the challenge for
     * @return String The challenge
     */
    public String retrieveChallenge(DRMScheme aDRMScheme, String aDescriptorString);

    //MARK: -
    //MARK: Stream management

    /**
     * Gets the list of audio tracks
     *
     * @return the list of audio tracks
     */
    public List<AudioTrack> getAudioTracks();

    /**
     * Gets the list of subtitle tracks
     *
     * @return the list of subtitle tracks
     */
    public List<SubtitleTrack> getSubtitleTracks();

    /**
     * Sets the audio track. aAudioTrack should be one of the instances returned by {@link #getAudioTracks()}.
     *
     * @param aAudioTrack The aAudioTrack to set.
     */
    public void setAudioTrack(final AudioTrack aAudioTrack);

    /**
     * Sets the audio track representing the requested audio language track and quality. aAudioTrack should be one of the instances returned by {@link #getAudioTracks()}.
     * <code>aAudioQualityLevel</code> should be one of the instances contained by the <code>mAudioQualityLevels</code> field of the <code>
     * aAudioTrack</code> argument.
     *
     * @param aAudioTrack        The aAudioTrack to set.
     * @param aAudioQualityLevel The AudioQualityLevel.
     */
    public void setAudioTrack(final AudioTrack aAudioTrack, final AudioQualityLevel aAudioQualityLevel);


    /**
     * Sets a subtitle file
     *
     * @param aSubtitleFile The subtitle file to be added.
     */
    public void setSubtitleFile(String aSubtitleFile);

    /**
     * Sets a subtitle track to show. If aSubtitleTrack is NO_SUBTITLE_TRACK, then the current track (if any) is stopped.
     *
     * @param aSubtitleTrack The subtitle track to set.
     */
    public void setSubtitleTrack(SubtitleTrack aSubtitleTrack);

    /**
     * Returns a list of DRMContent.VideoQualityLevel objects that describe the available video quality levels.
     *
     * @return A list of DRMContent.VideoQualityLevel objects
     */
    public List<VideoQualityLevel> getVideoQualityLevels();

    /**
     * Restricts selected Video Quality Levels to those which match the specified video selector name and value combination.
     */
    public void applyVideoQualityLevelSelector(final String aSelectorName, final String aSelectorValue);

    /**
     * Sets the list of video quality levels to be considered when selecting the stream to play.
     */
    public void setVideoQualityLevels(final List<VideoQualityLevel> aVideoQualityLevels);

    /**
     * Returns the selected video quality levels list.
     *
     * @return the selected video quality levels list.
     */
    public List<VideoQualityLevel> getSelectedVideoQualityLevels();

    /**
     * Returns true if the selected content has multiple video quality levels
     *
     * @return true if the selected content has multiple video quality levels
     */
    public boolean hasMultipleVideoQualityLevels();


    /**
     * If DRM protection is applied requests associated licenses and embeds them into the content.
     */
    public void embedLicenses();


    //MARK: -
    //MARK: Session termination

    /**
     * Stops playback only
     */
    public void stopPlayback();

    /**
     * Ends this session
     */
    public void release();

    /**
     * Deletes the embedded rights, if any
     */
    public void deleteRights();

    /**
     * Deletes all currently cached data.
     *
     * @return whether the cached data was cleared
     */
    public boolean clearCachedData();

    /**
     * Indicates whether this DRMContent object has any cached data
     *
     * @return True if this DRMContent object has any cached data
     */
    public boolean hasCachedData();

    /**
     * Returns the audio track currently set on this content.
     */
    public AudioTrack getAudioTrack();

    public SubtitleTrack getSubtitleTrack();

    public AudioQualityLevel getAudioQualityLevel();

    public void setDRMContentListener(DRMContentListener listener);

    public DRMContentListener getDRMContentListener();

    public void setHDMIControl(HDMIControl control);

    public void setSessionID(UUID sessionId);

    //Download and play
    public boolean isDownloadAndPlay();

    public DRMCacheInfo getDRMCacheInfo();

    public void addSubtitles(List<Subtitle> subtitles);

    public void addRawSubtitles(FourCC format, String language, byte[] data, long length);

    public DRMScheme getDRMScheme();

    void startConsumption();

    void stopConsumption();

    UUID getDownloadAndPlayIdentifier();

    DRMRights getCachedDRMRights();

    Subtitle getSubtitle(int index);

    /**
     * Options for enableDownloadAndPlay. Any field not set uses the defaults declared here.
     */
    public static class DownloadAndPlayRequest {
        public VideoQualityLevel mVideoQualityLevel;
        /**
         * Arrays.asList returns a fixed-size list, so add and remove throw
         * UnsupportedOperationException. Replace the whole list to change the tracks.
         */
        public List<AudioTrack> mAudioTracks = Arrays.asList(DEFAULT_AUDIO_TRACK);
        /**
         * The shared constant is used by reference, so changing its fields changes the default for
         * every request.
         */
        public AudioQualityLevel mAudioQualityLevel = DEFAULT_AUDIO_QUALITY_LEVEL;
        /**
         * Starts empty and can be grown, unlike mAudioTracks.
         */
        public List<SubtitleTrack> mSubtitleTracks = new ArrayList<>();
    }

    String getContentType();

    UUID enableDownloadAndPlay();

    UUID enableDownloadAndPlay(VideoQualityLevel videoQualityLevel);

    /**
     * Takes all options in one request object.
     */
    UUID enableDownloadAndPlay(DownloadAndPlayRequest request);
}
