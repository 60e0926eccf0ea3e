package com.cytavex.player;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Choreographer;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class LgyPlayer implements SurfaceHolder.Callback {

	private static final String TAG = "LgyPlayer";
	protected static final int EVENT_TYPE_ERROR = 1;
	protected static final int EVENT_TYPE_OPEN_COMPLETE = 2;
	protected static final int EVENT_TYPE_END_OF_STREAM = 3;
	protected static final int EVENT_TYPE_BUFFERING_START = 4;
	protected static final int EVENT_TYPE_BUFFERING_END = 5;
	protected static final int EVENT_TYPE_BUFFERING_UPDATE = 6;
	protected static final int EVENT_TYPE_VIDEO_SIZE_CHANGED = 7;
	protected static final int EVENT_TYPE_DISPLAY_SUBTITLE = 8;
	protected static final int EVENT_TYPE_HIDE_SUBTITLE = 9;
	protected static final int EVENT_TYPE_AUDIO_LEVEL_CHANGED = 10;
	protected static final int EVENT_TYPE_VIDEO_LEVEL_CHANGED = 11;
	protected static final int EVENT_TYPE_TRACK_CHANGE_COMPLETED = 12;
	protected static final int EVENT_TYPE_INFO = 15;

	protected static final int EVENT_TYPE_SET_SURFACE_SIZE = -123;

	/**
	 * Reports that a subtitle should be displayed
	 */
	protected static final int EVENT_TYPE_SHOW_COMPLEX_SUBTITLE = -300;
	/**
	 * Reports that the current subtitle must be hidden
	 */
	protected static final int EVENT_TYPE_HIDE_COMPLEX_SUBTITLE = -301;

	/**
	 * No error occurred.
	 */
	public static final int RESULT_OK = 0;
	/**
	 * An unknown error occurred.
	 */
	public static final int ERROR_UNKNOWN = 1;
	/**
	 * An error occurred while interacting with the file system.
	 */
	public static final int ERROR_FILE_IO = 2;
	/**
	 * The file format is not supported.
	 */
	public static final int ERROR_FORMAT_UNKNOWN = 3;
	/**
	 * The codec contained in the file is not supported.
	 */
	public static final int ERROR_CODEC_UNKNOWN = 4;
	/**
	 * The player was not initialized properly.
	 */
	public static final int ERROR_NOT_INITIALIZED = 5;
	/**
	 * The player was not prepared.
	 */
	public static final int ERROR_NOT_PREPARED = 6;
	/**
	 * Could not perform the requested action because player was not playing.
	 */
	public static final int ERROR_NOT_PLAYING = 7;

	public static final int ERROR_DRM = 8;

	/*
	 * DRM error codes
	 */

	/**
	 * No handler for this DRM protection scheme is available
	 */
	public static final int ERROR_DRM_NO_HANDLER = 1;

	/**
	 * Could not open DRM session
	 */
	public static final int ERROR_DRM_OPEN_SESSION = 2;

	/**
	 * Could not decrypt the stream
	 */
	public static final int ERROR_DRM_DECRYPT = 3;

	/**
	 * Too many DRM schemes found in the file
	 */
	public static final int ERROR_DRM_TOO_MANY_SCHEMES = 4;

	/**
	 * Unsupported DRM protection scheme
	 */
	public static final int ERROR_DRM_UNSUPPORTED_SCHEME = 5;

	/**
	 * FFMpeg has been modified
	 */
	public static final int ERROR_DRM_FFMPEG_MODIFIED = 6;

	/**
	 * Could not initialize DRM agent
	 */
	public static final int ERROR_DRM_AGENT_INITIALIZATION_FAILED = 7;

	/**
	 * Could not get a valid response from the license server
	 */
	public static final int ERROR_DRM_LICENSE_REQUEST_CONNECTION_FAILED = 8;

	/**
	 * Error in license server response
	 */
	public static final int ERROR_DRM_LICENSE_REQUEST_RESPONSE_ERROR = 9;

	/**
	 * The server response did not contain a valid license
	 */
	public static final int ERROR_DRM_LICENSE_FORMAT_INVALID = 10;

	/**
	 * The license obtained has expired
	 */
	public static final int ERROR_DRM_LICENSE_EXPIRED = 11;

	/**
	 * The specified decryption key was not found
	 */
	public static final int ERROR_DRM_LICENSE_KEY_MISMATCH = 12;

	/**
	 * Could not satisfy the license constraints
	 */
	public static final int ERROR_DRM_LICENSE_CONSTRAINTS = 13;

	/**
	 * Could not obtain/create valid init data for protection handler
	 */
	public static final int ERROR_DRM_INVALID_INIT_DATA = 14;

	/**
	 * Missing certificates in the protection handler
	 */
	public static final int ERROR_DRM_MISSING_CERTIFICATES = 15;

	/**
	 * Device is rooted
	 */
	public static final int ERROR_DRM_DEVICE_ROOTED = 16;

	/**
	 * A required shared object was missing
	 */
	public static final int ERROR_DRM_MISSING_SHARED_OBJECT = 17;

	/**
	 * Device is blocked by a specific fingerprint.
	 */
	public static final int ERROR_DRM_BLOCKED_BY_FINGERPRINT = 18;

	/**
	 * The DRM agent has been corrupted.
	 */
	public static final int ERROR_DRM_AGENT_CORRUPTED = 19;

	/*
	 * Info codes
	 */

	/**
	 * A new audio decoder/codec has been selected.
	 */
	public static final int INFO_AUDIO_CODEC_CREATED = 1024;

	/**
	 * A new video decoder/codec has been selected.
	 */
	public static final int INFO_VIDEO_CODEC_CREATED = 1025;

	/**
	 * Report that a track change (audio level, subtitles or audio track) has
	 * completed.
	 */
	public static final int INFO_TRACK_CHANGE_COMPLETED = 768;

	/**
	 * Param keys for the key and IV of an encrypted slice stream, passed
	 * through setParam, e.g.
	 * setParam(LgyPlayer.PARAM_LGYSLICE_KEY, "<32 hex characters>");
	 * setParam(LgyPlayer.PARAM_LGYSLICE_IV, "<32 hex characters>");
	 */
	public static final String PARAM_LGYSLICE_KEY = "slice_key";
	public static final String PARAM_LGYSLICE_IV = "slice_IV";

	/**
	 * Folder where a cache file can be used for temporary data.
	 */
	public static final String PARAM_CACHE_FOLDER = "cache_folder";

	/**
	 * Maximum number of pixels (width x height) of a video.
	 */
	public static final String PARAM_PIXELS_LIMIT = "pixels_limit";

	/**
	 * Set maximum bandwidth (bits/s) that can be used for HTTP streams
	 */
	public static final String PARAM_STREAMING_MAX_VIDEO_BITRATE = "max_video_bitrate";

	/**
	 * Set maximum height (pixels) that can be used for HTTP streams
	 */
	public static final String PARAM_STREAMING_MAX_HEIGHT = "max_height";

	/**
	 * Set maximum width (pixels) that can be used for HTTP streams
	 */
	public static final String PARAM_STREAMING_MAX_WIDTH = "max_width";

	/**
	 * Fraction of bandwidth that is available from the network to play media
	 * (used to guess audio/video quality to ask to the server).
	 */
	public static final String PARAM_STREAMING_BANDWIDTH_FRACTION = "bandwidth_fraction";

	/**
	 * User agent to pass to the player, to pass to the http headers when
	 * accessing URLs.
	 */
	public static final String PARAM_USER_AGENT = "user_agent";

	/**
	 * Start With Lowest Profile
	 */
	public static final String PARAM_START_LOW_QUALITY = "start_low_profile";

	/**
	 * Limit the starting quality bitrate
	 */
	public static final String PARAM_START_QUALITY = "max_initial_bitrate";

	/**
	 * Enables HD Root support: 1 = enabled, 0 = disabled
	 */
	public static final String PARAM_HD_ROOT_ALLOWED = "HD_ROOT_ALLOWED";

	/**
	 * Defines maximum HD Root bitrate (bits/s)
	 */
	public static final String PARAM_HD_ROOT_MAX_BITRATE = "HD_ROOT_MAX_BITRATE";

	/**
	 * Defines HD Root pixel limit i.e. video size (width x height)
	 */
	public static final String PARAM_HD_ROOT_MAX_PIXELS = "HD_ROOT_MAX_PIXELS";

	/**
	 * Force audio level when connecting. Automatic audio level selection will
	 * be disabled. Use -1 to revert to automatic audio level switching.
	 */
	public static final String PARAM_FORCE_AUDIO_LEVEL = "force_audio_level";

	/**
	 * Force video level when connecting. Automatic video level selection will
	 * be disabled. Use -1 to revert to automatic video level switching.
	 */
	public static final String PARAM_FORCE_VIDEO_LEVEL = "force_video_level";

	protected static final String PARAM_DATA_FOLDER = "data_path";

	static {
		// Libraries load in dependency order: crypto and the FFmpeg base libraries first, then the
		// video renderer chosen by API level, and lgyplayer last.
		System.loadLibrary("openssl");
		System.loadLibrary("avutil");
		System.loadLibrary("avcodec");
		System.loadLibrary("avformat");
		System.loadLibrary("swscale");
		System.loadLibrary("swresample");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			System.loadLibrary("lgyvr40");
		} else {
			System.loadLibrary("lgyvr23");
		}
		System.loadLibrary("lgyarsles");
		System.loadLibrary("avfilter");
		System.loadLibrary("avdevice");
		System.loadLibrary("lgykeytool");
		System.loadLibrary("lgyplayer");
	}

	/**
	 * Interface definition for a callback to be invoked when extra information
	 * is obtained from a media file.
	 */
	public interface ExtraInfoListener {
		public static final int EXTRA_INFO_IP_ADDRESS = 0x100;
		public static final int EXTRA_INFO_FRAME_DROPPED = 0x200;

		/**
		 * Called to obtain extra information. Currently, the only information
		 * that can be obtained through this are the IP address and dropped
		 * frames (see constants @see EXTRA_INFO_IP_ADDRESS and
		 * @see EXTRA_INFO_FRAME_DROPPED).
		 * 
		 * @param extra
		 *            Type of extra information
		 * @param data1
		 *            Additional parameter regarding extra information type
		 * @param data2
		 *            Extra data
		 */
		void onExtraInfo(int extra, int data1, Object data2);
	}

	/**
	 * Interface for handling subtitle display events
	 */
	public interface OnSubtitleEventListener {

		/**
		 * Called for displaying a subtitle
		 * 
		 * @param subtitleData
		 *            subtitle data
		 * 
		 * @see LgySubtitle class for more information
		 */
		void onShowSubtitle(LgySubtitle subtitleData);

		/**
		 * Called for hiding a subtitle
		 * 
		 * @param id
		 *            subtitle identifier
		 */
		void onHideSubtitle(int id);
	}

	/**
	 * Interface definition for a callback to be invoked when MPEG-SEI
	 * user_data_unregistered NAL units are detected.
	 */
	public interface OnSEIMetadataListener {

		/**
		 * Called for a SEI user_data_unregistered NAL unit
		 * 
		 * @param uuid
		 *            SEI UUID field (16 bytes)
		 * @param payload
		 *            SEI NAL unit payload
		 */
		void onSEIUserDataReceived(byte[] uuid, byte[] payload);
	}

	/**
	 * Interface definition for a callback to be invoked when an audio or video
	 * level has been selected
	 */
	public interface AdaptiveStreamingListener {

		/**
		 * Called when an audio level has been selected.
		 * 
		 * @param index
		 *            Audio level index
		 * @param bitrate
		 *            Selected audio bitrate (bits/s)
		 */

		void onNewAudioLevelSelected(int index, int bitrate);

		/**
		 * Called when an video level has been selected.
		 * 
		 * @param index
		 *            Video level index
		 * @param bitrate
		 *            Selected video bitrate (bits/s)
		 */

		void onNewVideoLevelSelected(int index, int bitrate);

	}

	private static final String EXCEPTION_NOT_INITIALIZED = "Player is not initialized";

	protected MediaPlayer.OnPreparedListener mPreparedListener = null;
	protected MediaPlayer.OnErrorListener mErrorListener = null;
	protected MediaPlayer.OnCompletionListener mCompleteListener = null;
	protected MediaPlayer.OnBufferingUpdateListener mBufferingListener = null;
	protected MediaPlayer.OnVideoSizeChangedListener mVideoSizeChanged = null;
	protected MediaPlayer.OnInfoListener mInfoListener = null;
	protected ExtraInfoListener mExtraInfoListener = null;
	protected OnSubtitleEventListener mSubtitleListener = null;
	protected OnSEIMetadataListener mSEIListener = null;
	protected AdaptiveStreamingListener mAdaptiveListener = null;

	protected SurfaceHolder mHolder = null;
	protected Surface mSurface = null;
	private int mBackgroundColor = 0;
	private FrameLayout mSubtitleContainer;
	private LgySubtitle mSubtitle;

	private boolean mScreenOnWhilePlaying = true;

	protected int mSampleRate = 44100;
	protected int mSampleCount = 512;
	protected int mOutputLatency = 50;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == EVENT_TYPE_SHOW_COMPLEX_SUBTITLE) {
				if (msg.obj != null) {
					LgySubtitle subtitle = (LgySubtitle) msg.obj;
					Log.i(TAG, "show subtitle with text " + subtitle.getText());
					subtitle.show(mSubtitleContainer);
					mSubtitles.add(subtitle);
				}
			} else if (msg.what == EVENT_TYPE_HIDE_COMPLEX_SUBTITLE) {

				if (msg.obj != null && mSubtitles.contains(msg.obj)) {
					LgySubtitle subtitle = (LgySubtitle) msg.obj;

					subtitle.hide();
					Log.i(TAG, "hide subtitle with text " + subtitle.getText());
					mSubtitles.remove(subtitle);
				}

			} else {
				handleEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
			}
		}
	};

	protected int mPlayerContext = 0;

	private Bitmap[] mRenderBitmaps = new Bitmap[4];
	protected CheckinManager mCheckinManager = null;
	protected Context mContext = null;
	private int mAudioDelay = 0;
	private int mBluetoothDelay = 250;
	private boolean mAutoAdjustDelay = true;

	private BluetoothAdapter mBluetoothAdapter = null;
	BluetoothProfile.ServiceListener mProfileListener = null;
	private BluetoothListener mBluetoothListener = null;

	private class BluetoothListener extends BroadcastReceiver {

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (mBluetoothAdapter.isEnabled())
					mBluetoothAdapter.getProfileProxy(mContext,
							mProfileListener, BluetoothProfile.A2DP);
			} catch (Exception e) {
				Log.w(TAG,
						"you will need the BLUETOOTH permission to account for bluetooth delay");
			}
		}
	}

	private Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private int mSurfaceWidth = 0;
	private int mSurfaceHeight = 0;
	private Rect mInRect = new Rect();
	private Rect mOutRect = new Rect();

	private int mLastRenderedBitmap = -1;
	private ArrayList<LgySubtitle> mSubtitles = new ArrayList<LgySubtitle>();
	private static final String BUILD = "1c0b6652";
	private static final String CLIENT = "Orange_OCS";
	private static final String VERSION = "2.2.23";

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public LgyPlayer(Context context) {
		initSampleRate(context);
		mContext = context.getApplicationContext();
		mPlayerContext = initializePlayer(this, context, mSampleRate,
				mSampleCount, mOutputLatency);
		mCheckinManager = CheckinManager.getInstance(context);

		// A failure while setting the data folder or pixel limit is swallowed, so construction
		// still completes with native defaults.
		try {
			File f = context.getFilesDir();
			if (!f.exists()) {
				f.mkdirs();
			}

			setParam(mPlayerContext, PARAM_DATA_FOLDER,
					f.getAbsolutePath() + "/");

			DisplayMetrics metrics = context.getResources().getDisplayMetrics();

			// The pixel limit here is the screen area, for example 1920x1080 gives 2073600. The
			// protected constructor uses 4 times this value.
			Long pixelsLimit = Long.valueOf(metrics.widthPixels)
					* Long.valueOf(metrics.heightPixels);

			setParam(mPlayerContext, PARAM_PIXELS_LIMIT, String
					.valueOf(pixelsLimit));

		} catch (Exception e) {

		}

		initBluetoothListener();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	protected LgyPlayer(Context context, boolean noSetup) {
		mCheckinManager = CheckinManager.getInstance(context);
		mContext = context.getApplicationContext();
		initSampleRate(context);
		// When noSetup is true, no native player is created and mPlayerContext stays 0, so checked
		// methods throw IllegalStateException until a subclass sets it.
		if (!noSetup) {
			mPlayerContext = initializePlayer(this, context, mSampleRate,
					mSampleCount, mOutputLatency);

			try {
				File f = context.getFilesDir();
				if (!f.exists()) {
					f.mkdirs();
				}

				setParam(mPlayerContext, PARAM_DATA_FOLDER,
						f.getAbsolutePath() + "/");

				DisplayMetrics metrics = context.getResources()
						.getDisplayMetrics();

				Long pixelsLimit = 4 * Long.valueOf(metrics.widthPixels)
						* Long.valueOf(metrics.heightPixels);

				setParam(mPlayerContext, PARAM_PIXELS_LIMIT,
						String.valueOf(pixelsLimit));
			} catch (Exception e) {

			}
		}
		initBluetoothListener();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initBluetoothListener() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			mProfileListener = new BluetoothProfile.ServiceListener() {
				@Override
				public void onServiceConnected(int profile,
						BluetoothProfile proxy) {
					if (profile == BluetoothProfile.A2DP) {
						List<BluetoothDevice> devices = ((BluetoothA2dp) proxy)
								.getConnectedDevices();
						boolean isConnected = false;

						// Any connected A2DP device switches the audio delay to mBluetoothDelay;
						// with none connected, the delay goes back to 0. Both happen only while
						// auto adjustment is on.
						if (devices.size() != 0) {
							for (BluetoothDevice d : devices) {
								isConnected = true;
							}
						}

						if (!isConnected) {
							if (mAutoAdjustDelay) {
								mAudioDelay = 0;
								setAudioDelay(0);
							}
						} else {
							if (mAutoAdjustDelay) {
								mAudioDelay = mBluetoothDelay;
								setAudioDelay(mBluetoothDelay);
							}
						}
					}
					// The proxy is closed after each query; a new one is requested on every A2DP
					// connection state broadcast.
					mBluetoothAdapter
							.closeProfileProxy(profile, proxy);
				}

				@Override
				public void onServiceDisconnected(int profile) {
					if (profile == BluetoothProfile.A2DP) {
						if (mAutoAdjustDelay) {
							mAudioDelay = 0;
							setAudioDelay(0);
						}
					}
				}
			};
			try {
				if (mBluetoothAdapter.isEnabled()) {
					mBluetoothAdapter
							.getProfileProxy(mContext, mProfileListener,
									BluetoothProfile.A2DP);
				}
			} catch (Exception e) {
				Log.w(TAG,
						"you will need the BLUETOOTH permission to account for bluetooth delay: "
								+ e.getMessage());
				// If the first proxy request fails (for example without the BLUETOOTH permission),
				// the broadcast receiver is never registered, so later connection changes are not
				// tracked.
				return;
			}

			try {
				mBluetoothListener = new BluetoothListener();
				IntentFilter filter = new IntentFilter(
						BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
				mContext.getApplicationContext().registerReceiver(
						mBluetoothListener, filter);
			} catch (Exception e) {
			}
		}
	}

	protected void removeBluetoothListener() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (mBluetoothListener != null) {
				try {
					mContext.getApplicationContext().unregisterReceiver(
							mBluetoothListener);
				} catch (Exception e) {

				}
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	protected void initSampleRate(Context context) {
		// The sample rate starts at 44100. The default sample count is the minimum AudioTrack
		// buffer in bytes divided by 4 (16-bit stereo is 4 bytes per frame), for example 3528
		// bytes gives 882 frames.
		mSampleRate = 44100;
		mSampleCount = AudioTrack.getMinBufferSize(mSampleRate,
				AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT) / 4;

		Log.e(TAG, "default sample count: " + mSampleCount);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

			AudioManager am = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			String strSampleRate = am
					.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
			String strSampleCount = am
					.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);

			if (strSampleRate != null && strSampleCount != null) {

				mSampleRate = Integer.parseInt(strSampleRate);

				int sampleCount = Integer.parseInt(strSampleCount);
				Log.i(TAG, "AudioManager sample count " + sampleCount);
				// The AudioManager frames-per-buffer value is used only when it is smaller than
				// the AudioTrack-derived count, so the count never grows here.
				if (sampleCount < mSampleCount) {
					mSampleCount = sampleCount;
				}
			}

			try {
				@SuppressWarnings("rawtypes")
				Class[] aClass = { int.class };
				// getOutputLatency is called through reflection because it is not part of the
				// public AudioManager API; if it is missing, the 50 ms default stays.
				Method oAMMethod = am.getClass().getMethod("getOutputLatency",
						aClass);

				Object oValue = oAMMethod.invoke(am, AudioManager.STREAM_MUSIC);

				if (oValue != null) {
					mOutputLatency = (Integer) oValue;
					// Reported latencies outside 1..200 ms are treated as invalid and replaced by
					// 50 ms.
					if (mOutputLatency <= 0 || mOutputLatency > 200) {
						mOutputLatency = 50;
					}

					// Devices that declare low-latency audio are capped at 50 ms.
					if (context.getPackageManager().hasSystemFeature(
							PackageManager.FEATURE_AUDIO_LOW_LATENCY)) {
						if (mOutputLatency > 50) {
							mOutputLatency = 50;
						}
					}

					Log.i(TAG, "device output latency is " + oValue + ", using "
							+ mOutputLatency);
				}
			} catch (Exception e) {

			}
		}

		Log.i(TAG, "model=" + android.os.Build.MODEL + ", manufacturer="
				+ android.os.Build.MANUFACTURER + ", device="
				+ android.os.Build.DEVICE);

		// Miami box before Lollipop: force a bigger sample count
		if (Build.MODEL != null && Build.MODEL.equalsIgnoreCase("BouygtelTV")) {
			// On this model before Lollipop, a count under 1024 is multiplied by 4. The log
			// message says 5, but the value actually applied is 4 times the count.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				if (mSampleCount < 1024) {
					Log.w(TAG, "modifying sample count value for Miami Box, from " + mSampleCount + " to " + mSampleCount * 5);
					mSampleCount *= 4;
				}
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void release() {
		removeBluetoothListener();
		// The context is copied and mPlayerContext is zeroed before the native teardown, so a
		// second release, or finalize, sees 0 and skips uninit.
		final int oldPlayerContext = mPlayerContext;
		if (oldPlayerContext == 0) {
			Log.d(TAG, "Player already released");
			return;
		}
		mPlayerContext = 0;
		if (mHolder != null) {
			// The holder callback is removed before stopping, so surface callbacks no longer reach
			// a player whose context is 0.
			mHolder.removeCallback(this);
		}

		// Playback is stopped, then hardware codecs are cleared, and only then is the native
		// context freed, because both earlier steps still use it.
		stop(oldPlayerContext);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			HardwareCodec.clearCodecs();
		}
		uninit(oldPlayerContext);
	}

	private static native void setLibCallback(int playerContext);

	private void checkPlayerContext() {
		if (mPlayerContext == 0) {
			throw new IllegalStateException(EXCEPTION_NOT_INITIALIZED);
		}
	}

	private static native void set_volume(int playerContext, float volume);

	private static native int setAudioDelay(int playerContext, int delay);

	private static native void setIOCallback(int playerContext, int io_context);

	private static native void setDRMCallback(int playerContext, int command,
			int param1);

	private native void setSurface(int playerContext, Surface surface);

	private native void setSurface(int playerContext, SurfaceHolder holder,
			int width, int height, int bgColor);

	public void setIOCallback(int io_context) {
		checkPlayerContext();
		setIOCallback(mPlayerContext, io_context);
	}

	public void setDRMCallback(int command, int param1) {
		checkPlayerContext();
		setDRMCallback(mPlayerContext, command, param1);
	}

	private static native int setProtection(int playerContext, int mode);

	public int setProtection(int mode) {
		checkPlayerContext();
		return setProtection(mPlayerContext, mode);
	}

	/**
	 * Gets the version name of the library
	 * 
	 * @return version string
	 */
	public static native String getVersionName();

	private static native int open(int playerContext, String url, boolean data);

	public static native void setLogsEnabled(boolean logs);

	private static String cleanPath(String url) {
		String result = url;

		try {
			if (url != null && url.startsWith("file://")) {
				File f = new File(url.replace("file://", ""));
				result = f.getCanonicalPath().replace("file://", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Open a file or URL and prepare the player to read it
	 * 
	 * @param url
	 *            filename or url
	 * @param asyncPrepare
	 *            true if the open should be done asynchronously
	 * @return RESULT_OK if successful
	 */
	public int open(String url, boolean asyncPrepare) {
		checkPlayerContext();
		// Hardware codecs from a previous media are cleared before each open.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			HardwareCodec.clearCodecs();
		}
		mCheckinManager.reportUsage(get_client_name(),
				CheckinManager.LgyProduct.LGY_PLAYER, VERSION, BUILD, null, false);
		return open(mPlayerContext, cleanPath(url), asyncPrepare);
	}

	/**
	 * Add a data source (e.g. another audio stream) to the current player
	 * 
	 * @param url
	 *            filename or url
	 * @return RESULT_OK if successful
	 */
	private static native int addSource(int playerContext, String url,
			boolean async);

	public int addSource(String url) {
		return addSource(mPlayerContext, url, false);
	}

	/**
	 * Sets the current surface holder (video output view) to use for video
	 * playback.
	 * 
	 * @param holder
	 *            Video surface
	 * @param bgColor
	 *            Background color
	 */
	public void setDisplay(SurfaceHolder holder, int status_bar_height,
			int format, int bgColor) {
		checkPlayerContext();
		// The callback moves from the old holder to the new one, so surface lifecycle events only
		// come from the current display.
		if (mHolder != null) {
			mHolder.removeCallback(this);
		}

		mHolder = holder;

		if (mHolder != null) {
			mHolder.addCallback(this);
			mHolder.setKeepScreenOn(mScreenOnWhilePlaying);
		}
		mBackgroundColor = bgColor;
		if (mPlayerContext != 0) {
			setSurface(mPlayerContext, holder, status_bar_height, format,
					bgColor);
		}

		if (holder == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			HardwareCodec.clearCodecs();
		}
	}

	public void setSurface(Surface surface) {
		checkPlayerContext();
		// mHolder is not cleared here, so a later release or surfaceDestroyed may still call
		// removeCallback on it.
		if (mHolder != null) {
			mHolder.removeCallback(this);
		}

		mSurface = surface;

		if (mPlayerContext != 0) {
			setSurface(mPlayerContext, surface);
		}

		if (surface == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			HardwareCodec.clearCodecs();
		}
	}

	private static native void set_choreographer_info(int playerContext,
			long timeNS, long frameDuration);

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static class ChoreographerCallback implements
			Choreographer.FrameCallback {

		private long mPrevious = 0;
		private double mRefreshRate = 25.;
		public int mPlayerContext = 0;

		public ChoreographerCallback(int playerContext, double refreshRate) {
			mPlayerContext = playerContext;
			mRefreshRate = refreshRate;
		}

		public void reset() {
			mPrevious = 0;
		}

		@Override
		public void doFrame(long time) {
			// Every other frame does real work. One frame records the vsync time; the next one
			// sends it, in microseconds, with the frame period from the refresh rate (for example
			// 60 Hz gives 16666 µs), then waits 5 s.
			if (mPrevious != 0) {
				if (mPlayerContext != 0) {
					set_choreographer_info(mPlayerContext, mPrevious / 1000,
							(long) ((1. / mRefreshRate) * 1000000.));
					reset();

					Choreographer.getInstance().postFrameCallbackDelayed(this,
							5000);
				}
			} else {
				// The delay until the recorded vsync time is converted from ns to ms and floored
				// at 0.
				long diff = Math.max(0, (time - System.nanoTime()) / 1000 / 1000);
				if (mPlayerContext != 0) {
					Choreographer.getInstance().postFrameCallbackDelayed(this,
							diff);
				}
				mPrevious = time;

			}
		}
	}

	private static native int initializePlayer(LgyPlayer player,
			Context context, int default_sample_rate, int default_sample_count,
			int output_latency);

	protected static native String get_client_name();

	/**
	 * Set the specified parameter by the key/value
	 * 
	 * @param key
	 *            Key
	 * @param value
	 *            Set the value
	 * @return RESULT_OK if successful
	 */
	protected static native int setParam(int playerContext, String key,
			String value);

	public int setParam(String key, String value) {
		return setParam(mPlayerContext, key, value);
	}

	private static native void uninit(int playerContext);

	private static native int start(int playerContext);

	/**
	 * Starts playback.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public int start() {
		checkPlayerContext();
		return start(mPlayerContext);
	}

	private static native int pause(int playerContext);

	/**
	 * Pauses playback.
	 */
	public int pause() {
		checkPlayerContext();
		return pause(mPlayerContext);
	}

	protected static native int stop(int playerContext);

	/**
	 * Stop the current playback.
	 */
	public int stop() {
		checkPlayerContext();
		int ret = stop(mPlayerContext);
		clearSubtitles();
		return ret;
	}

	private static native int getVideoWidth(int playerContext);

	/**
	 * Obtain current video width
	 * 
	 * @return video width
	 */
	public int getVideoWidth() {
		return getVideoWidth(mPlayerContext);
	}

	private static native int getVideoHeight(int playerContext);

	/**
	 * Obtain current video height
	 * 
	 * @return video height
	 */
	public int getVideoHeight() {
		return getVideoHeight(mPlayerContext);
	}

	private static native double getPictureAspectRatio(int playerContext);

	/**
	 * Obtain current video aspect ratio
	 * 
	 * @return picture aspect ratio
	 */
	public double getPictureAspectRatio() {
		return getPictureAspectRatio(mPlayerContext);
	}

	private static native double getSampleAspectRatio(int playerContext);

	/**
	 * Obtain current video sample aspect ratio
	 * 
	 * @return sample aspect ratio
	 */
	public double getSampleAspectRatio() {
		return getSampleAspectRatio(mPlayerContext);
	}

	private static native String getVideoCodecName(int playerContext);

	/**
	 * Obtain the name of the video codec that has been selected (if any).
	 * 
	 * @return The codec name
	 */
	public String getVideoCodecName() {
		return getVideoCodecName(mPlayerContext);
	}

	private static native String getRedirectedUrl(int playerContext);

	/**
	 * Obtain the redirected URL (if any)
	 * 
	 * @return the redirected URL
	 */
	public String getRedirectedUrl() {
		return getRedirectedUrl(mPlayerContext);
	}

	private static native String getAudioCodecName(int playerContext);

	/**
	 * Obtain the name of the audio (source) codec that has been selected (if
	 * any).
	 * 
	 * @return The codec name
	 */
	public String getAudioCodecName() {
		return getAudioCodecName(mPlayerContext);
	}

	private static native long getPosition(int playerContext);

	/**
	 * Obtain current playback time
	 * 
	 * @return Current time in ms, -1 if unknown
	 */
	public long getPosition() {
		return getPosition(mPlayerContext);
	}

	private static native long getLivePosition(int playerContext);

	/**
	 * Obtain current playback time
	 * 
	 * @return Current time in ms, -1 if unknown
	 */
	public long getLivePosition() {
		return getLivePosition(mPlayerContext);
	}

	private static native long getLiveDuration(int playerContext);

	/**
	 * Obtain the live time window in ms, -1 if unknown
	 * 
	 * @return Time in ms, -1 if unknown
	 */
	public long getLiveDuration() {
		return getLiveDuration(mPlayerContext);
	}

	private static native long getLiveDVRWindow(int playerContext);

	/**
	 * Obtain the window size (in ms), -1 if unknown
	 * 
	 * @return Window size in ms, -1 if unknown
	 */
	public long getLiveDVRWindow() {
		return getLiveDVRWindow(mPlayerContext);
	}

	private static native int setPosition(int playerContext, long position);

	/**
	 * Set playback time
	 * 
	 * @param position
	 *            New playback time, in ms
	 * @return true if successful, false otherwise
	 */
	public boolean setPosition(long position) {
		return setPosition(mPlayerContext, position) == RESULT_OK;
	}

	private static native int setLivePosition(int playerContext, long position);

	/**
	 * Set playback time
	 * 
	 * 
	 * @param position
	 * @return true if successful, false otherwise
	 */
	public boolean setLivePosition(long position) {
		return setLivePosition(mPlayerContext, position) == RESULT_OK;
	}

	/**
	 * Seek to a specific timestamp
	 * 
	 * @param timestamp
	 * @return true if successful, false otherwise
	 */
	public boolean seekTo(long timestamp) {
		clearSubtitles();
		return setPosition(timestamp);
	}

	private static native long getDuration(int playerContext);

	/**
	 * Obtain the media duration
	 * 
	 * @return Time in ms, -1 if unknown
	 */
	public long getDuration() {
		return getDuration(mPlayerContext);
	}

	/**
	 * Adjust player volume
	 * 
	 * @param volume
	 *            volume level (0.0 to 1.0)
	 */
	public void setVolume(float volume) {
		// The volume is clamped to 0.0..1.0 before reaching native code.
		if (volume > 1.0f)
			volume = 1.0f;
		else if (volume < 0.0f)
			volume = 0.0f;
		set_volume(mPlayerContext, volume);
	}

	/**
	 * Set audio delay used for playback
	 * 
	 * @param delayInMs
	 *            delay in milliseconds for the audio path
	 */
	public void setAudioDelay(int delayInMs) {
		// mAudioDelay is stored even when the player context is 0, so getAudioDelay reports the
		// last requested value.
		mAudioDelay = delayInMs;
		setAudioDelay(mPlayerContext, mAudioDelay);
	}

	/**
	 * 
	 * @return the current audio delay
	 */
	public int getAudioDelay() {
		return mAudioDelay;
	}

	/**
	 * Enable or disable the automatic bluetooth delay adjustement.
	 * 
	 * @param adjustDelay
	 *            true to enable the automatic adjustment (default), false to
	 *            disable it, in which case the delay is reset to 0
	 * @param defaultBTDelay
	 *            default delay to use for bluetooth speakers
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setAutoAdjustBluetoothDelay(boolean adjustDelay,
			int defaultBTDelay) {
		mAutoAdjustDelay = adjustDelay;
		mBluetoothDelay = defaultBTDelay;
		// Disabling auto adjustment resets the delay to 0 at once; enabling it queries A2DP again
		// so the new default delay applies if a device is already connected.
		if (adjustDelay) {
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					if (mBluetoothAdapter.isEnabled())
						mBluetoothAdapter
								.getProfileProxy(mContext, mProfileListener,
										BluetoothProfile.A2DP);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.w(TAG,
						"you will need the BLUETOOTH permission to account for bluetooth delay: "
								+ e.getMessage());
			}
		} else {
			mAudioDelay = 0;
			setAudioDelay(0);
		}
	}

	private static native LgyTrack[] getTracks(int playerContext);

	/**
	 * Obtain the list of tracks found in the current media
	 * 
	 * @return A list of tracks
	 */
	public LgyTrack[] getTracks() {
		return getTracks(mPlayerContext);
	}

	private static native boolean selectTrack(int playerContext, int type,
			int trackIndex);

	/**
	 * Select a track to play
	 * 
	 * @param trackType
	 *            Type of track
	 * @param trackIndex
	 *            Index of track to select
	 * @return true if successful, false otherwise
	 */
	public boolean selectTrack(LgyTrack.TrackType trackType, int trackIndex) {
		return selectTrack(mPlayerContext, trackType.ordinal(), trackIndex);
	}

	private static native int getSelectedTrack(int playerContext, int trackType);

	/**
	 * Get index of selected track
	 * 
	 * @param trackType
	 *            Type of track
	 * @return Index (>= 0) of track, -1 if no track found
	 */
	public int getSelectedTrackIndex(LgyTrack.TrackType trackType) {
		return getSelectedTrack(mPlayerContext, trackType.ordinal());
	}

	private static native boolean isPlaying(int playerContext);

	/**
	 * Get current player state
	 * 
	 * @return true if playing, false otherwise
	 */
	public boolean isPlaying() {
		return isPlaying(mPlayerContext);
	}

	private static native boolean isLive(int playerContext);

	/**
	 * Get current state of stream (VOD or live)
	 * 
	 * @return true if the stream is live, false otherwise
	 */
	public boolean isLive() {
		return isLive(mPlayerContext);
	}

	/**
	 * Register a callback to be invoked when a subtitle must be shown or
	 * hidden.
	 * 
	 * @param listener
	 *            The callback to invoke for subtitle events
	 * 
	 */
	public void setOnSubtitleEventListener(OnSubtitleEventListener listener) {
		mSubtitleListener = listener;
	}

	/**
	 * Register a callback to be invoked when a SEI metadata packet has been
	 * obtained.
	 * 
	 * @param listener
	 *            The callback to invoke when a SEI metadata packet has been
	 *            obtained
	 * 
	 */
	public void setOnSEIMetadataListener(OnSEIMetadataListener listener) {
		mSEIListener = listener;
	}

	/**
	 * Register a callback to be invoked when e.g. a new audio/video level is
	 * selected
	 * 
	 * @param listener
	 *            The callback to invoke when a adaptive streaming event occurs
	 */
	public void setAdaptiveStreamingListener(AdaptiveStreamingListener listener) {
		mAdaptiveListener = listener;
	}

	/**
	 * Register a callback to be invoked when the media has been opened.
	 * 
	 * @param listener
	 *            The callback to invoke, pass null to unregister
	 * 
	 */
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		mPreparedListener = listener;
	}

	/**
	 * Register a callback to be invoked when an error occurs.
	 * 
	 * @param listener
	 *            The callback to invoke, pass null to unregister
	 * 
	 */
	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		mErrorListener = listener;
	}

	/**
	 * Register a callback to be invoked when information is available about the
	 * stream
	 * 
	 * @param listener
	 *            The callback to invoke, pass null to unregister
	 */
	public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
		mInfoListener = listener;
	}

	/**
	 * Register a callback to be invoked when extra information is available
	 * 
	 * @param listener
	 *            The callback to invoke, pass null to unregister
	 * 
	 */
	public void setExtraInfoListener(ExtraInfoListener listener) {
		mExtraInfoListener = listener;
	}

	/**
	 * Register a callback to be invoked when the end of a media source has been
	 * reached during playback.
	 * 
	 * @param listener
	 *            The callback that will be run, pass null to unregister
	 * 
	 */
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		mCompleteListener = listener;
	}

	/**
	 * Register a callback to be invoked to indicate the buffering status of a
	 * media source.
	 * 
	 * @param listener
	 *            The callback that will be run, pass null to unregister
	 * 
	 */
	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
		mBufferingListener = listener;
	}

	/**
	 * Register a callback to be invoked to indicate when the video size has
	 * been changed.
	 * 
	 * @param listener
	 *            The callback that will be run, pass null to unregister
	 * 
	 */
	public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
		mVideoSizeChanged = listener;
	}

	private static native LgySubtitle getCurrentSubtitle(int playerContext,
			int id);

	protected int onEvent(int event, int param1, int param2, Object data) {
		Message msg = mHandler.obtainMessage(event, param1, param2, data);
		// Surface size changes go to the front of the handler queue so the resize is applied
		// before any events already waiting, such as subtitle or size callbacks.
		if (event == EVENT_TYPE_SET_SURFACE_SIZE) {
			mHandler.sendMessageAtFrontOfQueue(msg);
		} else if (event == EVENT_TYPE_DISPLAY_SUBTITLE) {

			if (mSubtitleListener != null) {
				// The native lookup runs on the calling thread, while the player context is still
				// valid; only the listener call is moved to the main thread.
				LgySubtitle subtitle = getCurrentSubtitle(mPlayerContext, param1);

				if (subtitle != null) {
					postSubtitle(subtitle);
				}
			}
		} else {
			mHandler.sendMessage(msg);
		}
		// The native caller always gets 0, whether the event was queued or dropped.
		return 0;
	}

	private void postSubtitle(final LgySubtitle subtitle) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mSubtitleListener != null) {
					mSubtitleListener.onShowSubtitle(subtitle);
				}
			}
		});
	}

	private void handleEvent(int event, int param1, int param2, Object data) {
		switch (event) {
		case EVENT_TYPE_SHOW_COMPLEX_SUBTITLE:
		// These two codes are handled in handleMessage and never reach this method;
		// DISPLAY_SUBTITLE is handled in onEvent. The cases stay only so the switch lists every
		// code.
		case EVENT_TYPE_HIDE_COMPLEX_SUBTITLE:

			break;
		case EVENT_TYPE_DISPLAY_SUBTITLE:

			break;
		case EVENT_TYPE_AUDIO_LEVEL_CHANGED:
			if (mAdaptiveListener != null) {
				mAdaptiveListener.onNewAudioLevelSelected(param1, param2);
			}
			break;
		case EVENT_TYPE_VIDEO_LEVEL_CHANGED:
			if (mAdaptiveListener != null) {
				mAdaptiveListener.onNewVideoLevelSelected(param1, param2);
			}
			break;
		case EVENT_TYPE_TRACK_CHANGE_COMPLETED:
			if (mInfoListener != null) {
				// MediaPlayer listener interfaces are reused, so every callback gets null in place
				// of a MediaPlayer instance; listeners must not dereference that argument.
				mInfoListener.onInfo(null,
						INFO_TRACK_CHANGE_COMPLETED, param1);
			}
			break;
		case INFO_AUDIO_CODEC_CREATED:
			if (mInfoListener != null) {
				mInfoListener.onInfo(null,
						INFO_AUDIO_CODEC_CREATED, 0);
			}
			break;
		case INFO_VIDEO_CODEC_CREATED:
			if (mInfoListener != null) {
				mInfoListener.onInfo(null,
						INFO_VIDEO_CODEC_CREATED, 0);
			}
			break;
		case EVENT_TYPE_INFO:
			if (mExtraInfoListener != null) {
				mExtraInfoListener.onExtraInfo(param1, param2, data);
			}
			break;
		case EVENT_TYPE_ERROR:
			if (mErrorListener != null) {
				mErrorListener.onError(null, param1, param2);
			}
			break;
		case EVENT_TYPE_OPEN_COMPLETE:
			if (mPreparedListener != null) {
				mPreparedListener.onPrepared(null);
			}
			break;
		case EVENT_TYPE_BUFFERING_START:
			if (mBufferingListener != null) {
				// Buffering start and end map to 0% and 100% so MediaPlayer-style listeners see
				// one continuous progress range.
				mBufferingListener.onBufferingUpdate(null, 0);
			}
			break;
		case EVENT_TYPE_BUFFERING_END:
			if (mBufferingListener != null) {
				mBufferingListener.onBufferingUpdate(null, 100);
			}
			break;
		case EVENT_TYPE_BUFFERING_UPDATE:
			if (mBufferingListener != null) {
				mBufferingListener.onBufferingUpdate(null, param1);
			}
			break;
		case EVENT_TYPE_VIDEO_SIZE_CHANGED:
			if (mVideoSizeChanged != null) {
				mVideoSizeChanged.onVideoSizeChanged(null, param1, param2);
			}
			break;
		case EVENT_TYPE_HIDE_SUBTITLE:
			if (mSubtitleListener != null) {
				mSubtitleListener.onHideSubtitle(param1);
			}
			break;
		case EVENT_TYPE_END_OF_STREAM:
			if (mCompleteListener != null) {
				mCompleteListener.onCompletion(null);
			}
			break;
		}
	}

	private Bitmap createBitmapWithSizeForIndex(int i, int w, int h) {

		// Each slot holds one bitmap; the old one is recycled first so its pixel memory is freed
		// at once rather than left to the garbage collector.
		if (mRenderBitmaps[i] != null) {
			mRenderBitmaps[i].recycle();
			mRenderBitmaps[i] = null;
		}

		mRenderBitmaps[i] = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		return mRenderBitmaps[i];
	}

	private void renderBitmap(int index) {
		// This locks on the player, the same monitor surfaceChanged takes, so a redraw never runs
		// while a frame is being drawn to the same holder.
		synchronized (this) {
			Canvas c = null;
			try {
				// The bitmap size is cached in mSurfaceWidth/mSurfaceHeight, so the source
				// rectangle is rebuilt only when the first frame arrives or when the bitmap size
				// changes.
				if ((mSurfaceWidth == 0 || mSurfaceHeight == 0)
						|| mSurfaceWidth != mRenderBitmaps[index].getWidth()
						|| mSurfaceHeight != mRenderBitmaps[index].getHeight()) {

					mSurfaceWidth = mRenderBitmaps[index].getWidth();
					mSurfaceHeight = mRenderBitmaps[index].getHeight();

					mInRect.left = 0;
					mInRect.top = 0;
					mInRect.right = mSurfaceWidth;
					mInRect.bottom = mSurfaceHeight;

				}

				// lockCanvas may return null while the surface is being created or torn down; that
				// frame is then skipped and nothing is unlocked.
				c = mHolder.lockCanvas();

				if (c != null) {

					// The last drawn index is saved so that surfaceChanged can redraw the same
					// frame after a resize without waiting for a new one.
					mLastRenderedBitmap = index;
					mOutRect.left = 0;
					mOutRect.right = 0;
					mOutRect.right = c.getWidth();
					mOutRect.bottom = c.getHeight();

					c.drawColor(Color.BLACK);
					c.drawBitmap(mRenderBitmaps[index], mInRect, mOutRect,
							mPaint);

				}

			} catch (Exception e) {
				Log.e(TAG, "error in rendering bitmap");
				e.printStackTrace();
			} finally {
				// The canvas must be posted back whenever it was locked, even if drawing threw;
				// otherwise the next lockCanvas on this holder fails.
				if (c != null) {
					try {
						mHolder.unlockCanvasAndPost(c);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Sets whether the screen should stay on while playing. Works only if a
	 * target SurfaceHolder has been set.
	 * 
	 * @param screenOn
	 *            initial state
	 */
	public void setScreenOnWhilePlaying(boolean screenOn) {
		mScreenOnWhilePlaying = screenOn;
		if (mHolder != null)
			mHolder.setKeepScreenOn(screenOn);
	}

	public void setSubtitlesContainer(FrameLayout container) {
		mSubtitleContainer = container;
	}

	private void setSurfaceSize(int width, int height) {
		SetSurfaceSizeRunnable runnable = new SetSurfaceSizeRunnable(mHolder,
				width, height);
		mHandler.postAtFrontOfQueue(runnable);
	}

	private class SetSurfaceSizeRunnable implements Runnable {

		private int width;
		private int height;
		private SurfaceHolder holder;

		public SetSurfaceSizeRunnable(SurfaceHolder holder, int w, int h) {
			width = w;
			height = h;
			this.holder = holder;
		}

		public void run() {
			// setFixedSize must run on the UI thread, so it is posted to the handler instead of
			// being called from the native thread.
			holder.setFixedSize(width, height);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// This is a fallback for players that were never released; after release() the context is
		// 0 and nothing is freed twice.
		if (mPlayerContext != 0) {
			uninit(mPlayerContext);
		}
		super.finalize();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// A redraw only happens for the holder this player is attached to, and only once at least
		// one frame has been rendered (index >= 0).
		if (mHolder == holder && mLastRenderedBitmap >= 0) {
			if (mRenderBitmaps[mLastRenderedBitmap] == null) {
				return;
			}

			synchronized (this) {
				Canvas c = null;
				try {
					c = mHolder.lockCanvas();

					if (c != null) {
						mOutRect.right = c.getWidth();
						mOutRect.bottom = c.getHeight();
						c.drawBitmap(mRenderBitmaps[mLastRenderedBitmap],
								mInRect, mInRect, mPaint);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (c != null) {
						try {
							mHolder.unlockCanvasAndPost(c);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		mHolder.setKeepScreenOn(mScreenOnWhilePlaying);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(TAG, "surfaceDestroyed");
		if (mHolder != null)
			mHolder.removeCallback(this);
		mHolder = null;
		if (mPlayerContext != 0) {
			// With the view gone, a null surface is passed to native code so it stops rendering
			// before the surface is released.
			setSurface(mPlayerContext, null, 0, 0, mBackgroundColor);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			HardwareCodec.clearCodecs();
		}
	}

	protected void prepareTextSubtitle(int id, String content) {
		if (mSubtitleContainer == null) {
			return;
		}
		mSubtitle = new LgySubtitle(id, content);

	}

	protected void prepareImageSubtitle(int id, ByteBuffer buffer, int w, int h) {
		if (mSubtitleContainer == null) {
			return;
		}
		mSubtitle = new LgySubtitle(id);
		Bitmap b = null;
		try {
			// The raw-pixel branch runs unless both w and h are 0; w*h ARGB_8888 pixels (4 bytes
			// each) are read from the buffer in little-endian order.
			if (w != h || w != 0) {
				b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				buffer.order(ByteOrder.LITTLE_ENDIAN);
				b.copyPixelsFromBuffer(buffer);
				mSubtitle.setBitmap(b);
			} else {
				// no size given: the buffer holds an encoded image
				byte[] pngBuffer = new byte[buffer.remaining()];
				buffer.get(pngBuffer);

				b = BitmapFactory.decodeByteArray(pngBuffer, 0,
						pngBuffer.length);

				if (b == null) {
					mSubtitle = null;
				}
				// When decoding fails, mSubtitle is null at this point, so this call throws and is
				// caught below, which leaves no subtitle to show.
				mSubtitle.setBitmap(b);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "could not create bitmap: " + e.getMessage());
			mSubtitle = null;
		}
	}

	protected void applySubtitleExtent(double leftMargin, double topMargin,
			double widthExtent, double heightExtent) {

		if (mSubtitle != null) {
			mSubtitle.setLeftMargin(leftMargin);
			mSubtitle.setTopMargin(topMargin);

			// Margins and extents are fractions of the container (0..1). An extent is clipped so
			// margin plus extent never goes past 1, for example top 0.8 with height 0.3 becomes
			// height 0.2.
			if (heightExtent > 1. - topMargin) {
				Log.w(TAG, "subtitles: hextent (" + heightExtent
						+ ") too big, top margin is " + topMargin + ", fix it");

				heightExtent = 1. - topMargin;
			}

			if (widthExtent > 1. - leftMargin) {
				Log.w(TAG, "subtitles: wextent (" + widthExtent
						+ ") too big, left margin is " + leftMargin
						+ ", fix it");
				widthExtent = 1. - leftMargin;

			}
			mSubtitle.setHorizontalExtent(widthExtent);
			mSubtitle.setVerticalExtent(heightExtent);
			mSubtitle.setTextAlignment(51);

		}
	}

	protected void applySubtitleStyle(int bgcolor, int color, double size) {
		if (mSubtitle != null) {
			Log.i(TAG, "subtitles, set color " + color + ", size " + size);
			mSubtitle.setBackgroundColor(bgcolor);
			mSubtitle.setColor(color);
			mSubtitle.setTextSize((float) size);
		}
	}

	protected void clearSubtitles() {

		// Pending delayed hides are dropped first, and then one immediate hide is queued for each
		// subtitle on screen, so every subtitle is hidden exactly once.
		mHandler.removeMessages(EVENT_TYPE_HIDE_COMPLEX_SUBTITLE);

		// The list is copied because handleMessage removes entries from mSubtitles; the copy also
		// fixes which subtitles get a hide message.
		ArrayList<LgySubtitle> subtitlesToRemove = new ArrayList<LgySubtitle>(
				mSubtitles);

		for (LgySubtitle subtitle : subtitlesToRemove) {
			Message msg = mHandler.obtainMessage(
					EVENT_TYPE_HIDE_COMPLEX_SUBTITLE, subtitle);
			mHandler.sendMessage(msg);
		}

	}

	protected void showSubtitle(long duration) {

		if (mSubtitleContainer == null) {
			return;
		}
		if (mSubtitle != null) {
			Message showMessage = mHandler.obtainMessage(
					EVENT_TYPE_SHOW_COMPLEX_SUBTITLE, mSubtitle);
			mHandler.sendMessage(showMessage);

			Message hideMessage = mHandler.obtainMessage(
					EVENT_TYPE_HIDE_COMPLEX_SUBTITLE, mSubtitle);

			// A negative duration is clamped to 0, so the subtitle is still hidden (about 20 ms
			// later) instead of staying on screen.
			if (duration < 0) {
				duration = 0;
			}
			// The extra 20 ms keeps the hide behind the show in the queue. Both are sent now, for
			// example duration 3000 gives a hide after 3020 ms.
			mHandler.sendMessageDelayed(hideMessage, duration + (long) 20);
			// Each prepared subtitle is shown only once; a second showSubtitle call without a new
			// prepare*Subtitle call does nothing.
			mSubtitle = null;
		}
	}

}
