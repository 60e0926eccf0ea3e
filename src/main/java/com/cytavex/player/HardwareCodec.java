/*
 * Decodes H264 video and AAC audio through an Android MediaCodec, turning container packets into
 * input the platform decoder accepts. The constructor builds a MediaFormat from stream parameters
 * and codec config. It then either adopts a codec that an earlier instance of the same mime type
 * parked in the static per-type maps, or searches the codec list and configures a new one. Each
 * decodeFrame call feeds one packet through enqueueInputBuffer, which rewrites NAL units, SPS data
 * or ADTS headers and builds DRM subsamples. It also pulls decoded output through dequeueBuffer
 * into a queue and hands at most one output descriptor back to the caller. The caller returns
 * outputs with releaseBuffer. close() parks a started video codec and its timing state for reuse,
 * and a static initializer sets per-chipset workaround flags before any instance exists.
 */
package com.cytavex.player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.googlecode.mp4parser.h264.model.VUIParameters;
import com.googlecode.mp4parser.h264.read.CAVLCReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.UUID;

/**
 * Compiled against API 19 but run on later releases too; behaviour that differs before and after
 * API 21 is chosen at runtime through sOldAPI rather than separate classes.
 */
@SuppressLint("NewApi")
@TargetApi(19)
public class HardwareCodec{

	private static final String TAG = "HardwareCodec";
	public static final String MIME_TYPE_H264 = MediaFormat.MIMETYPE_VIDEO_AVC;
	public static final String MIME_TYPE_AAC = MediaFormat.MIMETYPE_AUDIO_AAC;
	private MediaCodec mCodec = null;
	private MediaFormat mFormat = null, mOutputFormat = null;
	private String mType = null;
	private boolean mEncrypted = false;
	/**
	 * Byte width of the big-endian length prefix in front of each NAL unit in avcC-framed input,
	 * read from the extradata by extractH264Info; 4 until extradata says otherwise.
	 */
	private int mNalUnitLengthSize = 4;
	/**
	 * Signaled is set once an end-of-stream input buffer has been queued; Received is set when an
	 * output buffer carries the end-of-stream flag, and new input arriving after that forces a
	 * codec flush.
	 */
	private boolean mEndOfStreamSignaled = false, mEndOfStreamReceived = false;
	/**
	 * Buffer arrays fetched once after start and used only when sOldAPI is true; newer releases
	 * look buffers up by index instead.
	 */
	private ByteBuffer[] mInputBuffers = null, mOutputBuffers = null;
	/**
	 * mSPS and mPPS hold the last parameter set of each kind from avcC extradata, each prefixed
	 * with a 00 00 00 01 start code so it can be passed as csd or copied inline.
	 */
	private ByteBuffer mSPS = null, mPPS = null, mInitData = null;
	/**
	 * True once the codec has the parameter sets, either as csd at configure time or inline; while
	 * false, SPS and PPS are inserted in front of the next IDR or SEI NAL unit.
	 */
	private boolean mSentPPS = false;
	/**
	 * Offset subtracted from pts on input and added back on output; -1 means not yet known. For
	 * avcC input it becomes the dts of the first IDR packet, for every other input it is 0.
	 */
	private long mDtsOffset = -1;
	/**
	 * Number of non-empty input buffers queued minus outputs received; the end-of-stream drain
	 * loop in decodeFrame polls only while this is positive.
	 */
	private int mEnqueued = 0;
	private String mCodecName = null;
	/**
	 * The static maps form a cache keyed by mime type: close() stores a codec and its timing
	 * state, and the constructor removes and adopts them, so each entry has at most one owner.
	 */
	private static HashMap<String, MediaCodec> sMediaCodecPerType = new HashMap<String, MediaCodec>();
	private static HashMap<String, Long> sDtsOffsetPerType = new HashMap<String, Long>();
	private static HashMap<String, Long> sLastDtsPerType = new HashMap<String, Long>();
	private static HashMap<String, Integer> sEnqueuedPerType = new HashMap<String, Integer>();
	private static HashMap<String, HashMap<Integer, Boolean>> sOuputsPerType = new HashMap<String, HashMap<Integer,Boolean>>();
	/**
	 * Weak so that the cache does not keep the surface alive; a collected or different surface
	 * makes the next constructor release every cached codec.
	 */
	private static WeakReference<Surface> sCurrentSurface = null;
	private static boolean sOldAPI = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
	private static boolean sRenderTime = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	private int mMaxInputSize = -1;
	private boolean mIsVideo = false;
	private boolean mGotOneFrame = false;
	private boolean mStarted = false;
	private boolean mIsAvc = false;
	private boolean mIsADTS = false;
	private boolean mCodecStarted = false;
	private static boolean mIsBTV = false;
	private Surface mSurface = null;
	private long mLastPts = -1;
	private long mLastDts = 0;
	/**
	 * One-element out parameter: enqueueInputBuffer sets drop[0] to 1 when it discards a packet,
	 * which decodeFrame turns into -104.
	 */
	private int[] mDrop = new int[1];
	/**
	 * When true, queueSecureInputBuffer calls from all instances are serialized on the static
	 * mSecureLock; loadSpecifics may also switch this on for some decoders and devices.
	 */
	private static boolean mSynchronizeForSecureQueueBuffer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

	/**
	 * Largest reorder depth seen so far, estimated in enqueueInputBuffer from pts minus dts
	 * divided by duration, plus one.
	 */
	private int mCacheSize = 1;

	private MediaCrypto mCrypto = null;
	private boolean mRequireSecure = false;

	/**
	 * Output descriptors waiting to be handed out, oldest first; decodeFrame removes one per call,
	 * and the layout of each array is given where it is built in dequeueBuffer.
	 */
	private List<Object[]> mOutputs = new ArrayList<Object[]>();

	private int mWidth, mHeight;
	public boolean forceHardwareIfPossible = false;

	/**
	 * Creates or reuses a hardware decoder for the given stream.
	 * @param type Mime type of the stream
	 * @param surface Surface to render video to
	 * @param schemeUuid UUID of DRM scheme
	 * @param keyId DRM init data passed to MediaCrypto
	 * @param width Requested width, may not be used
	 * @param height Requested height, may not be used
	 * @param sampleRate Samplerate for audio codecs
	 * @param channels Number of channels for audio codecs
	 * @param codecTag Specific codec info for audio (ADTS or not)
	 * @param conf Codec configuration data (H264 extradata or AAC config)
	 * @param useOriginalSize Whether codecs without adaptive playback may be used
	 * @throws Exception Exception in case we weren't able to create the codec
	 */
	public HardwareCodec(String type, Surface surface, UUID schemeUuid, byte[] keyId, int width, int height, int sampleRate, int channels, int codecTag, ByteBuffer conf, boolean useOriginalSize) throws Exception{
		// prepareMediaFormat runs before the cache is consulted because it sets mIsVideo, which
		// the adaptive check and the EOS signalling below depend on.
		mType = type;
		mFormat = new MediaFormat();
		mSurface = surface;

		// mUseNonAdaptive is static, so this assignment changes codec selection for every instance
		// created afterwards, audio included.
		mUseNonAdaptive = useOriginalSize || forceHardwareIfPossible;

		// DRM is set up only when both the scheme and the init data are given; the MediaCrypto
		// then reports whether this mime type needs a secure decoder, which steers the codec
		// search.
		if (schemeUuid != null && keyId != null){
			mCrypto = new MediaCrypto(schemeUuid, keyId);
			mRequireSecure = mCrypto.requiresSecureDecoderComponent(mType);
			Log.i(TAG, "this MediaCodec must handle DRM (" + type + ") , requires secure codec: " + mRequireSecure);
		}

		prepareMediaFormat(type, width, height, sampleRate, channels, codecTag, conf);
		//Release cached codecs when the surface changed
		if (sCurrentSurface == null || sCurrentSurface.get() == null || sCurrentSurface.get() != surface){
			Collection<MediaCodec> values = sMediaCodecPerType.values();
			Iterator<MediaCodec> it = values.iterator();
			while (it.hasNext()){
				MediaCodec mediaCodec = it.next();
				try{
					mediaCodec.release();
				}catch(Exception ex){
				}
			}
			sMediaCodecPerType.clear();
			sDtsOffsetPerType.clear();
			sEnqueuedPerType.clear();
			sOuputsPerType.clear();
			sLastDtsPerType.clear();
			sCurrentSurface = null;
		}
		if (mCrypto != null){
			mEncrypted = true;
		}
		// Each cached value is removed rather than read, so the cache gives up ownership whether
		// or not reuse succeeds below.
		Long dtsOffset = sDtsOffsetPerType.remove(mType);
		Integer enqueued = sEnqueuedPerType.remove(mType);
		MediaCodec codec = sMediaCodecPerType.remove(mType);
		Long lastDtsBuffer = sLastDtsPerType.remove(mType);
		HashMap<Integer, Boolean> outputed = sOuputsPerType.remove(mType);
		// The restored map holds output buffer indices the previous instance handed out and had
		// not yet released, so a later flush can still give them back.
		if (outputed != null) mOutputed = outputed;
		boolean adaptive = false;
		try{
			// A reused codec counts as adaptive when the whitelist flag is set, or when it
			// advertises adaptive playback and is not forced non-adaptive; codec recreation forced
			// globally, an API level below 19, or any exception while querying capabilities leaves
			// it non-adaptive.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !mForceCodecRecreation && (mWhitelisted || (codec != null && codec.getCodecInfo() != null && codec.getCodecInfo().getCapabilitiesForType(mType).isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_AdaptivePlayback) && !mForceNonAdaptive))){
				adaptive = true;
			}
		}catch(Exception ex){
		}

		try{
			// A cached codec is already started, so mCodecStarted is set directly; mSentPPS is
			// cleared so this stream's SPS and PPS are inserted inline before the first IDR,
			// because the adopted codec was configured with another stream's csd.
			if (codec != null){
				Log.w(TAG, "try to reuse old codec, video="+mIsVideo+", dtsOffset=" + dtsOffset);
				mCodec = codec;
				mCodecStarted = true;
				mSentPPS = false;
				if (dtsOffset != null) mDtsOffset = dtsOffset;
				if (lastDtsBuffer != null) mLastDts = lastDtsBuffer;
				if (enqueued != null) mEnqueued = enqueued;
				if (sOldAPI){
					mInputBuffers = codec.getInputBuffers();
					mOutputBuffers = codec.getOutputBuffers();
				}
			}
		}catch(Exception ex){
			Log.e(TAG, "exception when trying to reuse codec: " + ex.getMessage());
			ex.printStackTrace();
		}finally{
			// If adoption failed before mCodec was assigned, the cached codec now has no owner and
			// is released here.
			if (mCodec == null && codec != null){
				//Could not reuse codec, release it
				codec.release();
			}
		}


		// A non-adaptive decoder cannot switch to a new stream's format, so the adopted codec is
		// marked for recreation and end of stream is queued immediately. decodeFrame then drains
		// its remaining frames before building a fresh codec.
		if (mIsVideo && !adaptive && mCodec != null){
			Log.e(TAG, "Codec does not support adaptive playback, release and create a new one");
			mRecreateCodec = true;
			mSentPPS = true;
			try{
				if (enqueueInputBuffer(null, null, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM, 0, mDrop)){
					Log.i(TAG, "end of stream signaled");
					mEndOfStreamSignaled = true;
				}
			}catch(Exception ex){
			}
		}
		
		// Reached with no usable cached codec; createCodec throws when no decoder fits, and the
		// exception leaves the constructor.
		if (mCodec == null){
			createCodec();
		}
	}


	/**
	 * Fills mFormat from the stream parameters. For H264 it sets width and height and parses avcC
	 * extradata; for AAC it sets rate, channels, ADTS mode and csd-0. Any other mime type gets
	 * only KEY_MIME, and parse errors are logged and swallowed, so the format may lack csd.
	 */
	private void prepareMediaFormat(String type, int width, int height, int sampleRate, int channels, int codecTag, ByteBuffer conf){
		mFormat.setString(MediaFormat.KEY_MIME, type);
		if (MIME_TYPE_H264.equalsIgnoreCase(type)){
			mIsVideo = true;
			Log.i(TAG, "Extracting infos for type " + type + " with size " + width + "x" + height);
			// A non-positive size or the useMaxWidth workaround gives the 1920x1088 default
			// instead of the stream size.
			if (width > 0 && !useMaxWidth)
				mFormat.setInteger(MediaFormat.KEY_WIDTH, width);
			else
				mFormat.setInteger(MediaFormat.KEY_WIDTH, 1920);
			if (height > 0 && !useMaxWidth)
				mFormat.setInteger(MediaFormat.KEY_HEIGHT, height);
			else
				mFormat.setInteger(MediaFormat.KEY_HEIGHT, 1088);
			// The requested size is kept even when the format got the defaults, because
			// createCodec raises the maximum dimensions to at least these values.
			mWidth = width;
			mHeight = height;
			
			if (conf != null){
				try{
					extractH264Info(mFormat, conf);
				}catch(Exception ex){
					ex.printStackTrace();
					Log.e(TAG, "error extracting H264 info!");
				}
			}
		}else if (MIME_TYPE_AAC.equalsIgnoreCase(type)){
			Log.i(TAG, "Extracting infos for type " + type + " with sample rate " + sampleRate + " and channels: " + channels);
			mFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
			mFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channels);
			mFormat.setInteger(MediaFormat.KEY_IS_ADTS, 0);

			try{
				extractAACInfo(mFormat, codecTag, conf);
			}catch(Exception ex){
				ex.printStackTrace();
				Log.e(TAG, "error extracting AAC info!");
			}
		}
	}

	/**
	 * Workaround flags shared by all instances, set once by loadSpecifics in the static
	 * initializer; mUseNonAdaptive is also overwritten by each constructor.
	 */
	private static boolean mWhitelisted = false;
	private static boolean mNoMaxResolution = false;
	private static boolean mRemoveNalTypeNine = false;
	private static boolean mForceHighProfile = false;
	private static boolean mForceNonAdaptive = false;
	private static boolean mUseNonAdaptive = false;
	/**
	 * When positive, overrides max_dec_frame_buffering and num_reorder_frames in SPS units found
	 * in Annex B input.
	 */
	private static int mLimitRefFrameBuffering = 0;
	private static boolean mSendSPSPPSSeparately = false;
	private static boolean mSetMaxInputSize = true;
	private static boolean mAlwaysUseSecure = false;
	private static boolean mRetryCreate = false;

	//Per-chipset decoder workarounds, selected from the available H264 decoders
	private static void loadSpecifics(){
		// Checks every H264 decoder name against a list of chipset prefixes. Because the loop
		// visits all codecs, flags from several matching decoders accumulate, and a later match
		// can overwrite a value an earlier one set, as with mNoMaxResolution.
		try {
			final int numCodecs = MediaCodecList.getCodecCount();
			for (int i = 0; i < numCodecs; i++) {
				MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
				String[] types = codecInfo.getSupportedTypes();
				for (int j = 0; j < types.length; j++) {
					if (types[j].toLowerCase().equals(MIME_TYPE_H264)){
						if (codecInfo.getName().toUpperCase().contains("OMX.MARVEL")){
							mRemoveNalTypeNine = true;
							mForceHighProfile = true;

							if ("TVBox".equals(Build.MODEL)){
								mSetMaxInputSize = false;
								mNoMaxResolution = true;
								mSynchronizeForSecureQueueBuffer = true;
							}
						}else if (codecInfo.getName().toUpperCase().contains("OMX.SPRD")){
							mRemoveNalTypeNine = true;
							mSetMaxInputSize = false;
							mLimitRefFrameBuffering = 2;
						}else if (codecInfo.getName().toUpperCase().contains("OMX.VPU")){
							mForceNonAdaptive = true;
						}else if (codecInfo.getName().toUpperCase().contains("OMX.MTK")){
							mRemoveNalTypeNine = true;
							mSetMaxInputSize = false;
						}else if (codecInfo.getName().toUpperCase().contains("OMX.QCOM")){
							mNoMaxResolution = false;
						}else if (codecInfo.getName().toUpperCase().contains("OMX.INTEL")){
							mNoMaxResolution = false;
							mForceNonAdaptive = true;
							mSynchronizeForSecureQueueBuffer = true;
							mSendSPSPPSSeparately = true;
						}else if (codecInfo.getName().toUpperCase().contains("OMX.AMLOGIC")){
							mWhitelisted = true;
							useMaxWidth = true;
						}else if (codecInfo.getName().toUpperCase().contains("OMX.EXYNOS")){
							mSetMaxInputSize = false;
							mSynchronizeForSecureQueueBuffer = true;
						}else if (codecInfo.getName().toUpperCase().contains("OMX.RK")){
							mForceNonAdaptive = true;
							mSetMaxInputSize = false;
							mNoMaxResolution = true;
							mAlwaysUseSecure = false;
							mRetryCreate = true;
						}
					}
				}
			}
		}catch(Exception ex){}
		
		if ("ONE E1003".equals(Build.MODEL)){
			mSetMaxInputSize = false;
			mForceNonAdaptive = true;
		}

		if (android.os.Build.MANUFACTURER.equalsIgnoreCase("SONY")){
			mSynchronizeForSecureQueueBuffer = true;
		}
	}

	/**
	 * Uses the static codec list available before API 21 and returns the first non-encoder,
	 * non-blacklisted decoder for mType that qualifies. As a side effect it stores mCapabilities,
	 * mAdaptive and mMaxFrameSize of the video candidates it inspects, and createCodec later reads
	 * them.
	 */
	private String findCodecNameV16(boolean secure){
		Log.d(TAG, "findCodecNameV16: " + Build.VERSION.SDK_INT);
		String codecName = null;
		boolean secureSupported = false;
		final int numCodecs = MediaCodecList.getCodecCount();
		outer:
		for (int i = 0; i < numCodecs; i++) {
			MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
			String[] types = codecInfo.getSupportedTypes();
			if (codecInfo.isEncoder()) continue;
			if (mBlacklisted.contains(codecInfo.getName())){
				Log.w(TAG, "codec blacklisted: " + codecInfo.getName());
				continue;
			}

			for (int j = 0; j < types.length; j++) {
				if (types[j].equals(mType)) {
					// A video decoder qualifies when it is adaptive, whitelisted, used for DRM or
					// non-adaptive use is allowed; otherwise the scan moves on to the next codec.
					if (mIsVideo){
						try{
							Log.d(TAG, "possible codec canditate: " + codecInfo.getName());
							if (mBlacklisted.contains(codecInfo.getName())){
								Log.i(TAG, codecInfo.getName() + " is blacklisted");
								continue;
							}
							mCapabilities = codecInfo.getCapabilitiesForType(mType);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mCapabilities != null){
								mAdaptive = mCapabilities.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_AdaptivePlayback) && !mForceNonAdaptive;
							}
							try{
								mMaxFrameSize = maxH264DecodableFrameSize(mCapabilities);
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
									MediaCodecInfo.CodecCapabilities caps = codecInfo.getCapabilitiesForType(mType);
									// Secure support is queried only from API 21, so below that
									// secureSupported stays false and a required secure decoder
									// always gets the suffix below.
									secureSupported = caps.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback);
								}
							}catch(Exception ex){}
							Log.d(TAG, "codec supports adaptive playback: " + mAdaptive);
							if (secure || mAlwaysUseSecure) Log.d(TAG, "codec supports secure playback: " + secureSupported);
							if (mAdaptive || mWhitelisted || mEncrypted || mUseNonAdaptive){
								codecName = codecInfo.getName();
								break outer;
							}
						}catch(Exception ex){
							ex.printStackTrace();
							if (mWhitelisted || mEncrypted || mUseNonAdaptive){
								codecName = codecInfo.getName();
								break outer;
							}
						}
					}else if (!codecInfo.isEncoder() && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP || !"CIPAACDecoder".equals(codecInfo.getName())) && !"CIPMP3Decoder".equals(codecInfo.getName()) && !"CIPVorbisDecoder".equals(codecInfo.getName()) && !"AACDecoder".equals(codecInfo.getName()) && !"MP3Decoder".equals(codecInfo.getName())){
						try{
							Log.d(TAG, "possible audio codec canditate: " + codecInfo.getName());
							codecName = codecInfo.getName();
							break outer;
						}catch(Exception ex){
							ex.printStackTrace();
							codecName = codecInfo.getName();
							break outer;
						}
					}
				}
			}
		}

		// When a secure decoder is required or forced and the chosen codec did not report secure
		// playback, the secure variant is requested by appending ".secure" to the name.
		if (codecName != null && !secureSupported && (mRequireSecure || mAlwaysUseSecure)){
			codecName = codecName + ".secure";
		}

		return codecName;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private String findCodecNameV21(boolean secure){
		// ALL_CODECS is used for encrypted video because it also lists secure decoder variants,
		// which REGULAR_CODECS leaves out.
		MediaCodecList mcList = new MediaCodecList(secure ? MediaCodecList.ALL_CODECS : MediaCodecList.REGULAR_CODECS);
		MediaCodecInfo[] codecs = mcList.getCodecInfos();
		String codecName = null;

		Log.i(TAG, "findCodecNameV21");
		for (int i = 0; i < codecs.length; i++) {
			MediaCodecInfo codecInfo = codecs[i % (codecs.length)];

			String[] types = codecInfo.getSupportedTypes();
			if (codecInfo.isEncoder()) continue;

			for (int j = 0; j < types.length; j++) {
				if (types[j].equals(mType)) {
					if (mIsVideo){
						try{
							Log.i(TAG, "possible codec canditate: " + codecInfo.getName());
							if (mBlacklisted.contains(codecInfo.getName())){
								Log.i(TAG, codecInfo.getName() + " is blacklisted");
								continue;
							}
							mCapabilities = codecInfo.getCapabilitiesForType(mType);
							mAdaptive = mCapabilities.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_AdaptivePlayback) && !mForceNonAdaptive;
							boolean secureSupported = mCapabilities.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback);
							// The width is capped at 1920 and the height is the largest supported
							// for that width; createCodec uses the pair for KEY_MAX_WIDTH,
							// KEY_MAX_HEIGHT and the max input size.
							mMaxWidth = mCapabilities.getVideoCapabilities().getSupportedWidths().getUpper();
							if (mMaxWidth > 1920) mMaxWidth = 1920;
							mMaxHeight = mCapabilities.getVideoCapabilities().getSupportedHeightsFor(mMaxWidth).getUpper();
							Log.i(TAG, "video codec supports adaptive playback: " + mAdaptive + ", max resolution: " + mMaxWidth + "x" + mMaxHeight);
							Log.i(TAG, "video codec supports secure playback: " + secureSupported);
							// A qualifying decoder is returned at once unless a secure one is
							// needed. For example, encrypted video with mRequireSecure true is
							// returned only from a decoder reporting FEATURE_SecurePlayback;
							// otherwise the scan continues.
							if (mAdaptive || mWhitelisted || mEncrypted || mUseNonAdaptive || mAlwaysUseSecure){
								if ((!mAlwaysUseSecure && (!secure || !mRequireSecure)) || secureSupported) return codecInfo.getName();
							}
						}catch(Exception ex){
							ex.printStackTrace();
							Log.w(TAG, "exception findCodecNameV21: " + ex.getMessage());
							// A decoder whose capabilities threw is only remembered as a fallback;
							// a later qualifying decoder still wins through the early return.
							if (mWhitelisted || mEncrypted || mUseNonAdaptive){
								codecName = codecInfo.getName();
							}
						}
					}else if (!codecInfo.isEncoder() && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP || !"CIPAACDecoder".equals(codecInfo.getName())) && !"CIPMP3Decoder".equals(codecInfo.getName()) && !"CIPVorbisDecoder".equals(codecInfo.getName()) && !"AACDecoder".equals(codecInfo.getName()) && !"MP3Decoder".equals(codecInfo.getName())){
						Log.i(TAG, "possible audio codec canditate: " + codecInfo.getName());
						if (mBlacklisted.contains(codecInfo.getName())){
							Log.i(TAG, codecInfo.getName() + " is blacklisted");
							continue;
						}
						try{
							mCapabilities = codecInfo.getCapabilitiesForType(mType);
							boolean secureSupported = mCapabilities.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback);
							Log.i(TAG, "audio codec supports secure playback: " + secureSupported);
							// Audio keeps the first acceptable decoder but finishes the scan, so
							// the returned name is the earliest match in list order.
							if (codecName == null) codecName = codecInfo.getName();
						}catch(Exception ex){
							ex.printStackTrace();
							if (codecName == null) codecName = codecInfo.getName();
						}
					}
				}
			}
		}

		return codecName;
	}

	private String findCodecName(){
		String codecName = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			// Only encrypted video asks for secure decoders. When the API 21 search finds nothing
			// for DRM or forced-secure playback, the legacy search runs as a fallback because it
			// can append the ".secure" suffix.
			codecName = findCodecNameV21(mEncrypted && mIsVideo);
			if ((mAlwaysUseSecure || mEncrypted) && codecName == null){
				codecName = findCodecNameV16(mEncrypted && mIsVideo);
			}
		}else{
			codecName = findCodecNameV16(mEncrypted && mIsVideo);
		}
		return codecName;
	}

	/**
	 * Calculate an estimate of how big the input size should be for an H264 video, from the
	 * levels supported by the codec.
	 * @param caps Capabilities of the MediaCodec
	 * @return a quarter of the largest frame size in pixels of the supported levels
	 */
	public static int maxH264DecodableFrameSize(MediaCodecInfo.CodecCapabilities caps) {
		int result = 0;

		// For each profile/level pair the codec supports, calculate the
		// corresponding maximum frame size.
		for (int l = 0; l < caps.profileLevels.length; l++) {
			// Levels missing from the table give -1, which divides to 0 and so never raises the
			// result. For example, level 4.1 gives 8192 * 256 = 2,097,152 pixels, and a quarter of
			// that is 524,288.
			result = Math.max(
					avcLevelToMaxFrameSize(caps.profileLevels[l].level) / 4,
					result);
		}

		Log.i(TAG, "max pixels is " + result*4);

		// Return the result.
		return result;
	}
	private static native void lock_mutex();
	private static native void unlock_mutex();
	private boolean mOutputFormatChanged = false;

	private int mMaxWidth = 0, mMaxHeight = 0, mMaxFrameSize = 0;
	/**
	 * Wall-clock time of the last output handed out. Starting at Long.MAX_VALUE makes the current
	 * time minus it negative, so decodeFrame treats output as still pending until the first frame
	 * arrives.
	 */
	private long mLastOutput = Long.MAX_VALUE;
	private MediaCodecInfo.CodecCapabilities mCapabilities = null;
	/**
	 * num_ref_frames of the last avcC SPS that was rewritten; 100 until such an SPS has been
	 * parsed.
	 */
	private int mNumRefFrames = 100;
	/**
	 * When true, SPS and PPS NAL units in avcC input are skipped instead of copied, and the DRM
	 * clear-byte counts are shortened to match.
	 */
	private boolean mIgnoreSPSInStream = false;

	/**
	 * Finds a decoder, creates it, finishes mFormat with size limits, configures it and starts it.
	 * It throws when no decoder fits or configure or start fails, and callers depend on it
	 * resetting the enqueued count and the outputs map for the new codec.
	 */
	@SuppressLint("NewApi")
	private void createCodec() throws Exception{
		Log.i(TAG, "creating a new codec of type " + mType + ", isVideo=" + (mIsVideo?"true":"false"));

		String codecName = findCodecName();
		Log.i(TAG, "will use codec: " + codecName);
		if (codecName == null){
			Log.e(TAG, "cannot use hardware codecs for type: " + mType);
			throw new Exception("hardware codec unavailable for type: " + mType);
		}

		mCodecName = codecName;
		
		if (codecName != null){
			mCodec = MediaCodec.createByCodecName(codecName);
		}
        // A fresh codec has nothing in flight, so the counters inherited from a released or cached
        // codec must not carry over.
        mEnqueued = 0;
        mOutputed = new HashMap<Integer, Boolean>();
        
        // Maximum dimensions are declared only for adaptive or whitelisted video above API 18,
        // unless the chipset flag forbids them. The 1920x1088 default covers the legacy search,
        // which never sets mMaxWidth, and a larger stream raises it: with mMaxWidth 1920 and a
        // width of 3840, 3840 is used.
        if (mIsVideo){
			if (mAdaptive || mWhitelisted){
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
					if (!mNoMaxResolution){
						int max_width = mMaxWidth == 0 ? 1920 : mMaxWidth;
						int max_height = mMaxHeight == 0 ? 1088 : mMaxHeight;
						max_width = Math.max(max_width, mWidth);
						max_height = Math.max(max_height, mHeight);
						Log.d(TAG, "set max video size: " + max_width + "x" + max_height);
						mFormat.setInteger(MediaFormat.KEY_MAX_WIDTH, max_width);
						mFormat.setInteger(MediaFormat.KEY_MAX_HEIGHT, max_height);
					}
				}
			}
        }

        // From API 21 the max input size is three quarters of the maximum pixel count, capped at 2
        // MiB; 1920x1088 gives 1,566,720, below the 2,097,152 cap. When the workaround flag or a
        // non-adaptive codec rules it out, 0 is stored. Audio never sets mAdaptive, so it always
        // gets 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			int max_width = mMaxWidth == 0 ? 1920 : mMaxWidth;
			int max_height = mMaxHeight == 0 ? 1088 : mMaxHeight;
			if (mSetMaxInputSize && mAdaptive){
				mFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, Math.min(max_width * max_height * 3 / 4, 2 * 1024 * 1024));
				Log.d(TAG, "set max frame size: " + max_width + "x" + max_height + ", " + Math.min(max_width * max_height * 3 / 4, 2 * 1024 * 1024));
			}else{
				mFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
				Log.d(TAG, "set max frame size: " + max_width + "x" + max_height + ", " + 0);
			}
        }else{
			// Before API 21 the level-based estimate from the codec search is used, with the same
			// 1,566,720 default when it is 0.
			Log.d(TAG, "max frame size(16): " + (mMaxFrameSize == 0 ? 1920 * 1088 * 3 / 4 : mMaxFrameSize));
			if (mSetMaxInputSize && mAdaptive){
				mFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, mMaxFrameSize == 0 ? 1920 * 1088 * 3 / 4 : mMaxFrameSize);
			}else{
				mFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
			}
        }

		Log.i(TAG, "will configure codec of type " + mType + (mSurface != null && mSurface.isValid() == true ? " with valid surface" : ""));
		try{
			// Only video with a valid surface renders to it; audio and video without a usable
			// surface get null and decode into byte buffers. The MediaCrypto is passed whenever
			// DRM was set up.
			mCodec.configure(mFormat, ((mSurface != null && mIsVideo && mSurface != null && mSurface.isValid()) == false ? null : mSurface), mCrypto, 0);
			Log.i(TAG, "codec " + mType + " configured");
		}catch(Exception ex){
			// The codec is released on configure failure, and the wrapped exception reaches the
			// constructor or the recreation path in decodeFrame.
			mCodec.release();
			ex.printStackTrace();
			throw new Exception("could not configure codec " + ex.getMessage());
		}
		
		if (mIsVideo && mSurface != null){
			// The scaling mode is set after configure, as the platform requires it.
			mCodec.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);
		}
		
		// Skipped when the codec is already running; the recreation path in decodeFrame clears
		// mCodecStarted before calling here.
		if (!mCodecStarted){
			try{
				Log.w(TAG, "will start codec (calling start) now " + mType);
				mCodec.start();
				mCodecStarted = true;
				
				if (sOldAPI){
					//Before API 21, keep buffer references
					mInputBuffers = mCodec.getInputBuffers();
					mOutputBuffers = mCodec.getOutputBuffers();
				}
				Log.w(TAG, "codec started " + mType);
			}catch(Exception ex){
				Log.e(TAG, "could not start codec " + mType + ": " + ex.getMessage());
				throw new Exception("could not start codec " + ex.getMessage());
			}
		}
	}


	/**
	 * Flushes and releases every cached codec, ignoring errors, and empties the cache under
	 * sCodecsLock, the same lock close() takes while storing codecs.
	 */
	public static void clearCodecs(){
		synchronized(sCodecsLock){
			Log.i(TAG, "clearing codecs");
			try{
				Collection<MediaCodec> values = sMediaCodecPerType.values();
				Iterator<MediaCodec> it = values.iterator();
				while (it.hasNext()){
					MediaCodec mediaCodec = it.next();
					try {
						Log.i(TAG, "releasing one codec");
						try {
							mediaCodec.flush();
						} catch (Exception e) {
						}
						mediaCodec.release();
					} catch (Exception e) {
					}
				}
				sMediaCodecPerType.clear();
				sDtsOffsetPerType.clear();
				sEnqueuedPerType.clear();
				sOuputsPerType.clear();
				sCurrentSurface = null;
			}catch (Exception ex) {
				ex.printStackTrace();
			}
			Log.i(TAG, "clearing codecs done");
		}
	}

	private boolean mHasNal6 = false;
	private boolean mAdaptive = false;
	private boolean mRecreateCodec = false;

	/**
	 * Uses the supplied config as csd-0 when its first five bits, the audio object type, are
	 * nonzero; for example a first byte of 0x12 gives 0x12 >> 3 = 2. Otherwise it may switch to
	 * ADTS mode and builds a config from the sample rate and channel count already in the format.
	 */
	private void extractAACInfo(MediaFormat format, int codecTagNum, ByteBuffer conf){
		if (conf != null && conf.capacity() > 0 && ((conf.get(0) >> 3) & 0x1f) != 0){
			format.setByteBuffer("csd-0", conf);
		}else{
			// Codec tags 0 and 0x0f are treated as ADTS-framed input, so the codec is told to
			// parse ADTS headers itself.
			if (codecTagNum == 0x0f || codecTagNum == 0){
				mIsADTS = true;
				Log.i(TAG, "audio codec uses ADTS");
				format.setInteger(MediaFormat.KEY_IS_ADTS , 1);
			}
			Log.w(TAG, "missing AAC codec config, trying to make one, codec_tag is " + codecTagNum);

			int sample_rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
			int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
			int object_type;

			// Per the log, this tag value selects object type 5; every other tag is built as
			// object type 2.
			if (codecTagNum == 0x48434141){
				Log.i(TAG, "This is AAC-HE (maybe V2), sample_rate is "+ sample_rate + ", channels=" + channels);
				object_type = 5;
			}else{
				Log.i(TAG, "trying with AAC-LC, sample_rate is "+ sample_rate + ", channels=" + channels);
				object_type = 2;
			}

			// Sample-rate index defaults to 4, the index of 44100, for rates missing from the
			// switch.
			int sample_freq = 4;
			switch(sample_rate){
			case 96000:
				sample_freq = 0;
				break;
			case 88200:
				sample_freq = 1;
				break;
			case 64000:
				sample_freq = 2;
				break;
			case 48000:
				sample_freq = 3;
				break;
			case 44100:
				sample_freq = 4;
				break;
			case 32000:
				sample_freq = 5;
				break;
			case 24000:
				sample_freq = 6;
				break;
			case 22050:
				sample_freq = 7;
				break;
			case 16000:
				sample_freq = 8;
				break;
			}

			// Eight channels are written as channel configuration 7; seven or more than eight
			// throw, and prepareMediaFormat catches that, so the format is left without csd-0.
			if (channels == 8) channels = 7;
			else if (channels == 7 || channels > 8) throw new InvalidParameterException("Do not support that many channels");

			// Builds an AudioSpecificConfig: 5 bits object type, 4 bits rate index, 4 bits channel
			// configuration. For LC, 44100 and stereo that is 2 << 3 | 4 >> 1 = 0x12, then (4 & 1)
			// << 7 | 2 << 3 = 0x10.
			ByteArrayOutputStream baos = new ByteArrayOutputStream(2);
			baos.write(((object_type & 0x1f) << 3) | ((sample_freq >> 1) & 7));
			// The HE form adds an extension rate index for twice the core rate and writes four
			// bytes. For example, 24000 stereo gives rate index 6 and extension index 3, and the
			// bytes 0x2B 0x11 0x88 0x00.
			if (object_type == 5){
				int extension_sample_freq = 4;
				switch(sample_rate*2){
				case 96000:
					extension_sample_freq = 0;
					break;
				case 88200:
					extension_sample_freq = 1;
					break;
				case 64000:
					extension_sample_freq = 2;
					break;
				case 48000:
					extension_sample_freq = 3;
					break;
				case 44100:
					extension_sample_freq = 4;
					break;
				case 32000:
					extension_sample_freq = 5;
					break;
				case 24000:
					extension_sample_freq = 6;
					break;
				case 22050:
					extension_sample_freq = 7;
					break;
				case 16000:
					extension_sample_freq = 8;
					break;
				}
				baos.write(((sample_freq & 1) << 7) | ((channels & 0xf) << 3) | ((extension_sample_freq >> 1) & 7));
				baos.write((((extension_sample_freq & 1) << 7) | 0x08));
				baos.write(0);
			}else{
				baos.write(((sample_freq & 1) << 7) | ((channels & 0xf) << 3));
			}
			
			byte[] temp = baos.toByteArray();
			// The bytes are widened as signed values, so values above 0x7F log as negative
			// numbers.
			Log.i(TAG, "conf is " + (int)temp[0] + " " + (int)temp[1]+ "");
			format.setByteBuffer("csd-0", ByteBuffer.wrap(temp));
		}
	}

	/**
	 * Parses avcC extradata only, recognised by a first byte of 1. Anything else leaves mIsAvc
	 * false, so input is then treated as Annex B with start codes, and the format gets no csd from
	 * here.
	 */
	private void extractH264Info(MediaFormat format, ByteBuffer conf){
		if (conf.get(0) == 1){
			if (conf.capacity() < 7) throw new InvalidParameterException("Extradata too small");
			mIsAvc = true;
			// The low two bits of byte 4 hold the prefix length minus one; for example 0xFF gives
			// 3 + 1 = 4 bytes.
			mNalUnitLengthSize = (conf.get(4) & 0x3) +1;

			int index = 5;
			// Byte 5 holds the SPS count in its low five bits, and each SPS follows as a 16-bit
			// length and its bytes; the PPS count and PPS entries come after the last SPS.
			int nb_sps = conf.get(index) & 0x1f;
			index++;
			conf.position(index);
			for (int i = 0; i < nb_sps; i++){
				
				int sps_length = conf.getShort() & 0xffff;
				if (sps_length > conf.remaining()) throw new InvalidParameterException("Invalid SPS length");
	
				// Four extra bytes hold the 00 00 00 01 start code, written big-endian by
				// putInt(1) in front of the copied payload.
				ByteBuffer sps = ByteBuffer.allocateDirect(sps_length + 4);
				sps.order(ByteOrder.BIG_ENDIAN);
				sps.putInt(0x01);
				conf.get(sps.array(), sps.arrayOffset() + 4, sps_length);
				// With several SPS entries only the last one is kept as csd.
				mSPS = sps;
				
				// Under the profile or buffering workarounds the SPS is parsed and rewritten. A
				// profile below 100 is raised to 100, and VUI buffering and reorder values below
				// num_ref_frames are raised to it. Any parse or write failure keeps the unmodified
				// SPS.
				if (mForceHighProfile || mLimitRefFrameBuffering > 0){
					SPS newSps = null;
					try{
						newSps = new SPS();
						newSps.load(sps.array(), sps.arrayOffset() + 4, sps_length);
						Log.e(TAG, "SPS num_ref_frame: " + newSps.num_ref_frames);
						if (newSps.profile_idc < 100 && mForceHighProfile){
							newSps.profile_idc = 100;
							Log.w(TAG, "forcing H264 high profile");
						}
						mNumRefFrames = newSps.num_ref_frames;
						VUIParameters.BitstreamRestriction bs = newSps.vuiParams != null ? newSps.vuiParams.bitstreamRestriction : null;
						if (bs != null){
							if (newSps.vuiParams.bitstreamRestriction.max_dec_frame_buffering < newSps.num_ref_frames){
								Log.d(TAG, "fixing max_dec_frame_buffering from " + newSps.vuiParams.bitstreamRestriction.max_dec_frame_buffering + " to " + newSps.num_ref_frames);
								newSps.vuiParams.bitstreamRestriction.max_dec_frame_buffering = newSps.num_ref_frames;
							}
							if (newSps.vuiParams.bitstreamRestriction.num_reorder_frames < newSps.num_ref_frames){
								Log.d(TAG, "fixing num_reorder_frames from " + newSps.vuiParams.bitstreamRestriction.num_reorder_frames + " to " + newSps.num_ref_frames);
								newSps.vuiParams.bitstreamRestriction.num_reorder_frames = newSps.num_ref_frames;
							}
						}
						byte[] w = newSps.write();
						if (w != null){
							ByteBuffer sps2 = ByteBuffer.allocateDirect(w.length + 4);
							sps2.order(ByteOrder.BIG_ENDIAN);
							sps2.putInt(0x01);
							sps2.put(w);

							mSPS = sps2;
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}
			int nb_pps = conf.get() & 0xff;
			for (int i = 0; i < nb_pps; i++){
				int pps_length = conf.getShort() & 0xffff;
				if (pps_length > conf.remaining()) throw new InvalidParameterException("Invalid PPS length");

				ByteBuffer pps = ByteBuffer.allocateDirect(pps_length + 4);
				pps.order(ByteOrder.BIG_ENDIAN);
				pps.putInt(0x01);
				conf.get(pps.array(), pps.arrayOffset() + 4, pps_length);
				mPPS = pps;
			}
            // clear() moves the position back to 0 and the limit to capacity, so the codec reads
            // each csd buffer from its start code.
            if (mSPS != null && mPPS != null){
                ((Buffer)mSPS).clear();
                ((Buffer)mPPS).clear();
            }
			if (mSPS != null) format.setByteBuffer("csd-0", mSPS);
			if (mPPS != null) format.setByteBuffer("csd-1", mPPS);
			// The csd buffers deliver the parameter sets at configure time, so no inline copy is
			// needed before the first IDR.
			mSentPPS = true;
		}
	}

	/**
	 * Per-packet scratch state for enqueueInputBuffer, kept in fields and reset at the start of
	 * each call, so one instance must not enqueue from two threads at once.
	 */
	private int reorderDepth = 100;
	private byte[] sizeBytes = null;
	private int nalSize = -1, nalType = -1, sliceType=-1;
	private boolean dropped = false;
	private ByteBuffer buffer = null;
	private int bufferFlags = 0, numSubsamples = 0;
	private boolean removePreviousNal = false;
	private int position, clearRound = 0;
	private ArrayList<Integer> encrypted  = new ArrayList<Integer>(), clear = new ArrayList<Integer>();
	/**
	 * Holds up to the first 16 bytes of a NAL unit, or 9 bytes of an ADTS header, for bit-level
	 * parsing with CAVLCReader.
	 */
	private byte[] headerBytes = new byte[16];
	private CAVLCReader reader = new CAVLCReader(new ByteArrayInputStream(headerBytes));
	private int i, spsStart = -1, spsEnd = -1, inputIndex = -1;
	private SPS newSps;

	/**
	 * sCodecsLock guards the static codec cache in clearCodecs and close; mSecureLock serializes
	 * secure queueing across all instances.
	 */
	@SuppressLint("NewApi")
	private static Object sCodecsLock = new Object(), mSecureLock = new Object();

	/**
	 * Send a frame/packet to the codec to decode
	 * @param frame input data, or null to signal end of stream
	 * @param cryptoInfo subsample info for encrypted input, may be null
	 * @param dts decoding timestamp
	 * @param pts presentation timestamp
	 * @param duration frame duration
	 * @param type 1 for a key frame
	 * @param spsCount unused
	 * @param drop set to 1 in drop[0] when the frame was dropped
	 * @return true when the input was consumed
	 */
	private boolean enqueueInputBuffer(final ByteBuffer frame, final MediaCodec.CryptoInfo cryptoInfo, long dts, long pts, long duration, int type, int spsCount, int[] drop){
		buffer = null;
		dropped = false;
		// Only the sync-frame flag is taken from type; end of stream is signalled by passing a
		// null frame, not by a flag in type.
		bufferFlags = type == MediaCodec.BUFFER_FLAG_SYNC_FRAME ? MediaCodec.BUFFER_FLAG_SYNC_FRAME : 0;
		numSubsamples = 0;
		position = 0;
		encrypted.clear();
		clear.clear();

		// Starts a codec that was configured but left stopped, as after the ADTS reconfiguration
		// or the error recovery in dequeueBuffer. If start fails the packet is reported as
		// consumed, so it is dropped rather than retried.
		if (!mCodecStarted){
			try{
				Log.w(TAG, "will start codec (calling start) now " + mType);
				mCodec.start();
				mCodecStarted = true;
				if (sOldAPI){
					//Before API 21, keep buffer references
					mInputBuffers = mCodec.getInputBuffers();
					mOutputBuffers = mCodec.getOutputBuffers();
				}
				Log.w(TAG, "codec started " + mType);
			}catch(Exception ex){
				Log.e(TAG, "could not start codec !!, dumping packet");
				return true;
			}
		}
		
		// New input after an end of stream needs a flush before the codec accepts more. It runs
		// before dequeueing, because a flush invalidates every input index already dequeued.
		if (frame != null && mEndOfStreamReceived){
			mEndOfStreamReceived = false;
			mCodec.flush();
		}

		inputIndex = -1;
		try{
			// A zero timeout makes this non-blocking; with no free input buffer the method falls
			// through and returns false, which decodeFrame turns into a try-again.
			inputIndex = mCodec.dequeueInputBuffer(0);
		}catch (IllegalStateException e){
			Log.e(TAG, "Illegal state Exception when calling dequeue buffer ("+mType+"): " + e.getMessage());
		}
		if (inputIndex >= 0){
			// Buffers from the pre-21 array keep the position and limit of their last use, so they
			// are cleared before writing.
			buffer = sOldAPI ? mInputBuffers[inputIndex] : mCodec.getInputBuffer(inputIndex);
			if (sOldAPI) ((Buffer)buffer).clear();

			// A null frame queues an empty buffer flagged as end of stream.
			if (frame == null){
				mCodec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
				return true;
			}
			// Each length-prefixed NAL unit is rewritten as a 00 00 00 01 start code plus payload
			// and appended to the input buffer. For DRM input a subsample list is rebuilt to match
			// the new layout. A truncated or oversized prefix stops the loop, and whatever was
			// already copied is still queued.
			if (mIsAvc){
				//handle H264 specifics with NAL units
				clearRound = 0;
				while (frame.remaining() > 0){
					nalSize = 0;
					if (frame.remaining() < mNalUnitLengthSize){
						Log.w(TAG, "truncated NAL unit length: " + frame.remaining() + "/" + mNalUnitLengthSize);
						break;
					}
					if (mNalUnitLengthSize == 4){
						nalSize = frame.getInt();
					}else if (mNalUnitLengthSize == 2){
						nalSize = frame.getShort() & 0xffff;
					}else{
						if (sizeBytes == null) sizeBytes = new byte[mNalUnitLengthSize];
						frame.get(sizeBytes);
						for (int i = 0; i < mNalUnitLengthSize; i++){
							nalSize += ((sizeBytes[i] & 0xff) << ((mNalUnitLengthSize - i - 1) * 8));
						}
					}

					if (nalSize < 0 || nalSize > frame.remaining()){
						Log.w(TAG, "invalid size for NAL unit: " + nalSize + "/" + mNalUnitLengthSize);
						break;
					}

					// Until the first IDR has been seen, each NAL header is peeked between mark
					// and reset, so the copy below still starts at the header byte.
					if (mStarted == false){
						//Inspect NAL headers until the first IDR slice has been seen
	                    try{
	                        frame.mark();
	                        frame.get(headerBytes, 0, Math.min(nalSize, 16));
	                        reader = new CAVLCReader(new ByteArrayInputStream(headerBytes));
	                        // The NAL unit type is the low five bits of the first header byte.
	                        nalType = reader.readByte() & 0x1f;
	                        Log.d(TAG, "NALU type " + nalType + " of size " + nalSize);
	                        if (nalType == 1) {
	                            reader.readUE("first_mb_in_slice");
	                            // Skips first_mb_in_slice and reads the slice type, which is only
	                            // stored.
	                            sliceType = reader.readUE("first_mb_in_slice");
	                        } else if (nalType == 5) {
	                            // A reused codec still holds the previous stream's csd, so this
	                            // stream's SPS and PPS go in front of the first IDR. Each is
	                            // recorded as a clear-only subsample and the buffer is flagged as
	                            // codec config.
	                            if (!mSentPPS && mSPS != null) {
	                                Log.d(TAG, "sps/pps not sent yet, send now before NALU 5");
	                                ((Buffer) mSPS).clear();
	                                ((Buffer) mPPS).clear();
	                                buffer.put(mSPS);
	                                numSubsamples++;
	                                position = buffer.position();
	                                clear.add(position);
	                                encrypted.add(0);
	                                
	                                buffer.put(mPPS);
	                                clear.add(buffer.position() - position);
	                                encrypted.add(0);
	                                numSubsamples++;
	                                position = buffer.position();
	                                bufferFlags |= MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
	                                mSentPPS = true;
	                            }
	
	                            // The dts of the first IDR becomes the offset. For example, dts
	                            // 10,000,000 and pts 10,080,000 queue a pts of 80,000, and
	                            // dequeueBuffer adds the 10,000,000 back.
	                            if (mDtsOffset == -1) {
	                                mDtsOffset = dts;
	                            }
	                            // From here on NAL headers are no longer inspected, and the packet
	                            // can be queued instead of replaced by an empty buffer.
	                            mStarted = true;
	                        }else if (nalType == 6){
	                            if (!mSentPPS && mSPS != null) {
	                                Log.d(TAG, "sps/pps not sent yet, send now before NALU 6");
	                                ((Buffer) mSPS).clear();
	                                ((Buffer) mPPS).clear();
	                                buffer.put(mSPS);
	                                numSubsamples++;
	                                position = buffer.position();
	                                clear.add(position);
	                                encrypted.add(0);
	
	                                buffer.put(mPPS);
	                                clear.add(buffer.position() - position);
	                                encrypted.add(0);
	                                numSubsamples++;
	                                position = buffer.position();
	                                
	                                bufferFlags |= MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
	                                mSentPPS = true;
	                            }
                        	}else if (nalType == 7 && !mSentPPS && !mIgnoreSPSInStream){
                            	Log.w(TAG, "SPS is in stream, clear buffer");
                            	bufferFlags |= MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
                            	mSentPPS = true;
                        	}else if (mIgnoreSPSInStream && nalType == 7){
                            	Log.w(TAG, "SPS is in stream, ignore");
                            	frame.reset();
                            	frame.position(frame.position() + nalSize);
                            	frame.mark();
                            	
                            	if (cryptoInfo != null && cryptoInfo.numSubSamples > 0){
                            		Log.w(TAG, "slice type 7, num bytes of cleardata: " + cryptoInfo.numBytesOfClearData[clearRound] + ", size of nalu " + nalSize);
                            		if (cryptoInfo.numBytesOfClearData[clearRound] <= nalSize + mNalUnitLengthSize){
                            			clearRound++;
                            			Log.w(TAG, "slice type 7, ignoring round");
                            			continue;
                            		}else{
                            			cryptoInfo.numBytesOfClearData[clearRound] -= nalSize + mNalUnitLengthSize;
                            			Log.w(TAG, "slice type 7, truncating round to " + cryptoInfo.numBytesOfClearData[clearRound]);
                            		}
                            	}
                            	continue;
                        	}else if (mIgnoreSPSInStream && nalType == 8){
                            	Log.w(TAG, "PPS is in stream, ignore");
                            	frame.reset();
                            	frame.position(frame.position() + nalSize);
                            	frame.mark();
                            	
                            	if (cryptoInfo != null && cryptoInfo.numSubSamples > 0){
                            		Log.w(TAG, "slice type 8, num bytes of cleardata: " + cryptoInfo.numBytesOfClearData[clearRound] + ", size of nalu " + nalSize);
                            		if (cryptoInfo.numBytesOfClearData[clearRound] <= nalSize + mNalUnitLengthSize){
                            			clearRound++;
                            			Log.w(TAG, "slice type 8, ignoring round");
                            			continue;
                            		}else{
                            			cryptoInfo.numBytesOfClearData[clearRound] -= nalSize + mNalUnitLengthSize;
                            			Log.w(TAG, "slice type 8, truncating round to " + cryptoInfo.numBytesOfClearData[clearRound]);
                            		}
                            	}
                            	continue;
                        	}
	                    } catch (IOException e) {
	                        e.printStackTrace();
	                    } finally {
	                        ((Buffer) frame).reset();
	                    }
	                }
					
					// Room is needed for the 4-byte start code plus the payload; otherwise the
					// dequeued index is returned empty and the packet is reported as dropped.
					if (buffer.remaining() < nalSize + 4){
						Log.e(TAG, "input buffer too small for this packet, dropping it");
						try{
							mCodec.queueInputBuffer(inputIndex, 0, 0, 0, 0);
						}catch(Exception ex){
						}
						drop[0] = 1;
						return true;
					}
					buffer.put((byte)0);
					buffer.put((byte)0);
					buffer.put((byte)0);
					buffer.put((byte)1);
					// The limit confines the bulk put below to this one NAL unit, and it is moved
					// back to capacity after the copy.
					if ((frame.position()+nalSize) <= frame.capacity()){
						try{
							frame.limit(frame.position()+nalSize);
						}catch (Exception e) {
							e.printStackTrace();
							Log.e(TAG, "error setting limit on input, position is " + frame.position()+ ", size to add is " + nalSize+ " and capacity is " + frame.capacity());
						}
					}else{
						Log.e(TAG, "error of input size for this packet");
						return true;
					}
					
					buffer.put(frame);
					numSubsamples++;

					// Clear counts include the length prefix, which became a 4-byte start code, so
					// the count grows by 4 minus the prefix width. A NAL that fits in the
					// remaining clear bytes becomes a clear-only subsample. For example, 100 clear
					// bytes and a 20-byte NAL record (24, 0) and leave 76; a following 500-byte
					// NAL records 76 clear bytes with this round's encrypted count, and the round
					// advances.
					if (cryptoInfo != null){
						cryptoInfo.numBytesOfClearData[clearRound] += 4 - mNalUnitLengthSize;
						if (nalSize + 4 < cryptoInfo.numBytesOfClearData[clearRound]){
							clear.add(nalSize+4);
							encrypted.add(0);
							cryptoInfo.numBytesOfClearData[clearRound] -= nalSize + 4;
							Log.d(TAG, "add a round, remaining clear bytes: " + cryptoInfo.numBytesOfClearData[clearRound]);
						}else{
							clear.add(cryptoInfo.numBytesOfClearData[clearRound]);
							encrypted.add(cryptoInfo.numBytesOfEncryptedData[clearRound]);
							clearRound++;
						}
					}

					((Buffer) frame).limit(frame.capacity());
				}


			}else{
				// SPS bounds are per packet; a value above 0 in spsEnd means this packet held an
				// SPS with another NAL after it.
				spsStart = -1;
				spsEnd = -1;
				if (!mIsVideo){
					// For ADTS audio the header is checked first: the first byte must be 0xFF, the
					// top nibble of the second 0xF, and the layer bits zero. A bad header is
					// answered with an empty buffer and counted as consumed.
					if (mIsADTS){
						nalSize = frame.remaining();
						frame.mark();
						try {
							frame.get(headerBytes, 0, Math.min(nalSize, 9));
							reader = new CAVLCReader(new ByteArrayInputStream(headerBytes));
							int sync = reader.readByte();
							if (sync != 0xff){
								Log.e(TAG, "wrong ADTS frame!");
								mCodec.queueInputBuffer(inputIndex, 0, 0, dropped ? pts-mDtsOffset : 0, 0);
								return true;
							}
							sync = reader.readByte();
							int sync2 = sync >> 4;
							if (sync2 != 0x0f || (sync & 0x06) != 0){
								Log.e(TAG, "wrong ADTS frame!");
								mCodec.queueInputBuffer(inputIndex, 0, 0, dropped ? pts-mDtsOffset : 0, 0);
								return true;
							}

							// The first valid ADTS header supplies the real stream parameters.
							// Profile plus one gives the object type, four bits give the rate
							// index, and three bits give the channels. For example, bytes 0x50
							// then 0x80 give object type 2, index 4 (44100) and 2 channels.
							if (!mStarted){
								sync = reader.readByte();
								int object_type = (sync >> 6) + 1;
								int freq_index = (sync >> 2) & 0xf;
								int channels = (sync & 0x01) << 2;
								sync = reader.readByte();
								channels |= (sync >> 6);
								Log.i(TAG, "AAC object type is " + object_type + ", freq_index is " + freq_index + ", channels " + channels);

				                int frequency = 44100;
				                switch (freq_index) {
				                    case 0:
				                        frequency = 96000;
				                        break;
				                    case 1:
				                        frequency = 88200;
				                        break;
				                    case 2:
				                        frequency = 64000;
				                        break;
				                    case 3:
				                        frequency = 48000;
				                        break;
				                    case 4:
				                        frequency = 44100;
				                        break;
				                    case 5:
				                        frequency = 32000;
				                        break;
				                    case 6:
				                        frequency = 24000;
				                        break;
				                    case 7:
				                        frequency = 22050;
				                        break;
				                    case 8:
				                        frequency = 16000;
				                        break;
				                    case 9:
				                        frequency = 12000;
				                        break;
				                }

								ByteArrayOutputStream baos = new ByteArrayOutputStream(2);
								baos.write(((object_type & 0x1f) << 3) | ((freq_index >> 1) & 7));
								if (object_type == 5){
									// For HE the extension index is the core index minus 3; for
									// example index 6 (24000) gives 3 (48000).
									int extension_sample_freq = freq_index-3;
									baos.write(((freq_index & 1) << 7) | ((channels & 0xf) << 3) | ((extension_sample_freq >> 1) & 7));
									baos.write((((extension_sample_freq & 1) << 7) | 0x08));
									baos.write(0);
								}else{
									baos.write(((freq_index & 1) << 7) | ((channels & 0xf) << 3));
								}
								
								byte[] temp = baos.toByteArray();
								Log.i(TAG, "conf is " + (int)temp[0] + " " + (int)temp[1]+ "");
								mFormat.setByteBuffer("csd-0", ByteBuffer.wrap(temp));

								Log.i(TAG, "frequency is " + frequency + " with "  + channels + " channels");
								mFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, frequency);
								mFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channels);
								
								// The codec is rebuilt with the new config: recreated by name
								// before API 21, reset from API 21 on. Either way the dequeued
								// input index is abandoned, and the codec is configured without a
								// surface and left stopped so the next enqueue starts it.
								if (sOldAPI){
									Log.i(TAG, "releasing old audio codec");
									//Release old codec, re-create a new one
									String name = mCodecName;
									mCodec.release();
	
									try{
										mCodec = name != null ? MediaCodec.createByCodecName(name) : MediaCodec.createDecoderByType(mType);
									}catch (Exception e) {
										Log.e(TAG, "error re-creating audio codec");
										return false;
									}
								}else{
									Log.i(TAG, "resetting old audio codec");
									//API21+ allow calling reset
									mCodec.reset();
								}

								//reset output formats, will be updated on flush of this buffer
								mCodec.configure(mFormat, null, mCrypto, 0);
								mCodecStarted = false;
								mOutputFormat = null;
								mStarted = true;
								//Drop this one, for next time
								return false;
							}
							frame.reset();
							frame.reset();//2 times, not a mistake
						} catch (Exception e) {
							frame.reset();
							Log.w(TAG, "error parsing ADTS");
						}
					}
				}else{
					// Annex B video: the scan looks for a 00 00 00 01 start code. spsStart points
					// at the SPS header byte, and spsEnd points at the start code of the NAL unit
					// that follows it.
					frame.order(ByteOrder.BIG_ENDIAN);

					//Locate an SPS sent in stream (Annex B start codes)
					frame.mark();
					if (mForceHighProfile || !mSentPPS){
						removePreviousNal = false;
						while (frame.remaining() >= 3){
							if (frame.get() == 0x00 && frame.get() == 0x00 && frame.get() == 0x00){
								while (frame.hasRemaining() && frame.get() != 0x01) ;
								if (!frame.hasRemaining()) break;
								int nalUnitType = frame.get() & 0x1f;
								// While parameter sets are not yet sent, each start code reached
								// after a non-SPS NAL that comes before any SPS moves the mark to
								// that start code. Data ahead of the SPS is therefore cut from the
								// copy, and without an SPS only the last NAL unit of the packet is
								// kept.
								if (removePreviousNal){
									int pos = frame.position();
									frame.position(pos-5);
									frame.mark();
									frame.position(pos);
									removePreviousNal = false;
								}
								if (nalUnitType == 7){
									spsStart = frame.position() - 1;
									continue;
								}
								if (!mSentPPS && spsStart < 0) removePreviousNal = true;
								if (spsStart < 0) continue;
								spsEnd = frame.position()-5;
								break;
							}
						}
					}
					
					frame.limit(frame.capacity());
					frame.reset();


					// The in-band SPS is rewritten under the workarounds. The profile is raised to
					// 100, colour, signal-type and chroma-location VUI flags are cleared, and
					// buffering values are raised to num_ref_frames or overridden by the limit. A
					// parse failure clears newSps, so the packet is copied unchanged.
					if ((mForceHighProfile || mLimitRefFrameBuffering > 0) && spsEnd > 0){
						try{
	                    	newSps = new SPS();
                            byte[] tempData = new byte[spsEnd - spsStart];
                            frame.position(spsStart);
                            frame.get(tempData);
                            frame.reset();
                            newSps.load(tempData, 0, tempData.length);
                            if (newSps.profile_idc < 100){
                                newSps.profile_idc = 100;
                            }
							if (newSps.vuiParams != null){
								newSps.vuiParams.video_signal_type_present_flag = false;
								newSps.vuiParams.colour_description_present_flag = false;
								newSps.vuiParams.chroma_loc_info_present_flag = false;
							}
                            VUIParameters.BitstreamRestriction bs = newSps.vuiParams != null ? newSps.vuiParams.bitstreamRestriction : null;
                            if (bs != null){
                                if (newSps.vuiParams.bitstreamRestriction.max_dec_frame_buffering < newSps.num_ref_frames){
                                    newSps.vuiParams.bitstreamRestriction.max_dec_frame_buffering = newSps.num_ref_frames;
                                }
                                if (mLimitRefFrameBuffering > 0){
                                    newSps.vuiParams.bitstreamRestriction.max_dec_frame_buffering = mLimitRefFrameBuffering;
                                }
                                if (newSps.vuiParams.bitstreamRestriction.num_reorder_frames < newSps.num_ref_frames){
                                    newSps.vuiParams.bitstreamRestriction.num_reorder_frames = newSps.num_ref_frames;
                                }
                                if (mLimitRefFrameBuffering > 0){
                                    newSps.vuiParams.bitstreamRestriction.num_reorder_frames = mLimitRefFrameBuffering;
                                }
                            }
						}catch(Exception ex){
							newSps = null;
						}
					}
				}

				// Non-avcC input passes timestamps through unchanged and is queued from the first
				// packet.
				mDtsOffset = 0;
				if (!mStarted){
					mStarted = true;
				}
				// newSps survives between calls, so spsEnd also has to show that this packet
				// contained an SPS. The bytes before spsStart are copied, including the SPS start
				// code, then the rewritten SPS, then everything from spsEnd on.
				if (spsEnd > 0 && newSps != null){
					Log.w(TAG, "sending new modified SPS");
					frame.limit(spsStart);
					buffer.put(frame);

			        buffer.put(newSps.write());
			        frame.limit(frame.capacity());
			        frame.position(spsEnd);
			        buffer.put(frame);
				}else{
					buffer.put(frame);
				}
			}

			// For avcC input mStarted stays false until an IDR is found, so packets before the
			// first IDR are answered with an empty buffer instead of being decoded.
			if (mStarted && !dropped){
				if (!mSentPPS) {
					mSentPPS = true;
				}
				
				// The reorder depth is the pts lead in frames plus one; for example, a pts 80,000
				// after dts with a duration of 40,000 gives 3.
				if (pts > dts && duration > 0){
					reorderDepth = (int) ((pts - dts) / duration) + 1;
					if (reorderDepth > mCacheSize) mCacheSize = reorderDepth;
				}
				try{
					// Unencrypted input, or input without subsample data, is queued as a plain
					// buffer of the bytes written.
					if (!mEncrypted || cryptoInfo == null){
						mCodec.queueInputBuffer(inputIndex, 0, buffer.position(), pts - mDtsOffset, bufferFlags);
					}else{
						// Non-avcC DRM input has no NAL subsamples, so the whole packet is
						// described as one fully encrypted subsample.
						if (numSubsamples == 0){
							numSubsamples = 1;
							clear.add(0);
							encrypted.add(frame.position());
						}
						// The caller's CryptoInfo is overwritten with the rebuilt subsample lists,
						// whose sizes match the rewritten buffer rather than the original packet.
						if (cryptoInfo != null){
							cryptoInfo.numSubSamples = clear.size();
							cryptoInfo.numBytesOfClearData = new int[clear.size()];
							for (int i = 0; i < clear.size(); i++){
								cryptoInfo.numBytesOfClearData[i] = clear.get(i);
							}
							cryptoInfo.numBytesOfEncryptedData = new int[clear.size()];
							for (int i = 0; i < clear.size(); i++){
								cryptoInfo.numBytesOfEncryptedData[i] = encrypted.get(i);
							}
						}

						//Serialize secure queueing on devices flagged for it
						if (mIsBTV || mSynchronizeForSecureQueueBuffer){
							synchronized(mSecureLock){
								try{
									mCodec.queueSecureInputBuffer(inputIndex, 0, cryptoInfo, pts - mDtsOffset, bufferFlags);
								}catch (Exception e) {
									Log.w(TAG, "will queue secure input buffer for type " + mType + " - failed: " + e.getMessage());
									throw e;
								}
							}
						}else{
							try{
								mCodec.queueSecureInputBuffer(inputIndex, 0, cryptoInfo, pts - mDtsOffset, bufferFlags);
							}catch (Exception e) {
								Log.w(TAG, "will queue secure input buffer for type " + mType + " - failed: " + e.getMessage());
								throw e;
							}
						}
					}

					// Only non-empty buffers count as in flight, matching the decrement made for
					// each output in dequeueBuffer.
					if (buffer.position() > 0)
						mEnqueued++;
					return true;
				}catch (Exception exception){
					exception.printStackTrace();
					Log.e(TAG, "could not enqueue buffer (" + mType + "): " + exception.getMessage());

					try{
						mCodec.queueInputBuffer(inputIndex, 0, 0, pts - mDtsOffset, 0);
					}catch(Exception ex){
					}

					if (exception instanceof MediaCodec.CryptoException){
						throw ((MediaCodec.CryptoException)exception);
					}
					return false;
				}
			}else{
				Log.w(TAG, "ignoring frame, queuing empty buffer, dropped: " + dropped);
				try{
					mCodec.queueInputBuffer(inputIndex, 0, 0, dropped ? pts-mDtsOffset : 0, 0);
				}catch(Exception ex){
					ex.printStackTrace();
					Log.e(TAG, "Exception when queuing empty buffer");
				}
				if (dropped){
					drop[0] = 1;
				}
				return true;
			}
		}

		// No input buffer was free; nothing was consumed.
		return false;
	}

	/**
	 * Indices of output buffers handed to the caller and not yet released, so flush and recreation
	 * can release them.
	 */
	private HashMap<Integer, Boolean> mOutputed = new HashMap<Integer, Boolean>();
	private HashMap<Long, Long> mDtsToPts = new HashMap<Long, Long>();


	/**
	 * Polls the codec and stops after one decoded buffer, a try-again or an error code.
	 * Format-change and buffer-change events leave the loop running so the actual frame is fetched
	 * in the same call, and at most one descriptor is appended to mOutputs per call.
	 */
	private void dequeueBuffer(int millis) {
		boolean loop = true;
		int type = -1;
		MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
		while (loop){
			try{
				type = mCodec.dequeueOutputBuffer(bufferInfo, millis);
			}catch (IllegalStateException se) {
				se.printStackTrace();
				Log.e(TAG, "Illegal state exception when calling dequeue output " + "(will restart codec=" + mType + "/"+mCodecName+"), enqueued=" + mEnqueued);
				mEnqueued = 0;
				if (mCodec != null){
					if (sOldAPI){
						String name = mCodecName;
						mCodec.release();

						try{
							mCodec = name != null ? MediaCodec.createByCodecName(name) : MediaCodec.createDecoderByType(mType);
						}catch(IOException e){
							return;
						}
					}else{
						mCodec.reset();
					}
					mOutputFormat = null;
					try{
						Surface surface = null;
						mCodec.configure(mFormat, (mSurface != null && mIsVideo) ? mSurface : surface, mCrypto, 0);
                        mEndOfStreamSignaled = false;
                        mEndOfStreamReceived = false;
                        mStarted = false;
                        mCodecStarted = false;
                        mMaxInputSize = -1;
                        mEnqueued = 0;
                        mOutputs.clear();
                        mDtsOffset = -1;
                        mLastPts = -1;
                        mSentPPS = false;
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				break;
			}
			switch (type) {
			case MediaCodec.INFO_TRY_AGAIN_LATER:
				loop = false;
				break;
			// The new format and its crop values are stored for the descriptors built from later
			// frames.
			case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
				Log.w(TAG, "output format changed, " + mType);
				
				mOutputFormat = mCodec.getOutputFormat();
				if (mOutputFormat.containsKey("crop-left")){
					mCropLeft = mOutputFormat.getInteger("crop-left");
				}

				if (mOutputFormat.containsKey("crop-top")){
					mCropTop = mOutputFormat.getInteger("crop-top");
				}

				if (mOutputFormat.containsKey("crop-right")){
					mCropRight = mOutputFormat.getInteger("crop-right");
				}

				if (mOutputFormat.containsKey("crop-bottom")){
					mCropBottom = mOutputFormat.getInteger("crop-bottom");
				}
				
				//Allow getting new output on next decodeFrame
				break;
			// Before API 21 the buffer array is fetched again; pending descriptors refer to the
			// old array, so they are discarded.
			case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
				Log.w(TAG, "output buffers changed, " + mType);
				mOutputFormatChanged = true;
				if (sOldAPI){
					if (mOutputs.size() > 0){
						mOutputs.clear();
					}
	
	
					mOutputBuffers = mCodec.getOutputBuffers();
				}
				break;
			default:
				if (type >= 0) {
					if (sOldAPI){
						if (mOutputBuffers == null){
							mOutputBuffers = mCodec.getOutputBuffers();
						}
					}
					
					mGotOneFrame = true;
					// Covers a first frame that arrives without a preceding format-change event.
					if (mOutputFormat == null){
						mOutputFormat = mCodec.getOutputFormat();
						if (mOutputFormat.containsKey("crop-left")){
							mCropLeft = mOutputFormat.getInteger("crop-left");
						}

						if (mOutputFormat.containsKey("crop-top")){
							mCropTop = mOutputFormat.getInteger("crop-top");
						}

						if (mOutputFormat.containsKey("crop-right")){
							mCropRight = mOutputFormat.getInteger("crop-right");
						}

						if (mOutputFormat.containsKey("crop-bottom")){
							mCropBottom = mOutputFormat.getInteger("crop-bottom");
						}
					}

					if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
						Log.e(TAG, "end of stream received");
						mEndOfStreamReceived = true;
					}
					
					ByteBuffer buf = sOldAPI ?  mOutputBuffers[type] : mCodec.getOutputBuffer(type);
					// The offset removed on input is added back, or nothing while it is still
					// unknown (-1).
					Long presentation = bufferInfo.presentationTimeUs + (mDtsOffset == -1 ? 0 : mDtsOffset);
					if (presentation != null){
						// A frame earlier than the last one handed out, after the offset is known
						// and before end of stream, is released without rendering and not
						// returned. For example, with a last pts of 200,000 a frame at 160,000 is
						// dropped, and 160,000 becomes the new last pts.
						if (!mEndOfStreamReceived && mLastPts >= 0 && presentation < mLastPts && mDtsOffset != -1){
							Log.w(TAG, "will need to reorder our frames ourselves: last was " + mLastPts + " and we got " + presentation + " (" + bufferInfo.presentationTimeUs +" + "+mDtsOffset+" )");
							mLastPts = presentation;
							try{
								releaseBuffer(type, false, 0);//Drop the out-of-order frame
							}catch (Exception e) {
							}
							loop = false;
							break;
						}
						
						mLastPts = presentation;
						mGotPic = true;
					}
					//Output types: buffer, offset, size, presentationTimeUs, flags, width, height, decoder, buffer id, format
					Object[] outputTemp = new Object[]{buf, bufferInfo.offset, bufferInfo.size, presentation, bufferInfo.flags, mIsVideo ? (mCropRight != 0 ? (mCropRight + 1) : mOutputFormat.getInteger("width")) : null, mIsVideo ? (mCropBottom != 0 ? (mCropBottom + 1) : mOutputFormat.getInteger("height")) : null, this, type, mOutputFormat};
					mOutputs.add(outputTemp);

					mEnqueued--;
                    mLastOutput = System.currentTimeMillis();

					loop = false;
				}else{
					if (type != MediaCodec.INFO_TRY_AGAIN_LATER){
						Log.i(TAG, "got an error result: " + type);
					}
					loop = false;
				}
				break;
			}
		}
	}

	private int mCropLeft = 0,mCropRight = 0,mCropTop = 0,mCropBottom = 0;

	private boolean mGotPic = false;
	/**
	 * Feeds one packet and hands at most one decoded output back by copying its 10-entry
	 * descriptor into bitmapInfo, which must hold at least 10 elements. Returns 0 when the packet
	 * was queued, -103 to try again (also during codec recreation), -104 when the packet was
	 * dropped, -105 on a DRM error and -1 when recreation failed. A null frame signals end of
	 * stream and drains outputs.
	 */
	public int decodeFrame(ByteBuffer frame, MediaCodec.CryptoInfo cryptoInfo, long dts, long pts, long duration, int type, int firstSPS, Object[] bitmapInfo){
		int result = 0;
		long start = System.nanoTime();
		if (frame != null){
			// clear() sets the position to 0 and the limit to capacity, so the packet is taken to
			// fill the buffer's whole capacity.
			frame.clear();
			
			// Output counts as pending unless end of stream has come back with no buffers held by
			// the caller, or 200 ms have passed since the last output.
			boolean outputPending = !((mEndOfStreamReceived && mOutputed.size() <= 0) || (System.currentTimeMillis() - mLastOutput) >= 200);
			
			// Recreation of a non-adaptive codec: drain output, signal end of stream once, hand
			// back queued frames one per call with -103, and wait 5 ms per call while output is
			// pending. Once that is done, the old codec is flushed, stopped and released and a new
			// one created.
			if (mRecreateCodec && outputPending && !mEndOfStreamReceived){
				dequeueBuffer((int)duration);
			}

			if (mRecreateCodec && !mEndOfStreamSignaled){
				Log.i(TAG, "must recreate codec, signal end of stream");
				try{
					if (enqueueInputBuffer(null, null, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM, 0, mDrop)){
						mEndOfStreamSignaled = true;
					}
				}catch(Exception ex){}
			}

			if (mRecreateCodec && mOutputs.size() >= 1){
				Object[] outputTemp = mOutputs.remove(0);
				for (int i = 0; i < outputTemp.length; i++){
					bitmapInfo[i] = outputTemp[i];
				}
				mOutputed.put((Integer) outputTemp[8], true);
				if (mIsVideo){
					Log.d(TAG, "time to return video(no enqueue): " + ((System.nanoTime()-start)/1e06) + "ms (res=" + 0 + "), output=" + (bitmapInfo[0] != null) + ", enqueued=" + mEnqueued);
				}
				mLastOutput = System.currentTimeMillis();
				// The output is delivered together with -103, so the caller shows the frame and
				// resubmits the same packet.
				return -103;
			}else if (mRecreateCodec && outputPending){
				try{
					Thread.sleep(5);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
				return -103;
			}

			if (mRecreateCodec){
				Log.i(TAG, "closing codec now, output size: " + mOutputed.size() + ", enqueued: " + mEnqueued);
				mRecreateCodec = false;
				try{
					flush();
				}catch(Exception ex){
					Log.e(TAG, "recreate: flush failed");
				}
				try{
					mCodec.stop();
				}catch(Exception ex){
					Log.e(TAG, "recreate: could not stop codec");
				}
				try{
					mCodec.release();
				}catch(Exception ex){
					Log.e(TAG, "recreate: could not release codec");
				}
				mOutputed.clear();

				mCodec = null;
				mCodecStarted = false;
				mDtsOffset = -1;
				mLastPts = -1;
				mSentPPS = false;
				mGotOneFrame = false;
				try{
					createCodec();
					// -103 makes the caller resend the packet, which the new codec then decodes.
					return -103;
				}catch(Exception ex){
					Log.e(TAG, "could not recreate codec");
					ex.printStackTrace();
					return -1;
				}
			}
			
			// An earlier dts is only logged; the packet is still decoded.
			if (mLastDts > 0 && dts < mLastDts){
				Log.e(TAG, "discarding frame, dts " + dts + " < " + mLastDts);
			}

			mDrop[0] = 0;
			boolean queued;
			try{
				queued = enqueueInputBuffer(frame, cryptoInfo, dts, pts, duration, type, 0, mDrop);
			}catch(MediaCodec.CryptoException e){
				Log.e(TAG, "CryptoException: " + e.getMessage());
				return -105;
			}catch(Exception ex){
				Log.e(TAG, "exception in enqueueInputBuffer: should not happend, please check");
				ex.printStackTrace();
				return -103;//Equivalent to try again
			}
			// When the codec refused input and nothing is in flight, there is no output to wait
			// for, so the call backs off 5 ms and returns at once.
			if (!queued){
				if (mEnqueued <= 0){
					try{
						Thread.sleep(5);
					}catch(Exception ex){}
					return -103;
				}
				result = -103;
			}

			// Audio pulls output after every queued packet, while video pulls only when input was
			// refused. Video frames therefore surface when the codec's input side is full, or from
			// descriptors already queued.
			if (result == 0 && !mIsVideo){
				dequeueBuffer((int)duration*2);
			}else if (mIsVideo && result == -103){
				dequeueBuffer((int)duration*2);
			}
			mLastDts = dts;
		}else{//No more input: signal end of stream and drain outputs
			if (!mEndOfStreamSignaled){
				try{
					if (enqueueInputBuffer(frame, cryptoInfo, dts, pts, duration, type, 0, mDrop)){
						mEndOfStreamSignaled = true;
					}
				}catch(MediaCodec.CryptoException e){
					return -105;
				}catch(Exception ex){
					return -103;//Equivalent to try-again
				}
			}
			
			// Drains up to 100 one-second polls while nothing is queued for return and inputs are
			// still in flight.
			int limit = 0;
			while (mOutputs.size() == 0 && mEnqueued > 0 && limit++ < 100){
				dequeueBuffer(1000);
			}
		}
		
		if (result == 0 && mDrop[0] > 0){
			result = -104;
		}

		// The oldest pending output is handed out, and its index stays in mOutputed until
		// releaseBuffer.
		if (mOutputs.size() >= 1){
			Object[] outputTemp = mOutputs.remove(0);
			for (int i = 0; i < outputTemp.length; i++){
				bitmapInfo[i] = outputTemp[i];
			}
			mOutputed.put((Integer) outputTemp[8], true);
		}

		return result;
	}

	/**
	 * Returns an output buffer to the codec, rendering it on the surface when render is true, and
	 * forgets its index. It then wakes any thread waiting on this instance's monitor. Errors, such
	 * as an index already released by flush, are logged or ignored.
	 */
	public void releaseBuffer(int position, boolean render, long time){
		if (mCodec != null){
			try{
				mCodec.releaseOutputBuffer(position, render);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		try{
			if (mOutputed != null){
				mOutputed.remove(position);
			}
		}catch (Exception e){
		}

		try{
			synchronized (HardwareCodec.this) {
				HardwareCodec.this.notify();
			}
		}catch(Exception ex){}
	}

	/**
	 * Does nothing before the codec is started. Otherwise it resets the stream state so avcC input
	 * waits for the next IDR and derives a new offset. mSentPPS is set so no inline parameter sets
	 * are inserted. Buffers held by the caller and pending outputs are released before the codec
	 * is flushed.
	 */
	public void flush(){
		Log.i(TAG, "will flush for " + mType + " - start");
		if (!mCodecStarted){
			Log.i(TAG, "will flush for " + mType + " - codec not started - stop");
			return;
		}
		try{
			mEndOfStreamSignaled = false;
			mEndOfStreamReceived = false;
			mStarted = false;

			mLastDts = 0;
			mMaxInputSize = -1;
			mEnqueued = 0;
			mDtsOffset = -1;
			mLastPts = -1;
			mSentPPS = true;
			
			// The entries are copied first because releaseBuffer removes keys from mOutputed
			// during the loop.
			Iterator<Entry<Integer, Boolean>> it = new ArrayList<Entry<Integer, Boolean>>(mOutputed.entrySet()).iterator();
			while (it.hasNext()){
				Entry<Integer, Boolean> next = it.next();
				try{
					releaseBuffer(next.getKey(), false, 0);
				}catch (Exception e) {
				}
			}

			while (mOutputs.size() > 0){
				Object[] report = mOutputs.remove(0);
				if (report[8] != null)
				try{
					releaseBuffer((Integer) report[8], false, 0);
				}catch (Exception e) {
				}
			}
			mOutputed.clear();
			mOutputs.clear();
			
            mCodec.flush();
			Log.i(TAG, "will flush for " + mType + " - codec flushed - end");
		}catch(Exception ex){
			Log.e(TAG, "exception when flushing codec " + mType);
			ex.printStackTrace();
		}
	}

	/**
	 * Audio codecs and codecs that were never started are released; a started video codec is
	 * parked in the cache under sCodecsLock with its offset, counters, last dts and held outputs.
	 * If release fails twice the method returns without touching the cache.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void close(){
		synchronized(sCodecsLock){
			try{
				if (!mCodecStarted || !mIsVideo){
					mCodec.release();
					mCodec = null;
				}
			}catch(Exception ex){
				try{
					ex.printStackTrace();
					Log.e(TAG, "stopping codec because of exception for capabilities for type " + mType);
					mCodec.release();
					mCodec = null;
				}catch(Exception exc){
					exc.printStackTrace();
					return;
				}
			}
			try{
				// Any codec already cached for this type is released, so each mime type holds at
				// most one cached codec.
				MediaCodec oldCodec = sMediaCodecPerType.remove(mType);
				sDtsOffsetPerType.remove(mType);
				sEnqueuedPerType.remove(mType);
				sOuputsPerType.remove(mType);
				sLastDtsPerType.remove(mType);
				
				if (oldCodec != null) oldCodec.release();
				
				if (mCodec != null){
					sMediaCodecPerType.put(mType, mCodec);
					sDtsOffsetPerType.put(mType, mDtsOffset);
					sEnqueuedPerType.put(mType, mEnqueued);
					sLastDtsPerType.put(mType, mLastDts);
					sOuputsPerType.put(mType, mOutputed);
				}
				// Remembering the surface lets the next constructor with the same surface keep the
				// cache.
				if (mSurface != null){
					sCurrentSurface = new WeakReference<Surface>(mSurface);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}



	  /**
	   * Maps an AVC level constant to the largest frame size in pixels, as macroblocks times 256,
	   * or -1 for levels missing from the table. For example, level 3.1 gives 3600 * 256 =
	   * 921,600, the pixel count of 1280x720.
	   */
	  private static int avcLevelToMaxFrameSize(
		      int avcLevel) {
		    switch (avcLevel) {
		    case MediaCodecInfo.CodecProfileLevel.AVCLevel1: return 99 * 16 * 16;
		    case MediaCodecInfo.CodecProfileLevel.AVCLevel1b: return 99 * 16 * 16;
		    case MediaCodecInfo.CodecProfileLevel.AVCLevel12: return 396 * 16 * 16;
		    case MediaCodecInfo.CodecProfileLevel.AVCLevel13: return 396 * 16 * 16;
		    case MediaCodecInfo.CodecProfileLevel.AVCLevel2: return 396 * 16 * 16;
		    case MediaCodecInfo.CodecProfileLevel.AVCLevel21: return 792 * 16 * 16;
		    case MediaCodecInfo.CodecProfileLevel.AVCLevel22: return 1620 * 16 * 16;
		    case MediaCodecInfo.CodecProfileLevel.AVCLevel3: return 1620 * 16 * 16;
		    case MediaCodecInfo.CodecProfileLevel.AVCLevel31: return 3600 * 16 * 16;
		    case MediaCodecInfo.CodecProfileLevel.AVCLevel32: return 5120 * 16 * 16;
		    case MediaCodecInfo.CodecProfileLevel.AVCLevel4: return 8192 * 16 * 16;
		    case MediaCodecInfo.CodecProfileLevel.AVCLevel41: return 8192 * 16 * 16;
		    case MediaCodecInfo.CodecProfileLevel.AVCLevel42: return 8704 * 16 * 16;
		    case MediaCodecInfo.CodecProfileLevel.AVCLevel5: return 22080 * 16 * 16;
		    case MediaCodecInfo.CodecProfileLevel.AVCLevel51: return 36864 * 16 * 16;
		    }
		    return -1;
		  }

	/**
	 * Set by the chipset workarounds; makes prepareMediaFormat declare 1920x1088 regardless of the
	 * stream size.
	 */
	private static boolean useMaxWidth = false;

	private static boolean use_old_codecs = false;
	/**
	 * Decoder names that both codec searches skip.
	 */
	private static ArrayList<String> mBlacklisted = new ArrayList<String>();
	/**
	 * When true, a reused video codec is treated as non-adaptive, so it is always rebuilt.
	 */
	private static boolean mForceCodecRecreation = false;

	//Runs after all static field initializers so the workarounds are not overwritten
	static
	{
		// A matching product name turns on serialized secure queueing for every instance.
		if (android.os.Build.PRODUCT != null && android.os.Build.PRODUCT.contains("Bouygtel"))
		{
			mIsBTV = true;
		}

		// Runs once per class load, so the chipset flags are fixed for the process before any
		// codec is created.
		loadSpecifics();
	}

}
