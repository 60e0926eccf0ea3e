/*
 * Wraps one piece of content (header bytes, a local file or a streaming URL) and drives its DRM
 * lifecycle through native calls. Most operations bracket their work with initializeContent, which
 * binds a native handle to each DRMHeaderInfo while holding a static fair lock, and
 * finishOperation, which unbinds those handles again unless an exposed-API call asked for them to
 * stay bound. Track, quality-level and live queries go to a NativePlayerHelper that is built
 * lazily and chosen by content format. open and retrieveMediaPlayer check rights, may acquire a
 * license, and move the state field to an open or downloading value. release tears down the
 * session, native handles, caches and dispatcher thread, then marks the instance RELEASED.
 */
package com.obmelia.drmagent.v2.internal;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.obmelia.drmagent.v2.AcquireLicenseRequest;
import com.obmelia.drmagent.v2.AuthenTecMediaPlayer;
import com.obmelia.drmagent.v2.DRMAgent;
import com.obmelia.drmagent.v2.DRMAgent.DRMAgentFactory;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMCacheInfo;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMContentListener;
import com.obmelia.drmagent.v2.DRMContentState;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.DRMLicenseAcquisitionHandler;
import com.obmelia.drmagent.v2.DRMMetaData;
import com.obmelia.drmagent.v2.DRMPermission;
import com.obmelia.drmagent.v2.DRMRights;
import com.obmelia.drmagent.v2.DRMRights.DRMRightsType;
import com.obmelia.drmagent.v2.DRMScheme;
import com.obmelia.drmagent.v2.HDMIControl;
import com.obmelia.drmagent.v2.internal.CacheHelper;
import com.obmelia.drmagent.v2.internal.io.StreamCopier;
import com.obmelia.drmagent.v2.internal.nativeplayer.FeatureGate;
import com.obmelia.drmagent.v2.internal.nativeplayer.FeatureGate.Settings.FeatureFlag;
import com.obmelia.drmagent.v2.internal.nativeplayer.MediaPlayerFactory;
import com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerHelper;
import com.obmelia.drmagent.v2.internal.nativeplayer.UrlMapper;
import com.obmelia.drmagent.v2.internal.nativeplayer.dash.DashSessionFactory;
import com.obmelia.drmagent.v2.internal.nativeplayer.hls.HlsSession;
import com.obmelia.drmagent.v2.internal.nativeplayer.mp4.MP4Manifest;
import com.obmelia.drmagent.v2.internal.nativeplayer.mp4.MP4NativeBridge;
import com.obmelia.drmagent.v2.internal.nativeplayer.mp4.Mp4SessionFactory;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothSession;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothSessionFactory;
import com.obmelia.drmagent.v2.internal.ocsic.KeyExtensionManager;
import com.obmelia.drmagent.v2.internal.qos.QosEvents.BitrateSwitchEvent;
import com.obmelia.drmagent.v2.internal.qos.QosEvents.MediaFragmentEvent;
import com.obmelia.drmagent.v2.internal.qos.QosReporter;
import com.obmelia.drmagent.v2.internal.subtitle.SubtitleManager;
import com.obmelia.drmagent.v2.internal.playback.PlaybackCallback;
import com.obmelia.drmagent.v2.internal.hls.playlist.HlsPlaylist2;
import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer;
import com.obmelia.drmagent.v2.qos.QOSInfo.BitrateSwitch;
import com.obmelia.drmagent.v2.qos.QOSInfo.DownloadClientType;
import com.obmelia.drmagent.v2.qos.QOSInfo.MediaFragment;
import com.obmelia.drmagent.v2.qos.QOSInfo.MediaFragmentDownload;
import com.obmelia.drmagent.v2.subtitles.Subtitle;
import com.obmelia.drmagent.v2.utils.VideoQualityLevelHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * An instance of this {@link DRMContent} wraps access to a PIFF/CFF file or a streaming URL, as well as all available information from the DRM header
 * included, if any.
 */
public final class DRMContentImpl implements DRMContent {
	/**
	 * Background thread that is created only when Download & Play is enabled. Both release paths
	 * quit it and set it to null.
	 */
	private HandlerThread dispatchThread;

	/**
	 * Posts work onto dispatchThread's looper. It is assigned together with that thread in
	 * enableDownloadAndPlay and is package-visible. release does not clear it.
	 */
	Handler dispatchHandler;

	/**
	 * One fair lock shared by every instance, so header binding, session creation, opening and
	 * release run one at a time across the whole process. It is taken through acquireLock with a
	 * 30-second limit and released directly with unlock. Because it is reentrant, openContent can
	 * call ensureNativeSession and resolvePlaybackUri while it already holds the lock.
	 */
	private static Lock globalLock = new ReentrantLock(true);

	/**
	 * Process-wide count of live native handles. It goes up just before each nativeInitialize or
	 * nativeInitializeFromBytes call and down once for each distinct handle freed in
	 * uninitializeHeaders.
	 */
	private static AtomicInteger handleCounter = new AtomicInteger();

	/**
	 * Manifest for PIFF/CFF content. The headerless check and the silent initiator URL read it,
	 * and after licenses are embedded headerInfos is replaced with its header list.
	 */
	private MP4Manifest mp4Manifest;

	protected URI contentUri;

	private HlsPlaylist2 subtitleSource;

	private DRMContentFormat format;

	private DRMScheme scheme;

	/**
	 * One entry per DRM header; entry 0 supplies the handle for calls that take a single handle.
	 * The header-bytes constructor stores a fixed-size one-element list, and the header-file
	 * constructor stores an empty ArrayList to which initializeHeader appends.
	 */
	private List<DRMHeaderInfo> headerInfos;

	/**
	 * When set, initializeHeader reads the header from this path instead of contentUri's path.
	 */
	private File headerFile;

	protected UUID sessionId;

	/**
	 * When true, getDRMRights reports VALID without asking native code, and release unregisters
	 * the session from KeyExtensionManager.
	 */
	protected boolean keyBound;

	/**
	 * Package-visible listener. reportBitrateSwitch notifies it after reporting QoS, and only when
	 * it is non-null.
	 */
	DRMContentListener contentListener;

	private AuthenTecMediaPlayer mediaPlayer;

	/**
	 * Receives bitrate-switch and media-fragment events and is told when the session ends. It is
	 * injected through setQosReporter.
	 */
	private QosReporter qosReporter;

	/**
	 * Smooth Streaming session handed to the smooth session factory; release may drop its cached
	 * manifest.
	 */
	protected SmoothSession smoothSession;

	private SubtitleManager subtitleManager;

	/**
	 * Adapter created on first need and then reused for every subtitle manager this instance
	 * creates.
	 */
	private PlaybackCallback subtitleListener;

	/**
	 * Boxed so that null means "not asked yet". isLive stores the native session's answer here
	 * after the first query and returns it from then on.
	 */
	private Boolean liveState;

	private String customData;

	/**
	 * Available video quality levels, cached by the first successful getVideoQualityLevels call
	 * for a streaming format and not read from the session again after that.
	 */
	private List<VideoQualityLevel> videoQualityLevels;

	protected NativePlayerHelper nativeSession;

	protected PlayerType playerType = PlayerType.NEXPLAYER;

	/**
	 * Passed to the session factories. It only takes effect if set before the first
	 * ensureNativeSession call.
	 */
	protected int bufferSize = 1024;

	/**
	 * Used only by the HLS session factory, and only if set before that session is created.
	 */
	protected int downloadConcurrency = 1;

	/**
	 * URL the native player should load when a proxy is in use. openContent sets it, release
	 * clears it, and resolvePlaybackUri refuses proxied playback while it is null.
	 */
	protected URI nativePlayerUri;
	
	private boolean downloadAndPlay;
	
	private UUID downloadAndPlayId;

	/**
	 * Lifecycle marker. initializeContent sets INITIALIZED for protected content, openContent sets
	 * OPEN, DOWNLOADING or OPEN_AND_DOWNLOADING, stopPlayback sets CLOSED or DOWNLOADING, and
	 * release moves through RELEASING to RELEASED.
	 */
	DRMContentState state = DRMContentState.CLOSED;

	/**
	 * Result of the last full getDRMRights evaluation, null until then. The keyBound shortcut does
	 * not update it.
	 */
	private DRMRights cachedRights = null;
	
	/**
	 * Set by startConsumption, so stopConsumption only stops metering after a matching start.
	 */
	private boolean consuming = false;

	/**
	 * Guards mediaPlayer between retrieveMediaPlayer, clearMediaPlayer and getPlaybackPosition,
	 * separately from the global lock.
	 */
	private Lock playerLock = new ReentrantLock();

	/**
	 * Once an exposed-API path initializes the headers, finishOperation leaves the native handles
	 * bound until release resets this flag and frees them.
	 */
	private boolean headersInitialized = false;

	/**
	 * Builds content from raw header bytes alone. contentUri stays null, so methods that
	 * dereference it (cache queries, initializeHeader, opening) need setContentUri first.
	 */
	protected DRMContentImpl(DRMContentFormat drmContentFormat, DRMScheme drmScheme, byte[] drmHeader) {
		AgentLog.checkNotNull("drmheader", drmHeader);
		AgentLog.checkNotNull("drmScheme", drmScheme);
		AgentLog.checkNotNull("drmContentFormat", drmContentFormat);
		scheme = drmScheme;
		format = drmContentFormat;
		// The list is fixed-size, but initializeContent only appends when the list is empty, which
		// this one never is.
		headerInfos = Arrays.asList(new DRMHeaderInfo(drmHeader));
	}
	
	/**
	 * Shared base that validates and stores URI, scheme and format. headerInfos stays null here,
	 * so each public-facing constructor assigns it.
	 */
	private DRMContentImpl(final URI uri, final DRMScheme drmScheme, final DRMContentFormat drmContentFormat) {
		AgentLog.checkNotNull("drmContentFormat", drmContentFormat);
		AgentLog.checkNotNull("drmScheme", drmScheme);
		AgentLog.checkNotNull("uri", uri);
		
		contentUri = uri;
		scheme = drmScheme;
		format = drmContentFormat;
	}

	protected DRMContentImpl(final URI uri, final DRMScheme drmScheme, final DRMContentFormat drmContentFormat,
			final List<DRMHeaderInfo> drmContentMetadata) {
		this(uri, drmScheme, drmContentFormat);
		
		AgentLog.checkNotNull("drmContentMetadata", drmContentMetadata);

		// The caller's list is stored as given, not copied. Later initialization binds handles on
		// its entries, and embedLicenses may replace it.
		headerInfos = drmContentMetadata;
	}

	protected DRMContentImpl(final URI uri, final DRMScheme drmScheme, final DRMContentFormat drmContentFormat,
			final File protectedHeaderFile) {
		this(uri, drmScheme, drmContentFormat);
		
		// The empty list makes initializeContent read the header from headerFile and append the
		// resulting bound entry.
		headerInfos = new ArrayList<DRMHeaderInfo>();

		AgentLog.checkNotNull("protectedHeaderFile", protectedHeaderFile);

		headerFile = protectedHeaderFile;
	}

	/**
	 * Must be set before prepare, open or retrieveMediaPlayer, because initialization, session
	 * creation and URI resolution all branch on it.
	 */
	final void setPlayerType(final PlayerType playerType) {
		this.playerType = playerType;
	}

	public final void prepare() {
		// Cleartext content fails here only for non-native players. The exposed-API flag keeps the
		// handles bound after this call.
		initializeContent(!PlayerType.isNativePlayer(playerType), true);

		// With enableProxy false, openContent creates the native session (for native players) and
		// updates state, but builds no proxy and resolves no URI.
		openContent(false); // Prepare for play without resolving a playback URI
	}

	public final void unbind() {
		// Only clears the flag so rights are queried natively again; no native handle is freed.
		keyBound = false;
	}

	public final void selectStream(final int streamId) {
		// Requires that nativeSession already exists, for example after a track or quality query
		// or after opening.
		nativeSession.selectStream(streamId);
	}

	final void setDownloadConcurrency(int downloadConcurrency) {
		// Read only by the HLS factory, so it affects only a session created after this call.
		this.downloadConcurrency = downloadConcurrency;
	}

	final void setBufferSize(int bufferSize) {
		// Read by the session factories, so a session that already exists keeps its earlier buffer
		// size.
		this.bufferSize = bufferSize;
	}

	@Override
	public final UUID getSessionID() {
		return sessionId;
	}
	
	/**
	 * Sets the session identifier for this piece of content.
	 *
	 * @param uuid the unique identifier for this piece of content
	 */
	@Override
	public final void setSessionID(final UUID uuid) {
		// The session ID is later passed to UrlMapper, the session factories, nativeSetContent and
		// QoS events, so it must be set before opening.
		AgentLog.checkNotNull("uuid", uuid);

		sessionId = uuid;
	}

	@Override
	public final UUID getDownloadAndPlayIdentifier() {
		return downloadAndPlayId;
	}
	
	final void setKeyBound(final boolean keyBound) {
		this.keyBound = keyBound;
	}

	public final void setContentUri(final URI uri) {
		// Does not reset cached quality levels, live state or sessions built from the previous
		// URI.
		contentUri = uri;
	}

	public final void setSmoothSession(final SmoothSession smoothSession) {
		this.smoothSession = smoothSession;
	}

	@Override
	public final void setCustomData(final String customData) {
		this.customData = customData;

		// Also stored statically in KeyExtensionManager, so the value is not limited to this
		// instance.
		KeyExtensionManager.setCustomData(this.customData);
	}

	/**
	 * Retrieves the URI to the content.
	 * 
	 * @return The content URI
	 */
	private URI resolvePlaybackUri() {
		// Only a native player that uses the proxy gets a URI other than contentUri; every other
		// configuration returns the original URI unchanged.
		if (AgentLog.isDebugEnabled()) {
			new StringBuilder("URI: ").append(contentUri);
			new StringBuilder("Using native player: ").append(PlayerType.isNativePlayer(playerType) ? "yes" : "no");
			new StringBuilder("Using proxy: ").append(PlayerType.usesProxy(playerType) ? "yes" : "no");
		}

		URI result;

		if (PlayerType.isNativePlayer(playerType) && !PlayerType.usesProxy(playerType)) {
			new StringBuilder("Native player URL: ").append(nativePlayerUri);
		}

		if (PlayerType.isNativePlayer(playerType) && PlayerType.usesProxy(playerType)) {
			if (nativePlayerUri != null) {
				if (Build.VERSION.SDK_INT == 11) {
					try {
						String rewrittenUrl = nativePlayerUri.toURL().toString().replace("http://", "httplive://");
						result = URI.create(rewrittenUrl);
						AgentLog.info("DRMContent", "Honeycomb 3.0 detected, rewritten URL: " + result);
					} catch (MalformedURLException ex) {
						// Fall back to the unmodified URL
						result = nativePlayerUri;
					}
				} else {
					result = nativePlayerUri;
				}
			} else {
				// Reached when openContent(true) has not run yet, because only that call fills
				// nativePlayerUri.
				throw new DRMAgentException("Native player in use, please use 'open' to prepare for play before retrieving the content URI",
						DRMError.INVALID_STATE);
			}
		} else {
			result = contentUri;
		}

		return result;
	}

	@Override
	public final URI getOriginalContentURI() {
		return contentUri;
	}

	@Override
	public final DRMContentFormat getDRMContentFormat() {
		return format;
	}

	@Override
	public final DRMScheme getDRMScheme() {
		return scheme;
	}

	@Override
	public final DRMRights getDRMRights() {
		// Cleartext content throws here because failWhenClear is true. Handles bound for this call
		// are released in the finally block unless they were already kept.
		initializeContent(true, false);

		try {
			DRMRights.DRMRightsType rightsType = DRMRights.DRMRightsType.VALID;
			Date startDate = null;
			Date endDate = null;

			if (keyBound) {
				// Short-circuits the native query and leaves cachedRights unchanged.
				return new DRMRights(rightsType);
			}

			if (scheme != DRMScheme.CLEARTEXT) {
				new StringBuilder("Retrieving DRM rights status for: ").append(contentUri);

				final DRMPermission drmPermission = DRMPermission.PLAY;
				DRMContentImpl$DRMConstraint drmConstraint = new DRMContentImpl$DRMConstraint();

				// Native permission codes are the enum ordinal plus one, the same shift used for
				// metadata keys. A result of -1 means the constraint could not be read, and the
				// rights are then reported as UNKNOWN.
				final int result = nativeGetConstraint(getNativeHandle(), drmPermission.ordinal() + 1, drmConstraint);
				if (result != -1) {
					drmConstraint.setRightsStatus();
				} else {
					drmConstraint = null;
				}

				if (drmConstraint != null) {
					rightsType = drmConstraint.rightsStatus;

					new StringBuilder("Rights Status: ").append(rightsType);

					// A value of -1 means no bound in that direction; other values are passed to
					// Date(long) as epoch milliseconds.
					if (drmConstraint.startDate != -1) {
						startDate = new Date(drmConstraint.startDate);
					}

					if (drmConstraint.endDate != -1) {
						endDate = new Date(drmConstraint.endDate);
					}
				} else {
					AgentLog.error("DRMContent", "Failed to retrieve rights status!");

					rightsType = DRMRights.DRMRightsType.UNKNOWN;
				}
			}

			cachedRights = new DRMRights(rightsType, startDate, endDate);

			return cachedRights;
		} finally {
			finishOperation();
		}
	}

	@Override
	public final DRMRights getCachedDRMRights() {
		// Queries natively only while nothing is cached. A cached result is never refreshed or
		// expired here.
		return cachedRights == null ? getDRMRights() : cachedRights;
	}

	@Override
	public final String getContentType() {
		initializeContent(true, false);

		try {
			// Uses the handle of the first header only, even for multi-key content.
			return nativeGetMetaData(getNativeHandle(), DRMMetaData.CONTENT_TYPE.ordinal() + 1);
		} finally {
			finishOperation();
		}
	}

	/**
	 * Retrieves the native handle of the first header. The headers must have been initialized through
	 * {@link #initializeContent(boolean, boolean)} before calling this method.
	 *
	 * @return Header's native handle pointer
	 */
	private int getNativeHandle() {
		// Precondition: at least one header exists and is bound. Later headers are ignored by
		// every caller of this method.
		return headerInfos.get(0).getNativeHandlePointer();
	}

	@Override
	public final String getMetaData(final DRMMetaData metaData) {
		initializeContent(true, false);

		try {
			// For headerless CFF content the silent initiator URL comes from the manifest, because
			// there is no native header to ask. mp4Manifest must be set for CFF content when this
			// branch is taken.
			if (format == DRMContentFormat.CFF
					&& metaData.equals(DRMMetaData.WEB_INITIATOR_URL_SILENT) && mp4Manifest.isHeaderless()) {
				return mp4Manifest.getLicenseAcquisitionLocationBaseURL().toString();
			}

			return nativeGetMetaData(getNativeHandle(), metaData.ordinal() + 1);
		} finally {
			finishOperation();
		}
	}

	@Override
	public final DRMContentState getDRMContentState() {
		return state;
	}

	public final void setSubtitleSource(final HlsPlaylist2 session) {
		subtitleSource = session;
	}

	public final void setMp4Manifest(final MP4Manifest mp4Manifest) {
		this.mp4Manifest = mp4Manifest;
	}

	public final SubtitleManager getSubtitleManager() {
		ensureSubtitleManager();

		return subtitleManager;
	}

	public final HlsPlaylist2 getSubtitleSource() {
		return subtitleSource;
	}

	public final SmoothSession getSmoothSession() {
		return smoothSession;
	}

	public final MP4Manifest getMp4Manifest() {
		return mp4Manifest;
	}

	public final List<DRMHeaderInfo> getHeaderInfos() {
		return headerInfos;
	}

	@Override
	public final void stopPlayback() {
		// The state is read without the lock, so a call racing with release may pass this check.
		if (state == DRMContentState.CLOSED || state == DRMContentState.CLOSING || state == DRMContentState.RELEASED
				|| state == DRMContentState.RELEASING) {
			return;
		}

		acquireLock();

		try {
			// Every stop puts HDMI output back to default, whatever was set during playback.
			setHDMIControl(HDMIControl.DEFAULT); // Fail safe, reset HDMI control

			if (nativeSession != null) {
				nativeSession.stop();

				// With Download & Play the download continues: OPEN_AND_DOWNLOADING becomes
				// DOWNLOADING, and every other state becomes CLOSED.
				state = (downloadAndPlay && state == DRMContentState.OPEN_AND_DOWNLOADING) ? DRMContentState.DOWNLOADING : DRMContentState.CLOSED;
			} else {
				state = DRMContentState.CLOSED;
			}
		} finally {
			globalLock.unlock();
		}
	}

	private void finishOperation() {
		// Counterpart of initializeContent. It frees the handles bound for a single call, but
		// leaves them in place once an exposed-API initialization has set headersInitialized.
		acquireLock();

		try {
			if (!headersInitialized) {
				uninitializeHeaders(headerInfos);
			}
		} finally {
			globalLock.unlock();
		}
	}

	@Override
	public final void release() {
		// Calling release twice is harmless: the RELEASED check returns early, and RELEASING
		// blocks nothing else in this method.
		acquireLock();

		try {
			if (state == DRMContentState.RELEASED) {
				AgentLog.info("DRMContent", "Already released, will not do so again");

				return;
			}

			state = DRMContentState.RELEASING;

			// The download is unregistered only when it was registered, which happens online and
			// with a non-null identifier.
			if (downloadAndPlay && !AgentLog.offlineMode && downloadAndPlayId != null) {
				AgentLog.downloadManager.unregisterDownload(downloadAndPlayId);
			}

			// Release the MP4 context when no native session was created
			if (nativeSession == null && mp4Manifest != null) {
				// When no session exists, the MP4 context is released here, before the cleartext
				// early return below can skip the later release.
				MP4NativeBridge.releaseContext(mp4Manifest);
			}

			// Cleartext content with a non-native player bound no handles and created no session,
			// so only the state, dispatcher thread and QoS session are finished.
			if (scheme == DRMScheme.CLEARTEXT && !PlayerType.isNativePlayer(playerType)) {
				state = DRMContentState.RELEASED;

				if (dispatchThread != null) {
					dispatchThread.quit();
					dispatchThread = null;
				}

				if (qosReporter != null) {
					qosReporter.endSession(sessionId);
				}

				return;
			}

			setHDMIControl(HDMIControl.DEFAULT); // Fail safe, reset HDMI control

			// Only a key-bound session was registered with KeyExtensionManager, so only that case
			// is unregistered.
			if (keyBound) {
				KeyExtensionManager.unregister(sessionId);
			}

			if (nativeSession != null) {
				// The session is stopped before it is released, and the reference is cleared so
				// that ensureNativeSession would build a new one.
				nativeSession.stop();
				nativeSession.release();

				nativeSession = null;
			}

			if (subtitleManager != null) {
				subtitleManager.release();
			}

			if (mediaPlayer != null) {
				// Only logs; the mediaPlayer reference is kept, and the caller is expected to
				// release the player first.
				AgentLog.error("DRMContent", "#####################################################################################################", new Object[0]);
				AgentLog.error("DRMContent", "WARNING, YOU ARE RELEASING THE DRMCONTENT INSTANCE WITH A VALID REFERENCE TO A MEDIAPLAYER INSTANCE!", new Object[0]);
				AgentLog.error("DRMContent", "DID YOU FORGET TO RELEASE THE MEDIAPLAYER FIRST?", new Object[0]);
				AgentLog.error("DRMContent", "#####################################################################################################", new Object[0]);
			}

			// Invalidate cached data when the feature is enabled
			if ((Boolean) FeatureGate.getValue(FeatureFlag.INVALIDATE_CACHES)) {
				// Cached subtitle playlists and Smooth manifests are removed only when the
				// INVALIDATE_CACHES feature value is true.
				if (subtitleSource != null && subtitleSource.hasCachedData()) {
					subtitleSource.clearCachedData();
				}

				if (smoothSession != null && smoothSession.isManifestCached()) {
					CacheHelper.delete(SmoothSession.toCacheKey(smoothSession.getManifestUrl()));
				}
			}

			// Reset before freeing so that every handle is released, including handles an
			// exposed-API call had kept bound.
			headersInitialized = false;
			uninitializeHeaders(headerInfos);

			if (mp4Manifest != null) {
				MP4NativeBridge.releaseContext(mp4Manifest);
			}

			// Cleared so that resolvePlaybackUri throws instead of returning a URL from the
			// finished session.
			nativePlayerUri = null;

			DRMAgentNativeBridge.systemShakedown();

			// Set before the dispatcher quits, so code still running on it sees the instance as
			// released.
			state = DRMContentState.RELEASED;

			if (dispatchThread != null) {
				dispatchThread.quit();
				dispatchThread = null;
			}

			// Ends the QoS session keyed by sessionId, matching the cleartext path above.
			qosReporter.endSession(sessionId);
		} finally {
			globalLock.unlock();
		}
	}

	/**
	 * Uninitialize the header data associated with the object.
	 *
	 * @param drmHeaderInfos header info objects that will be uninitialized
	 */
	private void uninitializeHeaders(final List<DRMHeaderInfo> drmHeaderInfos) {
		// Entries with the same key ID can share one native handle (see initializeContent), so
		// each handle must be freed exactly once.
		for (DRMHeaderInfo headerInfo : drmHeaderInfos) {
			if (headerInfo.isBound()) {
				final Object[] handleDetails = {headerInfo.keyId, headerInfo.trackId, headerInfo.getNativeHandlePointer()};

				// Saved before unbinding
				int oldHandle = headerInfo.getNativeHandlePointer();
				// The handle is captured first because unbinding clears what
				// getNativeHandlePointer reports for the entry.
				String keyId = headerInfo.keyId;
				// Every header info sharing this handle is unbound, so the native handle is freed
				// once and later entries sharing it are seen as unbound.
				for (DRMHeaderInfo infoToUnbind : drmHeaderInfos) {
					if (infoToUnbind.isBound() && infoToUnbind.getNativeHandlePointer() == oldHandle) {
						infoToUnbind.unbind();
					}
				}

				// One decrement per distinct handle, matching one increment per native
				// initialization. Example: three headers, two sharing handle A and one holding B,
				// give two decrements and two nativeUninitialize calls.
				int refCount = handleCounter.decrementAndGet();
				(new Object[1])[0] = refCount;

				nativeUninitialize(oldHandle);
			} else {
				final Object[] headerDetails = {headerInfo.keyId, headerInfo.trackId};
			}
		}
	}

	@Override
	public final void startConsumption() {
		// Cleartext throws at initialization, so metering and native-session consumption are
		// reached only for protected content.
		initializeContent(true, false);

		try {
			consuming = true;
			if (PlayerType.isNativePlayer(playerType)) {
				// For native players nativeSession must already exist; this call does not create
				// it.
				nativeSession.startConsumption();
			}

			if (scheme != DRMScheme.CLEARTEXT) {
				nativeStartMetering(getNativeHandle(), 1);
			}
		} finally {
			finishOperation();
		}
	}

	@Override
	public final void stopConsumption() {
		// A stop without a prior start does nothing. consuming is cleared only after both native
		// calls return without throwing.
		if (consuming) {
			initializeContent(true, false);

			try {
				if (PlayerType.isNativePlayer(playerType)) {
					nativeSession.stopConsumption();
				}

				if (scheme != DRMScheme.CLEARTEXT) {
					nativeStopMetering(getNativeHandle());
				}

				consuming = false;
			} finally {
				finishOperation();
			}
		}
	}

	@Override
	public final String retrieveChallenge(final DRMScheme force) {
		return retrieveChallenge(force, null);
	}

	@Override
	public final String retrieveChallenge(final DRMScheme drmScheme, final String customData) {
		// The content's scheme must be WMDRM or PLAYREADY, and a forced scheme, when given, must
		// be one of those two.
		initializeContent(true, false);

		try {
			if (getDRMScheme() != DRMScheme.WMDRM && getDRMScheme() != DRMScheme.PLAYREADY) {
				throw new DRMAgentException(getDRMScheme() + " does not support challenge generation");
			}

			if (drmScheme != null && (drmScheme != DRMScheme.WMDRM && drmScheme != DRMScheme.PLAYREADY)) {
				throw new DRMAgentException("Can not force '" + drmScheme + "' for content");
			}

			// A null force keeps the content's own scheme. Example: WMDRM content forced to
			// PLAYREADY passes 1 to native code, and the same content with no force passes 0.
			final boolean currentSetting = getDRMScheme() == DRMScheme.WMDRM ? false : true;
			final boolean usePlayReady = drmScheme != null ? (drmScheme == DRMScheme.WMDRM ? false : true) : currentSetting;

			if (AgentLog.isInfoEnabled()) {
				AgentLog.info("DRMContent", "Generating challenge for: " + drmScheme);
				AgentLog.info("DRMContent", "Custom data: " + customData);
			}

			final byte[] challenge = nativeGenerateLicenseChallenge(getNativeHandle(), customData, usePlayReady ? 1 : 0);

			if (challenge != null) {
				// The challenge bytes are decoded with the platform default charset.
				return new String(challenge);
			} else {
				throw new DRMAgentException("Generating challenge failed", DRMError.ENTITLEMENT_PREPARATION_ERROR);
			}
		} finally {
			finishOperation();
		}
	}

	@Override
	public final boolean isDownloadAndPlay() {
		return downloadAndPlay;
	}

	@Override
	public final DRMCacheInfo getDRMCacheInfo() {
		// Cache entries are keyed by the original content URI, so contentUri must be non-null.
		final String cacheKey = CacheHelper.getCacheKey(contentUri.toString());
		if (!CacheHelper.exists(cacheKey)) {
			return null;
		}

		return CacheHelper.getCacheInfo(cacheKey);
	}

	@Override
	public final boolean hasCachedData() {
		final String cacheKey = CacheHelper.getCacheKey(contentUri.toString());

		return CacheHelper.exists(cacheKey);
	}

	@Override
	public final boolean clearCachedData() {
		// Clears every cache this instance knows of and reports true without checking whether
		// anything was removed.
		if (subtitleSource != null) {
			subtitleSource.clearCachedData();
		}

		if (smoothSession != null) {
			smoothSession.clearCachedData();
		}

		if (mp4Manifest != null) {
			mp4Manifest.clearCachedData();
		}

		final String cacheKey = CacheHelper.getCacheKey(contentUri.toString());
		CacheHelper.delete(cacheKey);

		return true;
	}

	@Override
	public final UUID enableDownloadAndPlay() {
		// Picks the first available level, or the SINGLE_VIDEO_QUALITY_LEVEL sentinel when the
		// content lists none.
		final List<VideoQualityLevel> videoQualityLevels = getVideoQualityLevels();

		final VideoQualityLevel videoQualityLevelToDownload = videoQualityLevels.isEmpty() ? SINGLE_VIDEO_QUALITY_LEVEL : videoQualityLevels.get(0);

		return enableDownloadAndPlay(videoQualityLevelToDownload);
	}

	@Override
	public final UUID enableDownloadAndPlay(final VideoQualityLevel videoQualityLevelToDownload) {
		AgentLog.checkNotNull("videoQualityLevelToDownload", videoQualityLevelToDownload);

		final DownloadAndPlayRequest downloadAndPlayRequest = new DownloadAndPlayRequest();

		downloadAndPlayRequest.mVideoQualityLevel = videoQualityLevelToDownload;
		// DEFAULT_AUDIO_TRACK is a sentinel that the full overload turns into the first real audio
		// track.
		downloadAndPlayRequest.mAudioTracks = Arrays.asList(DEFAULT_AUDIO_TRACK);
		downloadAndPlayRequest.mSubtitleTracks = Collections.emptyList();

		return enableDownloadAndPlay(downloadAndPlayRequest);
	}

	@Override
	public final UUID enableDownloadAndPlay(final DownloadAndPlayRequest downloadAndPlayRequest) {
		AgentLog.checkNotNull("downloadAndPlayRequest", downloadAndPlayRequest);

		// Download & Play can be enabled once per instance; nothing in this class sets the flag
		// back to false.
		if (downloadAndPlay) {
			throw new DRMAgentException("'Download & Play' is already initialized for this content", DRMError.INVALID_STATE);
		}

		// Only these four player types pass this check; any other type throws NOT_SUPPORTED before
		// any native call.
		PlayerType[] downloadAndPlayTypes = {
			PlayerType.ANDROID_NATIVE, PlayerType.NXP_LIFEVIBES, PlayerType.NEXPLAYER, PlayerType.EXOPLAYER
		};

		boolean supportedPlayer = false;
		for (PlayerType downloadAndPlayType : downloadAndPlayTypes) {
			if (downloadAndPlayType == playerType) {
				supportedPlayer = true;
				break;
			}
		}

		if (supportedPlayer) {
			// Native code checks that the download feature is available for this protection state
			// and format ordinal, and the result is mapped to a DRMError.
			final DRMError downloadFeatureResult = ErrorMapper.toDRMError(nativeVerifyDownloadFeature(scheme != DRMScheme.CLEARTEXT, format.ordinal()));
			if (downloadFeatureResult == DRMError.SUCCESS) {
				// Native players accept HLS, Smooth, PIFF and CFF, while other players accept only
				// the two adaptive formats.
				if (PlayerType.isNativePlayer(playerType)) {
					switch (format) {
						case HTTP_LIVE_STREAMING:
						case SMOOTH_STREAMING:
						case PIFF:
						case CFF:
							break;
						default:
							throw new DRMAgentException("Unsupported DRM content format: " + format, DRMError.NOT_SUPPORTED);
					}
				} else {
					switch (format) {
						case HTTP_LIVE_STREAMING:
						case SMOOTH_STREAMING:
							break;
						default:
							throw new DRMAgentException("Unsupported DRM content format: " + format, DRMError.NOT_SUPPORTED);
					}
				}

				switch (format) {
					case HTTP_LIVE_STREAMING:
					case SMOOTH_STREAMING:
						// Only the adaptive formats are checked for live; progressive PIFF/CFF
						// skips the query.
						if (isLive()) {
							throw new DRMAgentException("'Download & Play' is not supported for live streams", DRMError.NOT_SUPPORTED);
						}

						break;
					case PIFF:
					case CFF:
						break;
					default:
						throw new DRMAgentException("'Download & Play' is only supported for HTTP_LIVE_STREAMING, SMOOTH_STREAMING and progressively downloaded PIFF/CFF content", DRMError.NOT_SUPPORTED);
				}

				// Only remote content can be downloaded; local URIs are rejected after every
				// format check has passed.
				if (!AgentLog.isRemote(contentUri)) {
					throw new DRMAgentException("'Download & Play' is not supported for local streams", DRMError.NOT_SUPPORTED);
				}	
			} else {
				switch (downloadFeatureResult) {
					case NOT_SUPPORTED:
						throw new DRMAgentException("Download not supported", downloadFeatureResult);
					case RAD_PARSE_ERROR:
						throw new DRMAgentException("Error parsing RAD", downloadFeatureResult);
					default:
						throw new DRMAgentException("Unexpected error", downloadFeatureResult);
				}
			}
		} else {
			throw new DRMAgentException("Player does not support this mode (" + playerType + ")", DRMError.NOT_SUPPORTED);
		}

		// Not an exposed-API call, so the handles bound here are freed by the finally block below.
		initializeContent(false, false);

		try {
			final DownloadAndPlayRequest adaptedDownloadAndPlayRequest = new DownloadAndPlayRequest();
			adaptedDownloadAndPlayRequest.mAudioQualityLevel = downloadAndPlayRequest.mAudioQualityLevel;

			final List<AudioTrack> adaptedAudioTracks = new ArrayList<AudioTrack>();

			// Audio selection resolves as follows: an empty list uses the currently selected
			// track, the DEFAULT sentinel uses the first available track, the SINGLE sentinel
			// passes through, and any other list is kept as given.
			if (downloadAndPlayRequest.mAudioTracks.isEmpty()) {
				adaptedAudioTracks.add(getAudioTrack());
			} else if (downloadAndPlayRequest.mAudioTracks.size() == 1 && downloadAndPlayRequest.mAudioTracks.get(0).equals(DEFAULT_AUDIO_TRACK)) {
				adaptedAudioTracks.add(getAudioTracks().get(0));
			} else if (downloadAndPlayRequest.mAudioTracks.size() == 1 && downloadAndPlayRequest.mAudioTracks.get(0).equals(SINGLE_AUDIO_TRACK)) {
				adaptedAudioTracks.add(downloadAndPlayRequest.mAudioTracks.get(0));
			} else {
				adaptedAudioTracks.addAll(downloadAndPlayRequest.mAudioTracks);
			}

			adaptedDownloadAndPlayRequest.mAudioTracks = adaptedAudioTracks;
			adaptedDownloadAndPlayRequest.mVideoQualityLevel = downloadAndPlayRequest.mVideoQualityLevel;
			adaptedDownloadAndPlayRequest.mSubtitleTracks = downloadAndPlayRequest.mSubtitleTracks;

			// Quality levels are validated and narrowed only for the adaptive formats; PIFF/CFF
			// requests pass through unchanged.
			if (getDRMContentFormat() == DRMContentFormat.SMOOTH_STREAMING || getDRMContentFormat() == DRMContentFormat.HTTP_LIVE_STREAMING) {
				final List<VideoQualityLevel> videoQualityLevels = getVideoQualityLevels();
				VideoQualityLevel videoQualityLevelToDownload = adaptedDownloadAndPlayRequest.mVideoQualityLevel;
				
				// Validate users selection when they give one; otherwise use the first available level
				if (videoQualityLevelToDownload != null && videoQualityLevelToDownload != SINGLE_VIDEO_QUALITY_LEVEL) {
					// A level supplied by the caller must match one of the available levels, as
					// judged by VideoQualityLevelHelper.isSameVideoQualityLevel.
					boolean found = false;

					for (final VideoQualityLevel videoQualityLevel : videoQualityLevels) {
						if (VideoQualityLevelHelper.isSameVideoQualityLevel(videoQualityLevel, videoQualityLevelToDownload)) {
							found = true;

							break;
						}
					}

					if (!found) {
						throw new DRMAgentException("Requested video quality level is not a valid quality level for the content", DRMError.INVALID_PARAMETER);
					}
				} else {
					final List<VideoQualityLevel> availableVideoQualityLevels = getVideoQualityLevels();

					if (availableVideoQualityLevels.isEmpty()) {
						videoQualityLevelToDownload = null;
					} else {
						videoQualityLevelToDownload = availableVideoQualityLevels.get(0);
					}

					if (videoQualityLevelToDownload == null) {
						AgentLog.info("DRMContent", "No default videoQualityLevel found.");
					} else {
						AgentLog.info("DRMContent", "Using the default videoQualityLevel %d.", videoQualityLevelToDownload.mBitRate);
					}
				}
				
				adaptedDownloadAndPlayRequest.mVideoQualityLevel = videoQualityLevelToDownload;
				
				// Start validating against cached data, if present
				if (hasCachedData()) {
					// Resuming over existing cached data requires that the bitrate matches the
					// cached level and that every cached audio track name appears in the request.
					// Example: cached "en" and "fr" with a request for only "en" throws the audio
					// mismatch error.
					final DRMCacheInfo cacheInfo = getDRMCacheInfo();

					final VideoQualityLevel cachedVideoQualityLevel = cacheInfo.getCachedVideoQualityLevel(); 
					final List<AudioTrack> cachedAudioTracks = cacheInfo.getCachedAudioTracks();
					final List<SubtitleTrack> cachedSubtitleTracks = cacheInfo.getCachedSubtitleTracks();

					AgentLog.info("DRMContent", "Cached data found: video quality level: %s audio tracks: %s subtitle tracks: %s",
							cachedVideoQualityLevel, cachedAudioTracks, cachedSubtitleTracks);
					
					if (!VideoQualityLevelHelper.isSameVideoQualityLevel(cachedVideoQualityLevel, videoQualityLevelToDownload)) {
						throw new DRMAgentException("The requested video quality level " + videoQualityLevelToDownload.mBitRate + " does not match the cached data video quality level " + cachedVideoQualityLevel.mBitRate + ". Please remove the cached files and restart the download", DRMError.CONTENT_DOWNLOAD_PLAY_BITRATE_MISMATCH);
					}

					for (final AudioTrack cachedAudioTrack : cacheInfo.getCachedAudioTracks()) {
						boolean requestedAudioTrackMatched = false;

						for (final AudioTrack requestedAudioTrack : adaptedDownloadAndPlayRequest.mAudioTracks) {
							if (requestedAudioTrack.mName.equals(cachedAudioTrack.mName)) {
								requestedAudioTrackMatched = true;

								break;
							}
						}

						if (!requestedAudioTrackMatched) {
							throw new DRMAgentException("One of the requested audio tracks does not match any of the the cached data audio tracks.  Please remove the cached files and restart the download.", DRMError.CONTENT_DOWNLOAD_PLAY_AUDIO_TRACK_NAME_MISMATCH);
						}
					}
				}

				// Content with no video quality levels cannot use Download & Play in the adaptive
				// formats.
				if (videoQualityLevelToDownload == null) {
					AgentLog.error("DRMContent", "Could not enable Download & Play: no video quality level found.");

					throw new DRMAgentException("Could not enable Download & Play: no video quality level found.", DRMError.MEDIA_NO_STREAMS_AVAILABLE);
				}

				AgentLog.info("DRMContent", "Enabling Download & Play with video quality level %d.", videoQualityLevelToDownload.mBitRate);

				// Narrows the session to the chosen level. This happens before opening, since
				// setVideoQualityLevels rejects OPEN states.
				setVideoQualityLevels(Arrays.asList(videoQualityLevelToDownload));
			}

			try {
				// Set before the dispatcher and session are created. If a later step throws, the
				// flag stays true and a repeat call fails the already-initialized check.
				downloadAndPlay = true;

				// The dispatcher runs at a more favourable priority than the default so that
				// listener work is not starved.
				dispatchThread = new HandlerThread("DRMListenerDispatcher", Process.THREAD_PRIORITY_MORE_FAVORABLE);
				dispatchThread.start();

				dispatchHandler = new Handler(dispatchThread.getLooper());

				// The session is created here, so prepareDownloadAndPlay and the download manager
				// work against this instance's session.
				ensureNativeSession();

				nativeSession.prepareDownloadAndPlay();

				// In offline mode nothing is registered, downloadAndPlayId stays null, and this
				// method returns null.
				if (!AgentLog.offlineMode) {
					downloadAndPlayId = AgentLog.downloadManager.registerDownload(adaptedDownloadAndPlayRequest, this, new EventListener(this));
				}
			} catch (DRMAgentException ex) {
				// Agent exceptions pass through unchanged; any other failure is wrapped with its
				// message.
				throw ex;
			} catch (Exception ex) {
				final String message = "Error setting up content " + ex.getMessage();

				throw new DRMAgentException(message, ex);
			}

			return downloadAndPlayId;
		} finally {
			finishOperation();
		}
	}

	@Override
	public final MediaPlayer retrieveMediaPlayer(final Context context) {
		// Only native player types produce a MediaPlayer; every other type must use open.
		if (!PlayerType.isNativePlayer(playerType)) {
			throw new DRMAgentException("Not using media player: " + playerType, DRMError.INVALID_STATE);
		}

		acquireLock();

		try {
			// The exposed-API flag keeps the handles bound for playback. The global lock is held
			// reentrantly across initialization, the rights check and openContent.
			initializeContent(false, true);

			playerLock.lock();

			try {
				// Repeated calls return the same player until clearMediaPlayer drops the
				// reference.
				if (mediaPlayer != null) {
					return mediaPlayer;
				}

				if (scheme != DRMScheme.CLEARTEXT) {
					// VALID or RIGHTS_ON_DEMAND is enough to play. Each getDRMRights call runs a
					// new native query and refreshes cachedRights.
					if (getDRMRights().getDRMRightsType() != DRMRightsType.VALID && getDRMRights().getDRMRightsType() != DRMRightsType.RIGHTS_ON_DEMAND) {
						throw new DRMAgentException("No rights exists", DRMError.NO_RIGHTS);
					}
				}

				// openContent(true) configures the proxy, prepares the session and returns the URI
				// that the factory gives to the player.
				mediaPlayer = (AuthenTecMediaPlayer) MediaPlayerFactory.create(context, openContent(true), this);

				return mediaPlayer;
			} finally {
				playerLock.unlock();
			}
		} finally {
			globalLock.unlock();
		}
	}

	@Override
	public final MediaPlayer retrieveMediaPlayer(final Context context, final DRMLicenseAcquisitionHandler drmLicenseAcquisitionHandler) {
		if (!PlayerType.isNativePlayer(playerType)) {
			throw new DRMAgentException("Not using media player", DRMError.INVALID_STATE);
		}

		acquireLock();

		try {
			initializeContent(false, true);

			playerLock.lock();

			try {
				if (mediaPlayer != null) {
					return mediaPlayer;
				}

				// Without valid rights, a license is acquired synchronously through the agent
				// singleton. Afterwards only VALID is accepted, not RIGHTS_ON_DEMAND.
				if (scheme == DRMScheme.CLEARTEXT || getDRMRights().getDRMRightsType() == DRMRightsType.VALID) {
					// No rights check needed
				} else {
					final DRMAgent drmAgent = DRMAgentFactory.getInstance();

					final AcquireLicenseRequest drmLicenseAcquisitionInfo = new AcquireLicenseRequest(this, drmLicenseAcquisitionHandler);

					drmAgent.acquireLicense(drmLicenseAcquisitionInfo);

					// Check again if after acquiring license, permission still not allowed
					if (getDRMRights().getDRMRightsType() != DRMRightsType.VALID) {
						throw new DRMAgentException("No rights exists, even after license acquisition");
					}
				}

				mediaPlayer = (AuthenTecMediaPlayer) MediaPlayerFactory.create(context, openContent(true), this);

				return mediaPlayer;
			} finally {
				playerLock.unlock();
			}
		} finally {
			globalLock.unlock();
		}
	}

	private URI openContent(final boolean enableProxy) {
		// The info-level block below calls the quality and track getters, and each of them may
		// create the native session before this method takes the lock.
		AgentLog.info("DRMContent", "Opening content");

		if (AgentLog.isInfoEnabled()) {
			final List<VideoQualityLevel> videoQualityLevels = getSelectedVideoQualityLevels();
			final AudioTrack audioTrack = getAudioTrack();
			final SubtitleTrack subtitleTrack = getSubtitleTrack();

			DRMAgentNativeBridge.printVersionInfo();

			AgentLog.info("DRMContent", " URI:                      %s", contentUri.toString());
			AgentLog.info("DRMContent", " Format:                   %s", format.toString());
			AgentLog.info("DRMContent", " DRM Scheme:               %s", scheme.toString());
			AgentLog.info("DRMContent", " Enabled Player:           %s", playerType);
			AgentLog.info("DRMContent", " Download & Play:          %s/%s", downloadAndPlay ? "Yes" : "No", AgentLog.offlineMode ? "Offline" : "Online");
			AgentLog.info("DRMContent", " Video Quality Level(s):   %s", videoQualityLevels);
			AgentLog.info("DRMContent", " Audio Track(s):           %s", audioTrack);
			AgentLog.info("DRMContent", " Subtitle Track(s):        %s", subtitleTrack);
		}

		acquireLock();

		try {
			// Reopening during Download & Play reactivates the registered download; offline mode
			// has nothing registered to activate.
			if (downloadAndPlay && !AgentLog.offlineMode) {
				AgentLog.downloadManager.activateDownload(downloadAndPlayId);
			}

			URI result;

			if (PlayerType.isNativePlayer(playerType)) {
				ensureNativeSession();

				// The proxy flag is pushed on every call, including the prepare-only pass.
				nativeSession.setUseProxy(PlayerType.usesProxy(playerType));

				// prepare() passes false, so the proxy configuration, session preparation and
				// playback URL are skipped and the session only exists.
				if (enableProxy) {
					if (PlayerType.usesProxy(playerType)) {
						// The proxy receives the protection state, player and format ordinals,
						// live flag, whether the content is local, and the Download & Play flag.
						nativeSession.configureProxy(scheme != DRMScheme.CLEARTEXT, playerType.ordinal(), format.ordinal(), isLive(), !AgentLog.isRemote(contentUri), downloadAndPlay);
					}

					nativeSession.prepare();

					// Without a proxy the native player reads contentUri directly.
					nativePlayerUri = PlayerType.usesProxy(playerType) ? nativeSession.getPlaybackUrl().toURI() : contentUri;
				}
			} else {
				if (enableProxy) {
					// The non-native path hands every header to native code together with the
					// first header's handle. sessionId must be set, since its string form is
					// passed.
					final int errorCode = nativeSetContent(getNativeHandle(), headerInfos.toArray(new DRMHeaderInfo[headerInfos.size()]),
							format.ordinal(), scheme.ordinal(), contentUri.toString(), sessionId.toString(), downloadAndPlay,
							playerType.ordinal(), isLive());

					final DRMError downloadAndPlayPrepareResult = ErrorMapper.toDRMError(errorCode);
					if (downloadAndPlayPrepareResult != DRMError.SUCCESS) {
						switch (downloadAndPlayPrepareResult) {
							case NOT_SUPPORTED:
								throw new DRMAgentException("Feature not supported", downloadAndPlayPrepareResult);
							case RAD_PARSE_ERROR:
								throw new DRMAgentException("Error parsing RAD", downloadAndPlayPrepareResult);
							case PLAYER_VERIFICATION_FAILED:
								throw new DRMAgentException("Player verification failed", downloadAndPlayPrepareResult);
							default:
								final int lastError = DRMAgentNativeBridge.getLastError();

								throw new DRMAgentException("Error while initializing player: " + errorCode + "(" + lastError + ")", downloadAndPlayPrepareResult);
						}
					}
				}
			}

			// Download & Play with a playback URI gives OPEN_AND_DOWNLOADING, Download & Play
			// without one gives DOWNLOADING, and anything else gives OPEN.
			state = downloadAndPlay ? (enableProxy ? DRMContentState.OPEN_AND_DOWNLOADING : DRMContentState.DOWNLOADING) : DRMContentState.OPEN;
			result = null;

			if (enableProxy) {
				result = resolvePlaybackUri();
			}

			return result;
		} catch (DRMAgentException ex) {
			throw ex;
		} catch (Exception ex) {
			// Unexpected failures are wrapped as UNEXPECTED_CONTENT_ERROR, keeping the cause.
			throw new DRMAgentException("Error while opening content: " + ex.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR, ex);
		} finally {
			globalLock.unlock();
		}
	}

	private void ensureNativeSession() throws MalformedURLException {
		// Creates the session at most once per instance, under the global lock, so concurrent
		// callers cannot build two sessions. release sets it back to null.
		acquireLock();

		try {
			if (nativeSession == null) {
				// The session ID is registered with UrlMapper before a factory runs, so the new
				// session can be found by that ID.
				UrlMapper.registerSession(sessionId);

				// The factory depends on the format: HLS, Smooth, PIFF/CFF and DASH each have one,
				// and any other format throws NOT_SUPPORTED. contentUri.toURL throws
				// MalformedURLException for URIs that are not URLs.
				switch (format) {
					case HTTP_LIVE_STREAMING:
						nativeSession = HlsSession.create(this, headerInfos, contentUri.toURL(), sessionId, bufferSize, downloadConcurrency, keyBound, subtitleSource);
						break;
					case SMOOTH_STREAMING:
						nativeSession = SmoothSessionFactory.create(this, headerInfos, contentUri.toURL(), sessionId, bufferSize, smoothSession, PlayerType.usesProxy(playerType));
						break;
					case PIFF:
					case CFF:
						nativeSession = Mp4SessionFactory.create(this, headerInfos, contentUri.toURL(), sessionId, bufferSize, mp4Manifest);
						break;
					case MPEG_DASH:
						nativeSession = DashSessionFactory.create(this, headerInfos, contentUri.toURL(), sessionId, bufferSize);
						break;
					default: {
						throw new DRMAgentException("Unsupported DRM content format when using native player: " + format, DRMError.NOT_SUPPORTED);
					}
				}
			}
		} finally {
			globalLock.unlock();
		}
	}

	@Override
	public final URI open() {
		// Native players are rejected because their playback goes through retrieveMediaPlayer.
		if (PlayerType.isNativePlayer(playerType)) {
			throw new DRMAgentException("Native player is in use, please use the DRMAgent#retrieveMediaPlayer(...) method instead", DRMError.INVALID_STATE);
		}

		switch (state) {
			case OPEN: // Intentional fallthrough
			case OPEN_AND_DOWNLOADING: {
				// An open instance returns its playback URI again without re-checking rights.
				return resolvePlaybackUri();
			}
			default: {
				// Cleartext content throws here, so open() serves protected content only. The
				// handles stay bound for playback.
				initializeContent(true, true);

				if (getDRMRights().getDRMRightsType() == DRMRightsType.VALID || getDRMRights().getDRMRightsType() == DRMRightsType.RIGHTS_ON_DEMAND) {
					// No rights check needed
				} else {
					// Without VALID or RIGHTS_ON_DEMAND rights this method does not try to acquire
					// a license; the overload that takes a handler does.
					throw new DRMAgentException("No rights exists", DRMError.INVALID_STATE);
				}

				return openContent(true);
			}
		}
	}

	@Override
	public final URI open(final DRMLicenseAcquisitionHandler drmLicenseAcquisitionHandler) {
		if (PlayerType.isNativePlayer(playerType)) {
			throw new DRMAgentException("Native player is in use, please use the DRMAgent#retrieveMediaPlayer(...) method instead", DRMError.NOT_SUPPORTED);
		}

		switch (state) {
			case OPEN: // Intentional fallthrough
			case OPEN_AND_DOWNLOADING: {
				return resolvePlaybackUri();
			}
			default: {
				initializeContent(true, true);

				final DRMAgent drmAgent = DRMAgentFactory.getInstance();

				// The license is acquired only when rights are neither VALID nor RIGHTS_ON_DEMAND.
				// After acquisition, strictly VALID is required.
				if (getDRMRights().getDRMRightsType() == DRMRightsType.VALID || getDRMRights().getDRMRightsType() == DRMRightsType.RIGHTS_ON_DEMAND) {
					// No rights check needed
				} else {
					final AcquireLicenseRequest licenseAcquisitionInfo = new AcquireLicenseRequest(this, drmLicenseAcquisitionHandler);

					drmAgent.acquireLicense(licenseAcquisitionInfo);

					if (getDRMRights().getDRMRightsType() != DRMRightsType.VALID) {
						throw new DRMAgentException("No rights exists, even after license acquisition", DRMError.INVALID_STATE);
					}
				}

				return openContent(true);
			}
		}
	}

	@Override
	public final void deleteRights() {
		initializeContent(true, false);

		try {
			// Runs once per header entry, so a handle shared by several entries receives
			// nativeDeleteRights once for each of them.
			for (final DRMHeaderInfo entry : headerInfos) {
				nativeDeleteRights(entry.getNativeHandlePointer());
			}
		} finally {
			finishOperation();
		}
	}

	@Override
	public final void setHDMIControl(final HDMIControl hdmiControl) {
		new StringBuilder("Calling nativeSetHdmiControl: ").append(hdmiControl);

		// Takes no lock and binds no header; stopPlayback and release call it to restore the
		// default.
		nativeSetHdmiControl(hdmiControl.ordinal());
	}

	@Override
	public final AudioTrack getAudioTrack() {
		// The listed formats ask the session. Any other format falls through to
		// DEFAULT_AUDIO_TRACK after finishOperation has run.
		initializeContent(false, false);

		try {
			switch (format) {
				case HTTP_LIVE_STREAMING:
				case SMOOTH_STREAMING:
				case PIFF:
				case CFF:
				case MPEG_DASH:
					ensureNativeSession();

					return nativeSession.getAudioTrack();
				default:
			}
		} catch (DRMAgentException ex) {
			throw ex;
		} catch (Exception ex) {
			AgentLog.error("DRMContent", "Error while setting up audio track: " + ex.getMessage(), ex);

			throw new DRMAgentException("Error while setting up audio track: " + ex.getMessage(), ex);
		} finally {
			finishOperation();
		}

		return DEFAULT_AUDIO_TRACK;
	}

	@Override
	public final void setAudioTrack(final AudioTrack audioTrack) {
		setAudioTrack(audioTrack, DEFAULT_AUDIO_QUALITY_LEVEL);
	}

	@Override
	public final void setAudioTrack(final AudioTrack audioTrack, final AudioQualityLevel audioQualityLevel) {
		AgentLog.checkNotNull("audioTrack", audioTrack);
		AgentLog.checkNotNull("audioQualityLevel", audioQualityLevel);

		// SINGLE_AUDIO_TRACK is a placeholder for content without separate tracks and cannot be
		// selected.
		if (audioTrack.equals(SINGLE_AUDIO_TRACK)) {
			throw new DRMAgentException("Can not use DRMContent#SINGLE_AUDIO_TRACK", DRMError.INVALID_PARAMETER);
		}

		initializeContent(false, false);

		try {
			AudioQualityLevel adaptedAudioQualityLevel = audioQualityLevel;

			// The DEFAULT sentinel resolves to the track's first quality level. A track without
			// levels passes the sentinel through to the session.
			if (audioQualityLevel == DEFAULT_AUDIO_QUALITY_LEVEL && audioTrack.getAudioQualityLevels().size() > 0) {
				// Default to the first audio quality level of the track
				adaptedAudioQualityLevel = audioTrack.getAudioQualityLevels().get(0);
			}

			switch (format) {
				case HTTP_LIVE_STREAMING:
				case SMOOTH_STREAMING:
				case PIFF:
				case CFF:
				case MPEG_DASH:
					ensureNativeSession();

					// Formats other than those listed accept the call and do nothing.
					nativeSession.setAudioTrack(audioTrack, adaptedAudioQualityLevel);
				default:
			}
		} catch (DRMAgentException ex) {
			throw ex;
		} catch (Exception ex) {
			AgentLog.error("DRMContent", "Error while setting up audio track: " + ex.getMessage(), ex);

			throw new DRMAgentException("Error while setting up audio track: " + ex.getMessage(), ex);
		} finally {
			finishOperation();
		}
	}

	@Override
	public final List<AudioTrack> getAudioTracks() {
		initializeContent(false, false);

		try {
			List<AudioTrack> audioTracks;

			switch (format) {
				case HTTP_LIVE_STREAMING:
				case SMOOTH_STREAMING:
				case PIFF:
				case CFF:
				case MPEG_DASH:
					ensureNativeSession();

					// The result is a copy, so callers can change it without touching the
					// session's list. Other formats get a fixed one-element list holding the
					// SINGLE sentinel.
					audioTracks = new ArrayList<AudioTrack>(nativeSession.getAudioTracks());
					break;
				default: {
					audioTracks = Arrays.asList(SINGLE_AUDIO_TRACK);
				}
			}

			return audioTracks;
		} catch (DRMAgentException ex) {
			throw ex;
		} catch (Exception ex) {
			AgentLog.error("DRMContent", "Error while retrieving audio tracks: " + ex.getMessage(), ex);

			throw new DRMAgentException("Error while retrieving audio tracks: " + ex.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR, ex);
		} finally {
			finishOperation();
		}
	}

	@Override
	public final AudioQualityLevel getAudioQualityLevel() {
		initializeContent(false, false);

		try {
			AudioQualityLevel audioQualityLevel;

			switch (format) {
				case HTTP_LIVE_STREAMING:
				case SMOOTH_STREAMING:
				case PIFF:
				case CFF:
				case MPEG_DASH:
					ensureNativeSession();

					// Other formats report DEFAULT_AUDIO_QUALITY_LEVEL without creating a session.
					audioQualityLevel = nativeSession.getAudioQualityLevel();
					break;
				default: {
					audioQualityLevel = DEFAULT_AUDIO_QUALITY_LEVEL;
				}
			}

			return audioQualityLevel;
		} catch (DRMAgentException ex) {
			throw ex;
		} catch (Exception ex) {
			AgentLog.error("DRMContent", "Error while retrieving audio quality level: " + ex.getMessage(), ex);

			throw new DRMAgentException("Error while retrieving audio quality level: " + ex.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR, ex);
		} finally {
			finishOperation();
		}
	}

	/**
	 * Acquires the global lock, waiting at most 30 seconds.
	 */
	private static void acquireLock() {
		try {
			// Waits up to 30000 ms for the global lock and throws INVALID_STATE on timeout.
			// Callers release the lock with globalLock.unlock in their finally blocks.
			if (!globalLock.tryLock(30000L, TimeUnit.MILLISECONDS)) {
				throw new DRMAgentException("Could not acquire lock after 30 seconds of waiting", DRMError.INVALID_STATE);
			}
		} catch (InterruptedException e) {
			AgentLog.error("DRMContent", "Error while getting lock!", e);
		}
	}

	@Override
	public final SubtitleTrack getSubtitleTrack() {
		initializeContent(false, false);

		try {
			// DASH is not in this list, so DASH content and every unlisted format report
			// NO_SUBTITLE_TRACK.
			switch (format) {
				case HTTP_LIVE_STREAMING:
				case SMOOTH_STREAMING:
				case PIFF:
				case CFF:
					ensureNativeSession();

					return nativeSession.getSubtitleTrack();
				default:
			}
		} catch (DRMAgentException ex) {
			throw ex;
		} catch (Exception ex) {
			AgentLog.error("DRMContent", "Error while getting selected subtitle track: " + ex.getMessage(), ex);

			throw new DRMAgentException("Error while getting selected subtitle track: " + ex.getMessage(), ex);
		} finally {
			finishOperation();
		}

		return NO_SUBTITLE_TRACK;
	}

	@Override
	public final List<SubtitleTrack> getSubtitleTracks() {
		initializeContent(false, false);

		try {
			List<SubtitleTrack> allSubtitleTracks;

			switch (format) {
				case HTTP_LIVE_STREAMING:
				case SMOOTH_STREAMING:
				case PIFF:
				case CFF:
					ensureNativeSession();

					// The list is copied from the session; unlisted formats, DASH included, get an
					// immutable empty list.
					allSubtitleTracks = new ArrayList<SubtitleTrack>(nativeSession.getSubtitleTracks());
					break;
				default: {
					allSubtitleTracks = Collections.emptyList();
				}
			}

			return allSubtitleTracks;
		} catch (DRMAgentException ex) {
			throw ex;
		} catch (Exception ex) {
			AgentLog.error("DRMContent", "Error while getting subtitle tracks: " + ex.getMessage(), ex);

			throw new DRMAgentException("Error while getting subtitle tracks: " + ex.getMessage(), ex);
		} finally {
			finishOperation();
		}
	}

	@Override
	public final void setSubtitleTrack(final SubtitleTrack subtitleTrack) {
		initializeContent(false, false);

		try {
			switch (format) {
				case HTTP_LIVE_STREAMING:
				case SMOOTH_STREAMING:
				case PIFF:
				case CFF:
					ensureNativeSession();

					nativeSession.setSubtitleTrack(subtitleTrack);

					// Choosing a real track clears previously loaded cues and restarts delivery.
					// NO_SUBTITLE_TRACK disposes of the manager, so getSubtitle returns null
					// afterwards.
					if (subtitleTrack != NO_SUBTITLE_TRACK) {
						ensureSubtitleManager();

						subtitleManager.clear();

						attachSubtitleListener();
					} else {
						if (subtitleManager != null) {
							subtitleManager.release();

							subtitleManager = null;
						}
					}
					break;
				default:
			}
		} catch (Exception ex) {
			// This handler also catches DRMAgentException, so agent errors raised above reach the
			// caller wrapped in a new exception.
			AgentLog.error("DRMContent", "Error while setting up subtitle track: " + ex.getMessage(), ex);

			throw new DRMAgentException("Error while setting up subtitle track: " + ex.getMessage(), ex);
		} finally {
			finishOperation();
		}
	}

	@Override
	public final void setSubtitleFile(final String filePath) {
		// The format is taken from the last dot. Example: "movie.en.srt" gives "srt"; "movie." and
		// "movie" are rejected. The comparison is case-sensitive, so ".SRT" is unsupported.
		final int dotIndex = filePath.lastIndexOf(".");
		if (dotIndex < 0 || dotIndex == filePath.length() - 1) {
			AgentLog.error("DRMContent", "Subtitle file with no extension specified");

			throw new DRMAgentException("Subtitle file with no extension specified", DRMError.INVALID_PARAMETER);
		}

		final String extension = filePath.substring(dotIndex + 1);

		final FourCC fourCC;
		if (extension.equals("dfxp")) {
			fourCC = FourCC.TTML;
		} else if (extension.equals("srt") || extension.equals("vtt")) {
			fourCC = FourCC.SRT;
		} else if (extension.equals("sub")) {
			fourCC = FourCC.SUB;
		} else {
			fourCC = null;
		}

		if (fourCC == null) {
			final String message = "Unsupported subtitle file format: " + extension;

			AgentLog.error("DRMContent", message);

			throw new DRMAgentException(message, DRMError.NOT_SUPPORTED);
		}

		final File file = new File(filePath);

		FileInputStream fis;

		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			final String message = "Subtitle file " + filePath + " doesn't exist";

			AgentLog.error("DRMContent", message);

			throw new DRMAgentException(message, DRMError.IO_FILE_NOT_FOUND);
		}

		try {
			BufferedInputStream bis = new BufferedInputStream(fis);

			try {
				// The buffer is sized from the file length cast to int.
				AgentLog.SubtitleBuffer subtitleBuffer = new AgentLog.SubtitleBuffer((int) file.length());

				StreamCopier.copy(bis, subtitleBuffer, 0, 16000);
				subtitleBuffer.flush();

				ensureSubtitleManager();

				subtitleManager.clear();

				// Loaded with an empty language and a zero time offset, after earlier cues have
				// been cleared.
				subtitleManager.addRawSubtitles(fourCC, "", subtitleBuffer.toByteArray(), 0L);

				attachSubtitleListener();
			} finally {
				// The stream is closed whether or not parsing succeeded.
				bis.close();
			}
		} catch (DRMAgentException ex) {
			throw ex;
		} catch (Exception e) {
			final String message = "Error reading from subtitle file: " + e.getMessage();

			AgentLog.error("DRMContent", message);

			throw new DRMAgentException(message, DRMError.IO_ERROR);
		}
	}

	private void attachSubtitleListener() {
		// Precondition: subtitleManager is non-null. The listener is created once and reused,
		// while the manager is started again on every call.
		if (subtitleListener == null) {
			subtitleListener = new PlaybackCallbackAdapter(this);
		}

		subtitleManager.setPlaybackCallback(subtitleListener);
		subtitleManager.start();
	}

	@Override
	public final Subtitle getSubtitle(final int positionInMsec) {
		// Returns null until some subtitle source has created the manager.
		if (subtitleManager != null) {
			return subtitleManager.getSubtitle(positionInMsec);
		} else {
			return null;
		}
	}

	@Override
	public final void addSubtitles(final List<Subtitle> subtitles) {
		// Added cues are appended to any already present, since clear is not called on this path.
		ensureSubtitleManager();

		subtitleManager.addSubtitles(subtitles);

		attachSubtitleListener();
	}

	@Override
	public final void addRawSubtitles(final FourCC format, final String language, final byte[] buffer, final long bufferOffsetTimeInMsec) {
		ensureSubtitleManager();

		String lang = language;

		// Unlike setSubtitleFile, raw buffers are appended without clearing earlier cues.
		subtitleManager.addRawSubtitles(format, lang, buffer, bufferOffsetTimeInMsec);

		attachSubtitleListener();
	}

	private void ensureSubtitleManager() {
		if (subtitleManager == null) {
			subtitleManager = new SubtitleManager();
		}
	}

	public final void setQosReporter(final QosReporter qosReporter) {
		this.qosReporter = qosReporter;
	}

	@Override
	public final String toString() {
		// Includes the identity-based Object.toString of the superclass, so equal instances can
		// print differently.
		return "DRMContentImpl{" +
				"mDRMContentFormat=" +
				format +
				", mDRMScheme=" +
				scheme +
				", mUri=" +
				contentUri +
				", mUUID=" +
				sessionId +
				"} " +
				super.toString();
	}

	@Override
	public final boolean equals(final Object object) {
		// Instances are equal when format, scheme, session ID and URI all match, with null values
		// compared safely. The same URI under two session IDs gives two unequal instances.
		boolean result = true;

		if (this != object) {
			if (object instanceof DRMContentImpl) {
				final DRMContentImpl drmContent = (DRMContentImpl) object;

				if (format != drmContent.format) {
					result = false;
				} else if (scheme != drmContent.scheme) {
					result = false;
				} else {
					result = sessionId != null ? sessionId.equals(drmContent.sessionId) : drmContent.sessionId == null;

					if (result) {
						result = contentUri != null ? contentUri.equals(drmContent.contentUri) : drmContent.contentUri == null;
					}
				}
			} else {
				result = false;
			}
		}

		return result;
	}

	@Override
	public final int hashCode() {
		int result;

		// Uses the same four fields as equals, with the usual multiplier of 31, so equal instances
		// have equal hashes.
		result = format != null ? format.hashCode() : 0;
		result = 31 * result + (scheme != null ? scheme.hashCode() : 0);
		result = 31 * result + (contentUri != null ? contentUri.hashCode() : 0);
		result = 31 * result + (sessionId != null ? sessionId.hashCode() : 0);

		return result;
	}

	// ////////////////////////////////////////////////////////////////////////
	// Internal helper methods
	// ////////////////////////////////////////////////////////////////////////

	/**
	 * Binds native handles to all header information while holding the global lock. A call to
	 * finishOperation() is required once the header information is no longer needed.
	 *
	 * @param failWhenClear        Whether or not to throw an exception if the content is not DRM protected
	 * @param calledFromExposedApi Whether or not to keep the headers initialized after the operation ('headersInitialized')
	 */
	private void initializeContent(final boolean failWhenClear, final boolean calledFromExposedApi) {
		// Cleartext content takes no lock, binds no handle and leaves state unchanged.
		if (scheme == DRMScheme.CLEARTEXT) {
			if (failWhenClear) {
				throw new DRMAgentException("Content is not DRM protected, operation is not supported", DRMError.INVALID_STATE);
			}
		} else {
			acquireLock();

			try {
				if (headerInfos.size() > 0) {
					// Set native handle pointers, if needed
					for (final DRMHeaderInfo headerInfo : headerInfos) {
						// An entry bound by an earlier call is skipped, which makes repeated
						// initialization cheap.
						if (headerInfo.isBound()) {
							(new Object[1])[0] = headerInfo.getNativeHandlePointer();
						} else {
							switch (format) {
								case PLAYREADY_ASF: {
									// ASF headers are opened from the content path rather than
									// from header bytes, and are not appended because they are
									// already in the list.
									initializeHeader(headerInfo, false);

									break;
								}
								default: {
									int nativeHandle = 0;

									// Searching for a handle already bound to the same key ID
									final List<DRMHeaderInfo> list = headerInfos;
									// Entries with the same key ID share one handle. Example: two
									// tracks with key K; the first creates handle h through
									// nativeInitializeFromBytes, the second finds the bound first
									// entry and reuses h, and the counter rises only once.
									final String lookingForKeyId = headerInfo.keyId;

									boolean found = false;

									for (final DRMHeaderInfo drmHeaderInfo : list) {
										if (drmHeaderInfo.keyId != null && drmHeaderInfo.keyId.equals(lookingForKeyId) && drmHeaderInfo.isBound()) {
											AgentLog.info("DRMContent", "Found bound handle for %s - 0x%x", lookingForKeyId, drmHeaderInfo.getNativeHandlePointer());

											nativeHandle = drmHeaderInfo.getNativeHandlePointer();
											found = true;

											break;
										}
									}

									if (!found) {
										AgentLog.info("DRMContent", "Found no bound handle for %s", lookingForKeyId);
									}

									// Zero means no bound entry with the same key ID was found, so
									// a new native handle is created from this entry's bytes.
									if (nativeHandle == 0) {
										final byte[] headerData = headerInfo.headerData;
										// Native player verification is requested only for
										// non-native player types.
										final boolean verifyPlayer = !PlayerType.isNativePlayer(playerType);
										final int refCount = handleCounter.incrementAndGet();
										(new Object[1])[0] = refCount;

										nativeHandle = nativeInitializeFromBytes(headerData, verifyPlayer);
									}

									bindHeader(headerInfo, nativeHandle);

									break;
								}
							}
						}
					}
				} else {
					// No header information yet, read it from the content
					final DRMHeaderInfo currentHeaderInfo = new DRMHeaderInfo();

					// With no header entries the header is read from headerFile or the content
					// path, and the bound entry is appended to the list.
					initializeHeader(currentHeaderInfo, true);
				}

				// Keep flag value true if it was already set in a previous pass
				headersInitialized = headersInitialized || calledFromExposedApi;

				AgentLog.info("DRMContent", "Content initialized");

				// Overwrites the current state, including OPEN, every time protected content is
				// initialized.
				state = DRMContentState.INITIALIZED;
			} finally {
				// Release the global lock acquired at the beginning
				globalLock.unlock();
			}
		}
	}

	private void initializeHeader(final DRMHeaderInfo drmHeaderInfo, final boolean addToList) {
		// headerFile takes precedence over the content URI's path.
		String path = contentUri.getPath();

		if (headerFile != null) {
			path = headerFile.getPath();
		}

		(new Object[1])[0] = path;

		final boolean verifyPlayer = !PlayerType.isNativePlayer(playerType);
		// The count rises before the native call, so a failed initialization has still been
		// counted.
		final int refCount = handleCounter.incrementAndGet();
		(new Object[1])[0] = refCount;

		final int nativeHandle = nativeInitialize(path, verifyPlayer);

		bindHeader(drmHeaderInfo, nativeHandle);

		if (addToList) {
			headerInfos.add(drmHeaderInfo);
		}
	}

	private void bindHeader(final DRMHeaderInfo drmHeaderInfo, final int nativeHandle) {
		// A handle of 0 or -1 means initialization failed. The native last error chooses between
		// the "not DRM protected" message and a generic message that carries the code.
		if (nativeHandle == 0 || nativeHandle == -1) {
			AgentLog.error("DRMContent", "Could not initialize content (error " + nativeHandle + ")");

			final int lastError = DRMAgentNativeBridge.getLastError();
			switch (lastError) {
				case -13: {
					if (scheme != null) {
						throw new DRMAgentException("Cannot initialize the content because the input file is not DRM protected");
					}
					break;
				}
				default: {
					throw new DRMAgentException("Could not open content: " + lastError);
				}
			}
		}

		drmHeaderInfo.bind(nativeHandle);

		// The key ID comes from the handle's CONTENT_ID metadata. A key ID that is already set is
		// kept, and a mismatch with the native value is only logged.
		final String keyId = nativeGetMetaData(nativeHandle, DRMMetaData.CONTENT_ID.ordinal() + 1);
		if (drmHeaderInfo.keyId == null) {
			AgentLog.info("DRMContent", "Setting up key identifier from recently loaded header: %s", keyId);

			drmHeaderInfo.keyId = keyId;
		} else {
			AgentLog.info("DRMContent", "Key identifier is already set, evaluating for differences");

			if (!drmHeaderInfo.keyId.equals(keyId)) {
				AgentLog.info("DRMContent", "Key identifier in header does not match key identifier retrieved: %s != %s", drmHeaderInfo.keyId, keyId);
			}
		}

		AgentLog.info("DRMContent", "NativeHandlePointer set to: " + drmHeaderInfo.getNativeHandlePointer());
	}

	@Override
	public final DRMContentListener getDRMContentListener() {
		return contentListener;
	}

	@Override
	public final void setDRMContentListener(final DRMContentListener drmContentListener) {
		// Only replaces the reference; listeners are not chained.
		contentListener = drmContentListener;
	}

	@Override
	public final void setVideoQualityLevels(final List<VideoQualityLevel> selectedVideoQualityLevels) {
		// The available levels are fetched first, which may create the session and fill the cache
		// even when validation then fails.
		final List<VideoQualityLevel> availableVideoQualityLevels = getVideoQualityLevels();

		AgentLog.checkNotNull("videoQualityLevels", selectedVideoQualityLevels);

		if (selectedVideoQualityLevels.size() > availableVideoQualityLevels.size()) {
			throw new DRMAgentException("Detected more video quality levels than available in the content (" + availableVideoQualityLevels.size()
					+ " vs " + selectedVideoQualityLevels.size() + ")", DRMError.INVALID_PARAMETER);
		}

		// Each available level may be selected at most once
		for (final VideoQualityLevel availableVideoQualityLevel : availableVideoQualityLevels) {
			int count = 0;

			for (final VideoQualityLevel selectedVideoQualityLevel : selectedVideoQualityLevels) {
				if (VideoQualityLevelHelper.isSameVideoQualityLevel(selectedVideoQualityLevel, availableVideoQualityLevel)) {
					count++;
				}
			}

			if (count > 1) {
				throw new DRMAgentException("Detected duplicated video quality level in selection: " + availableVideoQualityLevel.mBitRate, DRMError.INVALID_PARAMETER);
			}
		}

		// Levels are fixed once the content is open, including while it is downloading.
		switch (state) {
			case OPEN: // Intentional fallthrough
			case OPEN_AND_DOWNLOADING: {
				throw new DRMAgentException("DRM content is already open and video quality levels can not be set", DRMError.INVALID_STATE);
			}
			default:
		}

		initializeContent(false, false);

		try {
			switch (format) {
				case HTTP_LIVE_STREAMING:
					// HLS rejects an audio-only selection and otherwise falls through to the
					// shared session call.
					if (AgentLog.isAudioOnly(selectedVideoQualityLevels)) {
						throw new DRMAgentException("Audio only is not supported by HTTP Live Streaming", DRMError.NOT_SUPPORTED);
					}
				case SMOOTH_STREAMING:
				case PIFF:
				case CFF:
				case MPEG_DASH:
					ensureNativeSession();

					// Formats other than those listed accept the selection without doing anything.
					nativeSession.setVideoQualityLevels(selectedVideoQualityLevels);
				default:
			}
		} catch (DRMAgentException ex) {
			throw ex;
		} catch (Exception ex) {
			AgentLog.error("DRMContent", "Error while setting up video quality level: " + ex.getMessage(), ex);

			throw new DRMAgentException("Error while setting up video quality level: " + ex.getMessage(), ex);
		} finally {
			finishOperation();
		}
	}

	@Override
	public final void applyVideoQualityLevelSelector(String field, String value) {
		try {
			// Only Smooth Streaming supports selectors; other formats return without doing
			// anything. Unlike other setters, this one does not call initializeContent.
			switch (format) {
				case SMOOTH_STREAMING: {
					ensureNativeSession();

					// The content must offer selectors and some value for the field before the
					// call goes to the session.
					if (VideoQualityLevelHelper.extractAvailableSelectors(this).isEmpty()) {
						throw new DRMAgentException("Not a valid selector: " + field,  DRMError.INVALID_PARAMETER);
					}

					if (VideoQualityLevelHelper.extractAvailableSelectorValues(this, field).isEmpty()) {
						throw new DRMAgentException("Not a valid selector value: " + value,  DRMError.INVALID_PARAMETER);
					}

					nativeSession.applyVideoQualityLevelSelector(field, value);
				}
			}
		} catch (DRMAgentException ex) {
			throw ex;
		} catch (Exception ex) {
			AgentLog.error("DRMContent", "Error while applying video quality level selector: " + ex.getMessage(), ex);

			throw new DRMAgentException("Error while applying video quality level selector: " + ex.getMessage());
		}
	}

	@Override
	public final List<VideoQualityLevel> getVideoQualityLevels() {
		List<VideoQualityLevel> allVideoQualityLevels;

		// Once cached, a copy is returned without binding headers or touching the session.
		if (this.videoQualityLevels != null) {
			allVideoQualityLevels = new ArrayList<VideoQualityLevel>(this.videoQualityLevels);
		} else {
			initializeContent(false, false);

			try {
				switch (format) {
					case HTTP_LIVE_STREAMING:
					case SMOOTH_STREAMING:
					case PIFF:
					case CFF:
					case MPEG_DASH:
						ensureNativeSession();

						// Cached for the lifetime of the instance. The copy below keeps callers
						// from changing the cache.
						this.videoQualityLevels = nativeSession.getVideoQualityLevels();

						allVideoQualityLevels = new ArrayList<VideoQualityLevel>(this.videoQualityLevels);
						break;
					default: {
						// Unlisted formats get an empty list that is not cached, so every call
						// initializes again.
						allVideoQualityLevels = Collections.emptyList();
					}
				}
			} catch (DRMAgentException ex) {
				throw ex;
			} catch (Exception ex) {
				AgentLog.error("DRMContent", "Error while retrieving video quality levels: " + ex.getMessage(), ex);

				throw new DRMAgentException("Error while retrieving video quality levels: " + ex.getMessage(), ex);
			} finally {
				finishOperation();
			}
		}

		return allVideoQualityLevels;
	}

	@Override
	public final List<VideoQualityLevel> getSelectedVideoQualityLevels() {
		List<VideoQualityLevel> selectedVideoQualityLevels;

		// Unlike getVideoQualityLevels, this always asks the session, so it reflects the current
		// selection.
		initializeContent(false, false);

		try {
			switch (format) {
				case HTTP_LIVE_STREAMING:
				case SMOOTH_STREAMING:
				case PIFF:
				case CFF:
				case MPEG_DASH:
					ensureNativeSession();

					selectedVideoQualityLevels = new ArrayList<VideoQualityLevel>(nativeSession.getSelectedVideoQualityLevels());
					break;
				default: {
					selectedVideoQualityLevels = Collections.emptyList();
				}
			}
		} catch (DRMAgentException ex) {
			throw ex;
		} catch (Exception ex) {
			AgentLog.error("DRMContent", "Error while retrieving video quality levels: " + ex.getMessage(), ex);

			throw new DRMAgentException("Error while retrieving video quality levels: " + ex.getMessage(), ex);
		} finally {
			finishOperation();
		}

		return selectedVideoQualityLevels;
	}

	@Override
	public final void embedLicenses() {
		// Only local files can be rewritten. Remote http and https content is rejected before any
		// state change.
		if (contentUri.getScheme().equals("http") || contentUri.getScheme().equals("https")) {
			throw new DRMAgentException("Licenses can only be embedded in files located on a local filesystem", DRMError.INVALID_STATE);
		}

		// Only PIFF, CFF and PlayReady Envelope files can carry embedded licenses.
		switch (format) {
			case PIFF:
			case CFF:
			case PLAYREADY_ENVELOPE:
			break;
			default: {
				throw new DRMAgentException("Licenses can only be embedded in PIFF/CFF or PlayReady Envelope files", DRMError.INVALID_STATE);
			}
		}

		try {
			// A file in use for playback or downloading is not rewritten.
			switch (state) {
				case OPEN:
				case OPEN_AND_DOWNLOADING:
				case DOWNLOADING: {
					throw new DRMAgentException("Licenses can only be embedded in files that are not being used for playback or downloading", DRMError.INVALID_STATE);
				}
				default:
			}

			// Releasing first frees the handles, session and MP4 context so native code can write
			// to the file.
			release();

			final int result = nativeEmbedLicenses(contentUri.getPath());

			// Native code returns 0 on success; any other result throws IO_ERROR with the native
			// last error attached.
			if (result == 0) {
				// Re-initialize the headers after embedding
				switch (format) {
					case PIFF:
					case CFF: {
						// The MP4 manifest is rebuilt because the file's headers have changed. For
						// one player type the last argument is 0, and otherwise it is
						// MP4NativeBridge.contextCount.
						mp4Manifest = MP4NativeBridge.createManifest(contentUri, format, AgentLog.manifestOptions, AgentLog.getPlayerType() != PlayerType.EXOPLAYER ? MP4NativeBridge.contextCount : 0);

						headerInfos = mp4Manifest.getDRMHeaderInfos();

						break;
					}
					default:
				}

				// Binds the new headers and frees them again right away, because release cleared
				// headersInitialized. A header that fails to bind surfaces here as an exception.
				initializeContent(false, false);
				finishOperation();
			} else {
				final int lastError = DRMAgentNativeBridge.getLastError();
				throw new DRMAgentException("Error occurred while embedding licenses: " + result + "(" + lastError + ")", DRMError.IO_ERROR);
			}
		} catch (DRMAgentException ex) {
			throw ex;
		} catch (Exception ex) {
			AgentLog.error("DRMContent", "Error while embedding license: " + ex.getMessage(), ex);

			throw new DRMAgentException("Error while embedding license: " + ex.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR, ex);
		}
	}

	public final void reportBitrateSwitch(final int fromBitrate, final int toBitrate) {
		// The position is 0 when no player is active or the player lock is not obtained within 5
		// seconds.
		final int playbackPosition = getPlaybackPosition();
		final BitrateSwitch bitrateSwitch = new BitrateSwitch(fromBitrate, toBitrate, playbackPosition, System.currentTimeMillis());
		final BitrateSwitchEvent bitrateSwitchEvent = new BitrateSwitchEvent(sessionId, contentUri, bitrateSwitch);

		qosReporter.report(bitrateSwitchEvent);

		if (contentListener != null) {
			// The listener hears about the switch after the QoS report and only when one is
			// registered.
			contentListener.bitrateSwitch(fromBitrate, toBitrate);
		}
	}

	final int getPlaybackPosition() {
		int result = 0;

		try {
			// We leave this method immediately if we cannot get the lock
			if (!playerLock.tryLock(5000, TimeUnit.MILLISECONDS)) {
				return result;
			}

			try {
				// Reports 0 while paused or when no player has been retrieved.
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					result = mediaPlayer.getCurrentPosition();
				}
			} finally {
				playerLock.unlock();
			}
		} catch (Exception ex) {
			AgentLog.error("DRMContent", "Error while retrieving current position: " + ex.getMessage(), new Object[]{ex});
		}

		return result;
	}

	public final void reportMediaFragment(final MediaFragment mediaFragment) {
		final MediaFragmentEvent mediaFragmentEvent = new MediaFragmentEvent(sessionId, contentUri);
		final MediaFragmentDownload mediaFragmentDownload = new MediaFragmentDownload();

		// Writes position and timestamp into the caller's fragment object before wrapping it.
		mediaFragment.mPosition = getPlaybackPosition();
		mediaFragment.mTimestamp = System.currentTimeMillis();

		mediaFragmentEvent.download = mediaFragmentDownload;

		// Every fragment reported here is tagged as a CDN download.
		mediaFragmentDownload.mDownloadClientType = DownloadClientType.CDN;
		mediaFragmentDownload.mMediaFragment = mediaFragment;

		qosReporter.report(mediaFragmentEvent);
	}

	@Override
	public final boolean hasMultipleVideoQualityLevels() {
		final List<VideoQualityLevel> videoQualityLevels = getVideoQualityLevels();

		return videoQualityLevels != null && !videoQualityLevels.isEmpty();
	}

	@Override
	public final boolean isHeaderless() {
		boolean headerless = false;

		// Cleartext content throws. Only CFF consults the manifest; other protected formats report
		// false.
		initializeContent(true, false);

		try {
			switch (format) {
				case CFF: {
					headerless = mp4Manifest.isHeaderless();
					break;
				}
				default:
			}
		} finally {
			finishOperation();
		}

		return headerless;
	}

	@Override
	public final boolean isMultiKey() {
		boolean result = true;

		try {
			initializeContent(true, false);

			// Counts entries, not distinct keys. Two entries sharing one key ID still count as
			// multi-key.
			if (headerInfos.size() <= 1) {
				result = false;
			}
		} finally {
			finishOperation();
		}

		return result;
	}

	/**
	 * Checks whether the content is static (VOD) or dynamic (LIVE).
	 *
	 * @return true if live, false otherwise
	 */
	@Override
	public final boolean isLive() {
		boolean resultState = false;

		// PIFF, CFF and ASF report false without a native query and without caching. Other formats
		// ask the session once and cache the answer.
		if (liveState != null) {
			resultState = liveState;
		} else {
			switch (format) {
				case PIFF: // Intentional fallthrough
				case CFF:
				case PLAYREADY_ASF: {
					break;
				}
				default: {
					initializeContent(false, false);

					try {
						ensureNativeSession();

						liveState = nativeSession.isLive();
						resultState = liveState;
					} catch (DRMAgentException ex) {
						throw ex;
					} catch (Exception ex) {
						throw new DRMAgentException("Error occurred while evaluating content", ex);
					} finally {
						finishOperation();
					}
				}
			}
		}

		return resultState;
	}

	@Override
	public final boolean isProtected() {
		return getDRMScheme() != DRMScheme.CLEARTEXT;
	}

	public final void clearMediaPlayer() {
		// Drops the reference under the player lock, so the next retrieveMediaPlayer builds a new
		// player.
		playerLock.lock();
		try {
			mediaPlayer = null;
		} finally {
			playerLock.unlock();
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// Native methods
	// ////////////////////////////////////////////////////////////////////////
	private native int nativeInitialize(String uri, boolean verifyPlayer);

	/**
	 * Returns a native handle; bindHeader treats 0 or -1 as failure.
	 */
	private native int nativeInitializeFromBytes(byte[] header, boolean verifyPlayer);

	/**
	 * The key is a DRMMetaData ordinal plus one.
	 */
	private native String nativeGetMetaData(int handle, int key);

	/**
	 * Fills the given constraint object and returns -1 when it cannot.
	 */
	private native int nativeGetConstraint(int handle, int permission, DRMContentImpl$DRMConstraint drmConstraint);

	private native int nativeVerifyDownloadFeature(boolean isProtected, int drmOrStreamingType);

	/**
	 * Returns an error code that ErrorMapper turns into a DRMError.
	 */
	private native int nativeSetContent(int handle, DRMHeaderInfo[] headerInfos, int format, int scheme, String drmContentUri,
			String sessionUuid, boolean downloadAndPlay, int playerType, boolean liveState);

	/**
	 * Returns null when no challenge could be generated; the caller throws in that case.
	 */
	private native byte[] nativeGenerateLicenseChallenge(int handle, String customData, int drmScheme);

	private native int nativeStartMetering(int handle, int meterCertData);

	private native int nativeStopMetering(int handle);

	private native int nativeDeleteRights(int handle);

	private native void nativeSetHdmiControl(int hdmiControl);

	/**
	 * Returns 0 on success.
	 */
	private native int nativeEmbedLicenses(String filename);

	/**
	 * Called once per distinct handle by uninitializeHeaders.
	 */
	private native int nativeUninitialize(int handle);
}
