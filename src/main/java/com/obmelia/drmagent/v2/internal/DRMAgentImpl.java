/*
 * Implements the agent's public API: opening protected or cleartext content from a URI or a raw
 * header, installing entitlements, acquiring licenses, joining domains, managing the content
 * cache, purging stored state, and passing native errors on to registered listeners. Most of the
 * work goes to static helpers: AgentLog for shared settings and HTTP, CacheHelper for the cache,
 * and DRMAgentNativeBridge for the native engine. setDRMAgentConfiguration writes several of their
 * static fields, so a configuration change affects every content opened afterwards. Every
 * content-opening path ends in configureContent, which assigns the session ID, buffer size and
 * player settings. The constructor must finish before any other call, and shutdown releases native
 * and pooled resources and clears the initialized flag.
 */
package com.obmelia.drmagent.v2.internal;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.obmelia.drmagent.v2.AcquireLicenseRequest;
import com.obmelia.drmagent.v2.DRMAgent;
import com.obmelia.drmagent.v2.DRMAgentConfiguration;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMCacheInfo;
import com.obmelia.drmagent.v2.DRMCacheState;
import com.obmelia.drmagent.v2.DRMCacheStatus;
import com.obmelia.drmagent.v2.DRMCallbackListener;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.DRMLicenseAcquisitionHandler;
import com.obmelia.drmagent.v2.DRMLogLevel;
import com.obmelia.drmagent.v2.DRMMetaData;
import com.obmelia.drmagent.v2.DRMPurgeOption;
import com.obmelia.drmagent.v2.DRMScheme;
import com.obmelia.drmagent.v2.GenerateJoinDomainChallengeResponse;
import com.obmelia.drmagent.v2.InstallEntitlementRequest;
import com.obmelia.drmagent.v2.InstallEntitlementRequest$InstallEntitlementRequestType;
import com.obmelia.drmagent.v2.InstallEntitlementResponse;
import com.obmelia.drmagent.v2.JoinDomainRequest;
import com.obmelia.drmagent.v2.RetrieveJoinedDomainsResponse;
import com.obmelia.drmagent.v2.internal.CacheHelper;
import com.obmelia.drmagent.v2.internal.CacheIndex;
import com.obmelia.drmagent.v2.internal.io.StreamCopier;
import com.obmelia.drmagent.v2.internal.hls.playlist.HlsSegment;
import com.obmelia.drmagent.v2.internal.media.LicenseFetcher;
import com.obmelia.drmagent.v2.internal.hls.playlist.HlsPlaylist2;
import com.obmelia.drmagent.v2.internal.nativeplayer.FeatureGate;
import com.obmelia.drmagent.v2.internal.nativeplayer.FeatureGate.Mp4SettingKey;
import com.obmelia.drmagent.v2.internal.nativeplayer.FeatureGate.NativePlayerSettingKey;
import com.obmelia.drmagent.v2.internal.nativeplayer.FeatureGate.NativePlayerSettingKey.BufferSettingKey;
import com.obmelia.drmagent.v2.internal.nativeplayer.UrlMapper;
import com.obmelia.drmagent.v2.internal.nativeplayer.dash.DashManifestReader;
import com.obmelia.drmagent.v2.internal.nativeplayer.mp4.MP4Manifest;
import com.obmelia.drmagent.v2.internal.nativeplayer.mp4.MP4NativeBridge;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothManifestHelper;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothSession;
import com.obmelia.drmagent.v2.internal.ocsic.HeadlessHlsSession;
import com.obmelia.drmagent.v2.internal.ocsic.KeyEntry;
import com.obmelia.drmagent.v2.internal.ocsic.KeyExtensionManager;
import com.obmelia.drmagent.v2.internal.pool.BufferPool;
import com.obmelia.drmagent.v2.internal.pool.ObjectPoolLimits;
import com.obmelia.drmagent.v2.internal.pool.ObjectPoolTuning;
import com.obmelia.drmagent.v2.qos.QOSManager;
import com.obmelia.drmagent.v2.utils.PlayReadyDRMJoinDomainHandler;
import com.obmelia.drmagent.v2.utils.PlayReadyDRMLicenseAcquisitionHandler;
import com.obmelia.drmagent.v2.utils.WMDRMLicenseAcquisitionHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * Implements DRMAgentNativeCallback so the native bridge can report errors through onError. The
 * static filter methods at the end reach the single instance through DRMAgent.DRMAgentFactory
 * rather than holding a reference.
 */
public final class DRMAgentImpl implements DRMAgent, DRMAgentNativeCallback {

    /**
     * Null whenever no receiver is registered, which makes repeated add and remove calls harmless.
     */
    private HdmiReceiver hdmiReceiver;

    /**
     * Package-visible so the static filterMediaDescriptor methods can read it through the factory
     * instance. The copy-on-write set ignores a listener added twice and lets every notification
     * loop iterate a snapshot while listeners are added or removed on other threads.
     */
    Set<DRMCallbackListener> callbackListeners = new CopyOnWriteArraySet<DRMCallbackListener>();

    /**
     * Starts from defaults. setDRMAgentConfiguration copies selected values into this object
     * instead of replacing it. getConfiguration hands out this live object, while
     * getDRMAgentConfiguration returns a copy.
     */
    private DRMAgentConfiguration configuration = new DRMAgentConfigurationImpl();

    /**
     * Time of the last delivered or dropped error, compared with the suppression window in
     * onError. It is only read or written while errorLock is held.
     */
    private long lastErrorTime = System.currentTimeMillis();

    /**
     * Null until the first error, so the first error is always delivered whatever lastErrorTime
     * holds.
     */
    private DRMError lastError = null;

    private Lock errorLock = new ReentrantLock();
    /**
     * Set true only as the constructor's last step, so a failure during native initialization
     * leaves it false. shutdown clears it again.
     */
    private boolean initialized = false;

    /**
     * Base directory from AgentLog.getBasePath. The content cache path is built by appending
     * "content-cache" to it directly, with no separator inserted.
     */
    private String dataPath;

    /**
     * Order matters here. Logging is configured first so later steps can log. The cache directory
     * and the CacheHelper statics are set before the native bridge starts. This object becomes the
     * bridge's errorListener before initialize, so errors raised during native start-up already
     * reach onError. A failed mkdirs is only logged and construction carries on.
     */
    public DRMAgentImpl(Context context, byte[] runtimeActivationData, DRMLogLevel logLevel) {
        AgentLog.checkParameter("context", context);
        AgentLog.checkParameter("logLevel", logLevel);
        AgentLog.checkParameter("runtimeActivationData", runtimeActivationData);
        AgentLog.setLogLevel(logLevel);
        AgentLog.attachContext(context);
        AgentLog.configuration = this.configuration;
        DRMAgentNativeBridge.printVersionInfo();

        this.dataPath = AgentLog.getBasePath(context);
        this.configuration.setContentCachePath(this.dataPath + "content-cache");
        File cacheDir = new File(this.configuration.getContentCachePath());
        if (!cacheDir.exists()) {
            new StringBuilder("Creating content cache directory in ").append(cacheDir.getPath());
            if (!cacheDir.mkdirs()) {
                AgentLog.logError("DRMAgentImpl", "Error while creating cache directory, strange");
            }

        }
        // CacheHelper takes the current native flag and cache path. setDRMAgentConfiguration later
        // overwrites the flag from the feature gate, and overwrites the path when a different
        // usable one is supplied.
        CacheHelper.cachingEnabled = AgentLog.nativeEnabled;
        CacheHelper.cachePath = configuration.getContentCachePath();
        DRMAgentNativeBridge.errorListener = this;
        DRMAgentNativeBridge.initialize(context, runtimeActivationData, logLevel);
        AgentLog.initializeLogging();

        this.initialized = true;
        AgentLog.attachSystem(context);

    }

    /**
     * Registers one receiver for several HDMI and external-display broadcast actions. A second
     * call while a receiver is registered does nothing, even with a different Context. The
     * receiver stays registered until removeHDMIBroadcastReceiver is called.
     */
    @Override
    public void addHDMIBroadcastReceiver(Context context) {
        AgentLog.checkParameter("context", context);
        if (this.hdmiReceiver == null) {
            this.hdmiReceiver = new HdmiReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.HDMI_PLUGGED");
            filter.addAction("android.intent.action.HDMI_PLUG");
            filter.addAction("com.motorola.intent.action.externaldisplaystate");
            filter.addAction("HDMI_CONNECTED");
            filter.addAction("HDMI_DISCONNECTED");
            filter.addAction("android.intent.action.WIDI_TURNED");
            context.registerReceiver(this.hdmiReceiver, filter);
        }
    }

    /**
     * Does nothing when no receiver is registered. The field is cleared only after
     * unregisterReceiver returns, so if the platform call throws, the receiver reference is kept.
     */
    @Override
    public void removeHDMIBroadcastReceiver(Context context) {
        AgentLog.checkParameter("context", context);
        if (this.hdmiReceiver != null) {
            context.unregisterReceiver(this.hdmiReceiver);
            this.hdmiReceiver = null;
        }
    }

    /**
     * Listeners hear about errors, silent license acquisitions and fetched media descriptors.
     * Adding the same listener again has no effect.
     */
    @Override
    public void addDRMCallbackListener(DRMCallbackListener drmCallbackListener) {
        AgentLog.checkParameter("drmCallbackListener", drmCallbackListener);
        this.callbackListeners.add(drmCallbackListener);
    }

    @Override
    public void removeDRMCallbackListener(DRMCallbackListener drmCallbackListener) {
        AgentLog.checkParameter("drmCallbackListener", drmCallbackListener);
        this.callbackListeners.remove(drmCallbackListener);
    }

    /**
     * Buffers the whole request stream in memory, then hands the native installer a fresh
     * in-memory stream with its exact length, the configured join-domain friendly name and the
     * request's custom data. I/O failures become IO_ERROR and interruption becomes INVALID_STATE;
     * runtime exceptions from the bridge propagate unchanged. Revocation data and web initiators
     * are also installed through this method.
     */
    @Override
    public InstallEntitlementResponse installEntitlement(InstallEntitlementRequest installationEntitlementRequest) {
        AgentLog.checkParameter("installationEntitlementRequest", installationEntitlementRequest);
        try {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // read all data off the input stream
            StreamCopier.copy(installationEntitlementRequest.getInputStream(), baos,
                            0, 16192);

            // The length passed on is the real byte count, so an empty stream is handed over as
            // zero bytes rather than failing here.
            byte[] data = baos.toByteArray();

            new StringBuilder("Installing the license - data length: ").append(data.length)
                            .append(", DRMEntitlementType: ")
                            .append(installationEntitlementRequest.getDRMEntitlementType().name())
                            .append(", custom data: ").append(installationEntitlementRequest.getCustomData());

            return DRMAgentNativeBridge.installLicense(new ByteArrayInputStream(data), data.length,
                            installationEntitlementRequest.getDRMEntitlementType(),
                            this.configuration.getJoinDomainFriendlyName(),
                            installationEntitlementRequest.getCustomData());

        } catch (IOException e) {
            AgentLog.logError("DRMAgentImpl", "Error while installing entitlement", e);
            throw new DRMAgentException("Error while installing entitlement: " + e.getMessage(), DRMError.IO_ERROR, e);
        } catch (InterruptedException e) {
            throw new DRMAgentException("Interrupted while installing entitlement", DRMError.INVALID_STATE, e);
        }
    }

    /**
     * Picks the default scheme for the format and delegates. HLS, Smooth, ASF, envelope and PIFF
     * map to PLAYREADY, WINDOWS_MEDIA to WMDRM and OMA20_DCF to OMA_V20. Any other format, such as
     * CFF or MPEG_DASH, throws IllegalStateException, so those formats need the three-argument
     * overload.
     */
    @Override
    public DRMContent getDRMContent(URI uri, DRMContentFormat drmContentFormat) {
        DRMScheme restrictTo;
        switch (drmContentFormat) {
            case HTTP_LIVE_STREAMING:
            case SMOOTH_STREAMING:
            case PLAYREADY_ASF:
            case PLAYREADY_ENVELOPE:
            case PIFF:
                restrictTo = DRMScheme.PLAYREADY;
                break;
            case WINDOWS_MEDIA:
                restrictTo = DRMScheme.WMDRM;
                break;
            case OMA20_DCF:
                restrictTo = DRMScheme.OMA_V20;
                break;
            default:
                throw new IllegalStateException("Unhandled content format: " + drmContentFormat);
        }

        return getDRMContent(uri, drmContentFormat, restrictTo);
    }

    /**
     * Validates parameters and calls systemShakedown before every open, then builds content per
     * format. HLS, Smooth and DASH require HTTP URIs. ASF, Windows Media, PIFF and CFF choose
     * managed or local opening from the URI scheme. Any other format goes through
     * openLocalContent. DRMAgentException is logged and rethrown as is; any other exception is
     * logged and wrapped.
     */
    @Override
    public DRMContent getDRMContent(URI uri, DRMContentFormat drmContentFormat, DRMScheme drmScheme) {

        AgentLog.checkParameter("uri", uri);
        AgentLog.checkParameter("drmContentFormat", drmContentFormat);
        AgentLog.checkParameter("drmScheme", drmScheme);

        DRMAgentNativeBridge.systemShakedown();

        AgentLog.logInfo("DRMAgentImpl", "Creating DRM content instance from URI: " + uri);
        new StringBuilder("DRM content format: ").append(drmContentFormat);
        new StringBuilder("DRM scheme: ").append(drmScheme);

        // Set only just before returning, so the finally block measures elapsed time only for
        // successful opens.
        boolean success = false;
        long start = System.currentTimeMillis();
        try {

            DRMContent content;

            switch (drmContentFormat) {
            case HTTP_LIVE_STREAMING: {

                // HTTP is required. The playlist is fetched next, before the headless decision,
                // because both paths use it as the subtitle source.
                validateHttpUri(uri, drmContentFormat);
                DRMScheme[] supportedSchemes = new DRMScheme[] { DRMScheme.CLEARTEXT, DRMScheme.PLAYREADY };

                // Retrieve the manifest regardless of drm scheme
                HlsPlaylist2 playlist = new HlsPlaylist2(uri.toURL(), false);

                // use headless mode?
                boolean headlessEnabled = this.configuration.useHeadlessHLS();
                // The session exists only when headless mode is configured. The hasBindings check
                // below depends on short-circuit evaluation so a null session is never touched.
                HeadlessHlsSession headlessSession = headlessEnabled ? new HeadlessHlsSession() : null;

                // configure playlist to use headless session or not
                if (headlessEnabled) {
                    playlist.headlessEnabled = false;
                }
                // Called in both modes, so the playlist receives a null session when headless mode
                // is off.
                playlist.setHeadlessSession(headlessSession);

                // if we had successful binding, use headless version
                if (headlessEnabled && headlessSession.hasBindings()) {

                    // Only the first key entry supplies the content's DRM header; every entry is
                    // still registered with KeyExtensionManager below.
                    KeyEntry entry = (KeyEntry) headlessSession.getKeyEntries().get(0);

                    List<DRMHeaderInfo> drmHeaders = new ArrayList<>();
                    drmHeaders.add(new DRMHeaderInfo(entry.drmHeader));

                    // only non-native players get the playlist URL from the playlist itself
                    URL drmUrl = !PlayerType.isNative(AgentLog.getPlayerType()) ? playlist.getDrmUrl() : null;
                    // Example: for a non-native player whose playlist reports a DRM URL, that URL
                    // becomes the content URI. For a native player, or when the playlist reports
                    // none, the caller's URI is kept.
                    DRMContentImpl headlessContent = new DRMContentImpl(drmUrl != null ? drmUrl.toURI() : uri, drmScheme, drmContentFormat, drmHeaders);
                    content = headlessContent;

                    // configure common properties
                    configureContent(headlessContent);

                    // make sure we configure the playlist on content
                    headlessContent.setSubtitleSource(playlist);

                    // register keys

                    List<String> keyUris = headlessSession.getKeyUris();
                    // Must run after configureContent, which assigns the session ID used here as
                    // the registration key.
                    KeyExtensionManager.register(headlessContent.getSessionID(), keyUris, headlessSession.getKeyEntries());

                    // Leaves the switch early, skipping the protection check and envelope parsing
                    // of the non-headless path.
                    break;
                }

                // and don't even bother to continue if it's not DRM protected AND drm scheme is not clear text
                if (!playlist.isDrmProtected() && drmScheme != DRMScheme.CLEARTEXT) {
                    // Only an unprotected playlist requested with a protected scheme fails.
                    // Protected content requested as CLEARTEXT is accepted and simply gets no
                    // header.
                    String message = "Content located at '" + uri + "' is marked as DRM protected but the DRM Agent detected the content to be CLEARTEXT.";
                    AgentLog.logInfo("DRMAgentImpl", message);
                    throw new DRMAgentException(message, DRMError.INVALID_PARAMETER);
                }
                List<DRMHeaderInfo> drmHeaders = new ArrayList<DRMHeaderInfo>();
                if (drmScheme != DRMScheme.CLEARTEXT) {
                    // Walks the playlist to a segment or protected header and parses the DRM
                    // header out of its PR envelope. Malformed or missing data throws
                    // MEDIA_DESCRIPTOR_PARSE_ERROR.
                    drmHeaders.add(new DRMHeaderInfo(extractDrmHeader(playlist)));
                }

                DRMContentImpl hlsContent = new DRMContentImpl(uri, drmScheme, drmContentFormat, drmHeaders);
                content = hlsContent;

                // Keep the HlsPlaylist object
                hlsContent.setSubtitleSource(playlist);

                // configure common properties
                configureContent(hlsContent);

            }
            break;
            case SMOOTH_STREAMING: {
                validateHttpUri(uri, drmContentFormat);
                DRMScheme[] supportedSchemes = new DRMScheme[] { DRMScheme.CLEARTEXT, DRMScheme.PLAYREADY };
                // The Smooth manifest is fetched and checked inside openSmoothContent, which
                // applies the same protection rule as HLS.
                content = openSmoothContent(uri, drmContentFormat, drmScheme);
            }
            break;
            case PLAYREADY_ASF: {
                DRMScheme[] supportedSchemes = new DRMScheme[] { DRMScheme.CLEARTEXT, DRMScheme.PLAYREADY };
                // HTTP URIs are fetched remotely; anything else must be a readable local file.
                if (AgentLog.isHttpUri(uri)) {
                    content = openManagedContent(uri, drmContentFormat, drmScheme);
                } else {
                    content = openLocalContent(uri, drmContentFormat, drmScheme);
                }
            }
            break;
            case WINDOWS_MEDIA: {
                DRMScheme[] supportedSchemes = new DRMScheme[] { DRMScheme.CLEARTEXT, DRMScheme.WMDRM };
                if (AgentLog.isHttpUri(uri)) {
                    content = openManagedContent(uri, drmContentFormat, drmScheme);
                } else {
                    content = openLocalContent(uri, drmContentFormat, drmScheme);
                }
            }
                break;
            case PIFF:
            case CFF: {
                DRMScheme[] supportedSchemes = new DRMScheme[] { DRMScheme.CLEARTEXT, DRMScheme.PLAYREADY };
                if (AgentLog.isHttpUri(uri)) {
                    content = openManagedContent(uri, drmContentFormat, drmScheme);
                } else {
                    content = openLocalContent(uri, drmContentFormat, drmScheme);
                }
            }
                break;
            case MPEG_DASH:
                // DASH requires HTTP. The manifest is read only for its DRM header, and a null
                // header means the content is treated as cleartext.
                validateHttpUri(uri, drmContentFormat);
                DRMScheme[] supportedSchemes = new DRMScheme[] { DRMScheme.CLEARTEXT, DRMScheme.PLAYREADY };

                // read the DRM header from the manifest
                byte[] drmHeader = DashManifestReader.readDrmHeader(uri.toURL());

                // Checks scheme validity
                if (drmHeader == null && drmScheme != DRMScheme.CLEARTEXT) {
                    // As with HLS, only unprotected content requested with a protected scheme is
                    // rejected.
                    String message =
                                    "Content located at '" + uri + "' is marked as DRM protected but the DRM Agent detected the content to be CLEARTEXT.";
                    AgentLog.logInfo("DRMAgentImpl", message);
                    throw new DRMAgentException(message, DRMError.INVALID_PARAMETER);
                }

                // configure DRM content
                List<DRMHeaderInfo> drmHeaders = new ArrayList<DRMHeaderInfo>();
                if (drmScheme != DRMScheme.CLEARTEXT) {
                    drmHeaders.add(new DRMHeaderInfo(drmHeader));
                }

                DRMContentImpl dashContent = new DRMContentImpl(uri, drmScheme, drmContentFormat, drmHeaders);
                content = dashContent;

                // configure common properties
                configureContent(dashContent);
                break;
            default:
                // Reached by formats not listed above, such as PLAYREADY_ENVELOPE and OMA20_DCF,
                // which are only opened from local files.
                content = openLocalContent(uri, drmContentFormat, drmScheme);
                break;
            }

            success = true;
            return content;
        } catch (DRMAgentException e) {
            // Already carries an error code, so it is rethrown unchanged after logging.
            AgentLog.logError("DRMAgentImpl", e.getMessage(), e);
            throw e;
        } catch (Exception e) {
            AgentLog.logError("DRMAgentImpl", e.getMessage(), e);
            // Other failures, such as I/O or URL conversion errors, are wrapped with the message
            // and the original cause.
            throw new DRMAgentException(e.getMessage(), e);
        } finally {
            if (success) {
                long end = System.currentTimeMillis();
                new StringBuilder("Content opened in ").append(end - start).append(" millisecond(s)");
            }
        }
    }

    /**
     * Builds content straight from a header the caller already holds, with no network or file
     * access. Only the header is null-checked. The session ID and settings come from
     * configureContent, as on every other path.
     */
    @Override
    public DRMContent getDRMContent(byte[] drmHeader, DRMContentFormat drmContentFormat, DRMScheme drmScheme) {
        AgentLog.checkParameter("drmHeader", drmHeader);

        DRMAgentNativeBridge.systemShakedown();

        AgentLog.logInfo("DRMAgentImpl", "Retrieving content information from DRM header");
        new StringBuilder("DRM content format: ").append(drmContentFormat);
        new StringBuilder("DRM scheme: ").append(drmScheme);

        DRMContentImpl content = new DRMContentImpl(drmContentFormat, drmScheme, drmHeader);
        // configure common properties
        configureContent(content);
        return content;
    }

    /**
     * Rejects non-HTTP URIs with INVALID_STATE rather than INVALID_PARAMETER.
     */
    private static void validateHttpUri(URI uri, DRMContentFormat drmContentFormat) {
        if (!AgentLog.isHttpUri(uri)) {
            throw new DRMAgentException("URI specified by '" + uri + "' is not HTTP as required by " + drmContentFormat, DRMError.INVALID_STATE);
        }
    }

    /**
     * Accepts a URI with no scheme or with the file scheme and uses its path. A missing or
     * unreadable file raises FileNotFoundException, which getDRMContent wraps. PIFF and CFF files
     * continue into openManagedContent for manifest parsing. Other formats read their leading
     * bytes as the header, except PLAYREADY_ASF and CLEARTEXT content, which get none.
     */
    private DRMContent openLocalContent(URI uri, DRMContentFormat drmContentFormat, DRMScheme drmScheme) throws IOException, InterruptedException {

        if (uri.getScheme() != null && !"file".equals(uri.getScheme())) {
            throw new DRMAgentException("URI specified by '" + uri + "' is not a valid file based URI as required by " + drmContentFormat,
                            DRMError.INVALID_STATE);
        }
        File localFile = new File(uri.getPath());

        if (!localFile.exists() || !localFile.canRead()) {
            AgentLog.logError("DRMAgentImpl", "Content not found: " + uri);
            throw new FileNotFoundException("Content not found : " + uri.getPath());
        }

        DRMContent content;
        switch (drmContentFormat) {
        case PIFF:
        case CFF:
            content = openManagedContent(uri, drmContentFormat, drmScheme);
            break;
        default:
            List<DRMHeaderInfo> drmHeaders = new ArrayList<DRMHeaderInfo>();
            if (drmContentFormat != DRMContentFormat.PLAYREADY_ASF && drmScheme != DRMScheme.CLEARTEXT) {
                // The buffer is always 50000 bytes long and is passed whole as the header,
                // whatever the file's length.
                byte[] headerDataBuffer = new byte[50000];
                FileInputStream in = new FileInputStream(new File(uri.getPath()));
                try {
                    // Just read enough to extract the header
                    StreamCopier.copy(in, 50000, headerDataBuffer);
                } finally {
                    // Closed in finally so a failing copy does not leave the file open.
                    in.close();
                }
                drmHeaders.add(new DRMHeaderInfo(headerDataBuffer));
            }

            content = new DRMContentImpl(uri, drmScheme, drmContentFormat, drmHeaders);
            // configure common properties
            configureContent((DRMContentImpl) content);
            break;
        }
        return content;
    }

    /**
     * Opens remote content, and local PIFF or CFF files. ASF data is fetched into a fixed file in
     * the cache directory. PIFF and CFF are parsed into an MP4 manifest whose client manifest is
     * patched for the current player. Every other format fetches its header over the network.
     * CLEARTEXT skips every fetch, and configureContent runs once at the end for all branches.
     */
    private DRMContent openManagedContent(URI uri, DRMContentFormat drmContentFormat, DRMScheme drmScheme) throws IOException {
        DRMContent content;

        switch (drmContentFormat) {
        case PLAYREADY_ASF:
            // The file name is fixed, so each remote ASF open rewrites the same file in the
            // current cache path. The file is written only when the scheme is not CLEARTEXT, but
            // the content always points at it.
            File asf = new File(CacheHelper.cachePath, "tmpasf.dat");
            if (drmScheme != DRMScheme.CLEARTEXT) {
                LicenseFetcher asfDownloader = LicenseFetcher.create(uri.toURL(), drmScheme, drmContentFormat);
                byte[] data = asfDownloader.fetch();
                DataOutputStream out = new DataOutputStream(new FileOutputStream(asf));
                out.write(data);
                out.close();
            }
            content = new DRMContentImpl(uri, drmScheme, drmContentFormat, asf.getAbsoluteFile());
            break;
        case PIFF:
        case CFF:
            // EXOPLAYER gets a context count of 0. Other players use MP4NativeBridge.contextCount,
            // which setDRMAgentConfiguration reads from the feature gate; on SDK 21 and above a
            // gate value of 0 becomes 3.
            MP4Manifest manifest = MP4NativeBridge.createManifest(uri, drmContentFormat, AgentLog.nativeEnabled,
                            AgentLog.getPlayerType() == PlayerType.EXOPLAYER ? 0 : MP4NativeBridge.contextCount);
            // Immutable empty list for CLEARTEXT; otherwise it is replaced by the manifest's own
            // header list.
            List<DRMHeaderInfo> drmHeaders = Collections.emptyList();
            if (drmScheme != DRMScheme.CLEARTEXT) {
                drmHeaders = manifest.getDRMHeaderInfos();
            }

            // This will patch the manifest depending on the player type
            SmoothManifestHelper.configure(AgentLog.getPlayerType(), manifest.getClientManifest());

            content = new DRMContentImpl(uri, drmScheme, drmContentFormat, drmHeaders);
            // Keep the reference to MP4Manifest
            ((DRMContentImpl) content).setMp4Manifest(manifest);
            break;
        default:
            List<DRMHeaderInfo> drmHeaders2 = new ArrayList<>();
            if (drmScheme != DRMScheme.CLEARTEXT) {
                // One header is fetched from the content URL, as for WINDOWS_MEDIA or
                // PLAYREADY_ASF-like formats reached over HTTP.
                LicenseFetcher fetcher = LicenseFetcher.create(uri.toURL(), drmScheme, drmContentFormat);
                drmHeaders2.add(new DRMHeaderInfo(fetcher.fetch()));
            }
            content = new DRMContentImpl(uri, drmScheme, drmContentFormat, drmHeaders2);
            break;
        }

        // configure common properties
        configureContent((DRMContentImpl) content);
        return content;
    }

    /**
     * Opens the Smooth manifest session, patches it for the current player type, and rejects
     * unprotected content requested with a protected scheme. DRMAgentException passes through
     * unchanged. Any other failure, including network errors, becomes
     * MEDIA_DESCRIPTOR_PARSE_ERROR, and the original cause is not attached.
     */
    private DRMContent openSmoothContent(URI uri, DRMContentFormat drmContentFormat, DRMScheme drmScheme) {
        try {
            // Get Smooth manifest
            SmoothSession session = SmoothSession.open(uri.toURL());
            // This will patch the manifest depending on the player type
            SmoothManifestHelper.configure(AgentLog.getPlayerType(), session);
            // and don't even bother to continue if it's not DRM protected AND drm scheme is not clear text
            if (!session.isProtected() && drmScheme != DRMScheme.CLEARTEXT) {
                String message = "Content located at '" + uri + "' is marked as DRM protected but the DRM Agent detected the content to be CLEARTEXT.";
                AgentLog.logInfo("DRMAgentImpl", message);
                throw new DRMAgentException(message, DRMError.INVALID_PARAMETER);
            }
            List<DRMHeaderInfo> drmHeaders = new ArrayList<DRMHeaderInfo>();
            if (drmScheme != DRMScheme.CLEARTEXT) {
                drmHeaders.add(new DRMHeaderInfo(session.getDrmHeader()));
            }

            // Build the smooth streaming content
            DRMContentImpl content = new DRMContentImpl(uri, drmScheme, drmContentFormat, drmHeaders);
            content.setSmoothSession(session);
            // configure common properties
            configureContent(content);
            return content;
        } catch (DRMAgentException e) {
            throw e;
        } catch (Exception e) {
            throw new DRMAgentException("Error while retrieving/parsing manifest: " + e.getMessage(), DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR);
        }
    }

    /**
     * Applies the settings every content shares: QoS reporter, a fresh random session ID, player
     * type, buffer size, download concurrency and key binding. It also sets AgentLog's strict
     * mode, which is global, so opening any content changes it for all.
     */
    private void configureContent(DRMContentImpl content) {
        content.setQosReporter(AgentLog.qosManager);
        content.setSessionID(UUID.randomUUID());
        content.setPlayerType(AgentLog.getPlayerType());

        int nativePlayerBufferSize = this.configuration.getNativePlayerBufferSize();
        // -1 means unset, and every format then falls back to 10240. Example: config -1 with the
        // gate disabled gives 10240. Config 20000 with the gate enabled at 4096 gives 4096,
        // because the gate value below overrides the configuration.
        if (nativePlayerBufferSize == -1) {
            switch (content.getDRMContentFormat()) {
            default:
                nativePlayerBufferSize = 10240;
                AgentLog.logInfo("DRMAgentImpl", "No buffer size configured, will use default: " + nativePlayerBufferSize);
                break;
            }
        }

        // Let's check if we have a setting
        if (FeatureGate.isEnabled(NativePlayerSettingKey.BUFFER_SIZE)) {
            Integer i = (Integer) FeatureGate.getValue(NativePlayerSettingKey.BUFFER_SIZE);
            // A gate value of 0 or less is ignored, leaving the configured or default size in
            // place.
            if (i > 0) {
                nativePlayerBufferSize = i;
            }
        }

        content.setBufferSize(nativePlayerBufferSize);
        // The casts require the gate to hold a Boolean for STRICT_MODE and an Integer for
        // DOWNLOAD_CONCURRENCY.
        AgentLog.setStrictMode((Boolean) FeatureGate.getValue(NativePlayerSettingKey.STRICT_MODE));
        int downloadConcurrency = (Integer) FeatureGate.getValue(NativePlayerSettingKey.DOWNLOAD_CONCURRENCY);
        content.setDownloadConcurrency(downloadConcurrency);
        // Content is marked key-bound whenever headless HLS is configured, whatever its format.
        content.setKeyBound(this.configuration.useHeadlessHLS());

    }

    /**
     * Descends through the first sub-playlist at each level until a playlist yields a segment; a
     * leaf without segments falls back to its protected header segment. The bytes obtained must
     * start with a PR envelope, whose records are scanned for type 1, the DRM header. Returns null
     * when no record has type 1. Throws MEDIA_DESCRIPTOR_PARSE_ERROR when no data was found, the
     * magic does not match, or a field runs past the end.
     */
    private static byte[] extractDrmHeader(HlsPlaylist2 manifest) throws MalformedURLException, URISyntaxException {
        byte[] data = null;
        HlsSegment firstSegment;

        // Each pass moves one level down. The loop ends when a segment is found or when a leaf
        // without segments is reached.
        while ((firstSegment = manifest.getSegment()) == null) {
            if (manifest.hasSubPlaylists()) {
                manifest = (HlsPlaylist2) manifest.getSubPlaylists().get(0);
            } else {
                // or get protected header
                if (manifest.hasProtectedHeader()) {
                    HlsSegment protectedHeader = manifest.getHeaderSegment();
                    data = protectedHeader.getData();
                } else {
                    AgentLog.logInfo("DRMAgentImpl", "Protected header file could not be resolved");
                }
                break;
            }
        }

        // A segment found by the loop wins; header-segment data is used only when no segment
        // exists.
        if (firstSegment != null) {
            data = firstSegment.getData();
        }

        if (data == null) {
            throw new DRMAgentException("No data available", DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR);
        }

        int pro_ptr = 0;

        // the envelope starts with 'P' 'R' 'E' 0x07
        checkEnvelopeBounds(data, 4);
        // When all four bytes match, the pre-increments leave pro_ptr at 3, the index of the 0x07
        // byte.
        if (data[pro_ptr] != 'P' || data[++pro_ptr] != 'R' || data[++pro_ptr] != 'E' || data[++pro_ptr] != 7) {
            AgentLog.logError("DRMAgentImpl", "[extractDRMHeaderFromStream] Could not find magic cookie, is this really a PR envelope?");
            throw new DRMAgentException("Could not find magic cookie stream, suspect it is not a PR envelope", DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR);
        }

        // the size of the XML block is stored little endian at offset 44
        pro_ptr += 41;
        // pro_ptr is now 3 + 41 = 44, and this check keeps indices 44 and 45 inside the array.
        checkEnvelopeBounds(data, pro_ptr + 2);
        int xl = 0xFF & data[pro_ptr];
        int xh = 0xFF & data[++pro_ptr];
        // Example: 0x00 at index 44 and 0x01 at index 45 give xml = (1 << 8) + 0 = 256.
        int xml = (xh << 8) + xl;
        byte drmHeader[] = null;

        // Skip the XML block and the two 32-bit fields after it, then read the num object records
        pro_ptr += xml + 8;
        // pro_ptr was 45 after the high byte was read, so with xml = 256 it becomes 45 + 256 + 8 =
        // 309. The count is then read from indices 310 and 311, both covered by this check.
        checkEnvelopeBounds(data, pro_ptr + 3);
        xl = data[++pro_ptr];
        xh = data[++pro_ptr];

        // Each pre-increment read leaves pro_ptr on the last byte consumed, so every following
        // read starts at pro_ptr + 1.
        int count = (xh << 8) + xl;

        // Each record has a two-byte type and a two-byte size, both little endian, followed by
        // size bytes of payload. A count of 0 returns null.
        for (int i = 0; i < count; i++) {
            // Read the RecordType and RecordSize fields
            checkEnvelopeBounds(data, pro_ptr + 5);
            xl = 0xFF & data[++pro_ptr];
            xh = 0xFF & data[++pro_ptr];
            int rt = (xh << 8) + xl;
            xl = 0xFF & data[++pro_ptr];
            xh = 0xFF & data[++pro_ptr];
            int rs = (xh << 8) + xl;

            if (rt == 1) {
                // Record type 1 holds the DRM header
                checkEnvelopeBounds(data, pro_ptr + 1 + rs);
                // The payload spans pro_ptr + 1 to pro_ptr + rs, which is why the bounds check
                // uses pro_ptr + 1 + rs as its end. If several type 1 records exist, the last one
                // wins.
                drmHeader = new byte[rs];
                System.arraycopy(data, pro_ptr + 1, drmHeader, 0, rs);
                // Leaves pro_ptr on the payload's last byte, ready for the next pre-increment.
                pro_ptr = pro_ptr + rs;
            } else {
                // Skip the rest of the record
                pro_ptr = pro_ptr + rs;
            }
        }

        // Null when no type 1 record was present; the HLS path wraps whatever is returned into a
        // DRMHeaderInfo.
        return drmHeader;
    }

    /**
     * end is exclusive: reads up to index end - 1 are allowed. A negative end, which a wrapped sum
     * can produce, also fails.
     */
    private static void checkEnvelopeBounds(byte[] data, int end) {
        if (end < 0 || end > data.length) {
            AgentLog.logError("DRMAgentImpl", "[extractDRMHeaderFromStream] PR envelope is truncated");
            throw new DRMAgentException("PR envelope is truncated", DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR);
        }
    }

    /**
     * ALL resets the license databases and clears cached media and QoS statistics, then falls
     * through into POOLED_OBJECT_INSTANCES so the buffer pool is cleared too. Every other option
     * acts on one store. LICENSES resets all licenses, while EXPIRED_LICENSES asks the native
     * store to clean up only expired ones.
     */
    @Override
    public void cleanup(DRMPurgeOption drmPurgeOption) {
        AgentLog.checkParameter("drmPurgeOption", drmPurgeOption);
        switch (drmPurgeOption) {
        case ALL:
            // Reset the license databases
            DRMAgentNativeBridge.databaseStoreReset(null);

            // Remove all cached data
            CacheHelper.clearAll();

            // clear qos info
            AgentLog.qosManager.clearPlaybackStatistics();
            AgentLog.qosManager.clearNetworkStatistics();
        // Reached both directly and by fall-through from ALL.
        case POOLED_OBJECT_INSTANCES:
            // Clear cached buffers
            BufferPool.clear();
            break;
        case CACHED_MEDIA:
            // Remove all cached data
            CacheHelper.clearAll();
            break;
        case LICENSES:
            // Database store reset all and all the entitlements
            DRMAgentNativeBridge.databaseStoreReset(null);
            break;
        case EXPIRED_LICENSES:
            // Cleanup expired Licenses
            DRMAgentNativeBridge.databaseStoreCleanup();
            break;
        default:
            break;
        }
    }

    /**
     * Identical to cleanup with the same option.
     */
    @Override
    public void purgeDatabase(DRMPurgeOption drmPurgeOption) {
        this.cleanup(drmPurgeOption);
    }

    /**
     * Copies values one at a time into the internal configuration and pushes many of them into
     * static fields of AgentLog, CacheHelper, MP4NativeBridge and the pool classes, then reads
     * feature-gate settings. The cache path is handled last: an unusable new path throws
     * IO_FILE_ACCESS_DENIED after every other setting has already been applied, and a null path
     * keeps the existing one. The error suppression window is not among the copied values.
     */
    @Override
    public void setDRMAgentConfiguration(DRMAgentConfiguration drmAgentConfiguration) {
        AgentLog.checkParameter("drmAgentConfiguration", drmAgentConfiguration);
        // Copy the device properties to the log and the internal config
        AgentLog.setDeviceProperties(drmAgentConfiguration.getDeviceProperties());
        this.configuration.setDeviceProperties(drmAgentConfiguration.getDeviceProperties());

        this.configuration.setUseHeadlessHLS(drmAgentConfiguration.useHeadlessHLS());
        this.configuration.setHttpConnectionHelper(drmAgentConfiguration.getHttpConnectionHelper());
        this.configuration.setHttpConnectionTimeout(drmAgentConfiguration.getHttpConnectionTimeout());
        this.configuration.setHttpConnectionDataTimeout(drmAgentConfiguration.getHttpConnectionDataTimeout());
        this.configuration.setHttpsTrustAllSSLCertificates(drmAgentConfiguration.isHttpsTrustAllSSLCertificates());
        this.configuration.setNativePlayerBufferSize(drmAgentConfiguration.getNativePlayerBufferSize());
        this.configuration.setUserAgent(drmAgentConfiguration.getUserAgent());

        this.configuration.setJoinDomainFriendlyName(drmAgentConfiguration.getJoinDomainFriendlyName());

        // QoS errors are logged and swallowed so the remaining settings are still applied.
        try {
            this.configuration.setQosEnabled(drmAgentConfiguration.isQosEnabled());
            AgentLog.qosManager.setEnabled(drmAgentConfiguration.isQosEnabled());
        } catch (Exception e) {
            AgentLog.logError("DRMAgentImpl", "Error while enabling Quality of service: " + e.getMessage(), e);
        }
        this.configuration.setOfflineMode(drmAgentConfiguration.isOfflineMode());

        AgentLog.offlineMode = drmAgentConfiguration.isOfflineMode();
        // One helper instance is stored in four AgentLog fields at once.
        AgentLog.httpHelper = AgentLog.httpConnectionHelper = AgentLog.connectionHelper = AgentLog.httpInterceptor = drmAgentConfiguration.getHttpConnectionHelper();
        AgentLog.httpTimeout = drmAgentConfiguration.getHttpConnectionTimeout();
        AgentLog.httpDataTimeout = drmAgentConfiguration.getHttpConnectionDataTimeout();

        // Read the feature gate settings
        AgentLog.nativeEnabled = CacheHelper.cachingEnabled = (Boolean) FeatureGate.getValue(NativePlayerSettingKey.NATIVE_ENABLED);
        // The gate's native flag, assigned just above, replaces the constructor's value in both
        // AgentLog and CacheHelper. The context count read here is what non-EXOPLAYER players get
        // in openManagedContent.
        MP4NativeBridge.contextCount = (Integer) FeatureGate.getValue(Mp4SettingKey.CONTEXT_COUNT);
        // On SDK 21 and above a gate value of 0 becomes 3; on lower SDK levels a 0 is kept.
        if (Build.VERSION.SDK_INT >= 21 && MP4NativeBridge.contextCount == 0) {
            MP4NativeBridge.contextCount = 3;
        }

        MP4NativeBridge.cacheEnabled = (Boolean) FeatureGate.getValue(Mp4SettingKey.CACHE_ENABLED);

        this.configuration.setDRMLicenseAcquisitionHandler(drmAgentConfiguration.getDRMLicenseAcquisitionHandler());

        // Set object pool limits
        ObjectPoolLimits.sizeLimit = (Integer) FeatureGate.getValue(BufferSettingKey.POOL_SIZE_LIMIT);
        ObjectPoolTuning.sizeLimit = (Integer) FeatureGate.getValue(BufferSettingKey.TUNING_SIZE_LIMIT);

        // Cache path
        String newContentPath = drmAgentConfiguration.getContentCachePath();
        if (newContentPath == null) {
            AgentLog.logWarn("DRMAgentImpl", "New content path is null, will not replace existing path");
        } else {
            // only do something if the path actually changed
            if (!this.configuration.getContentCachePath().equals(newContentPath)) {
                // Reached only when the new path differs from the current one, so an unchanged
                // path is never re-validated.
                File cacheDir = new File(newContentPath);
                boolean fail = false;
                // A missing directory must be creatable; an existing one must be both readable and
                // writable.
                if (!cacheDir.exists()) {
                    // create the dir
                    if (!cacheDir.mkdirs()) {
                        fail = true;
                    }
                } else {
                    // no read write?
                    if (!cacheDir.canRead() || !cacheDir.canWrite()) {
                        fail = true;
                    }
                }

                if (fail) {
                    String reason = "New path " + newContentPath + " seems not writeable, could not create cache directory";
                    AgentLog.logError("DRMAgentImpl", reason);
                    throw new DRMAgentException(reason, DRMError.IO_FILE_ACCESS_DENIED);
                }

                // The configuration and CacheHelper switch paths together; nothing here moves
                // files already cached under the old path.
                this.configuration.setContentCachePath(newContentPath);
                CacheHelper.cachePath = newContentPath;

            }
        }

        // Verify some conditions..
        if (Build.VERSION.SDK_INT < 14) {
            // Only a warning is logged: native player types are still allowed on SDK levels below
            // 14.
            if (PlayerType.isNative(AgentLog.getPlayerType())) {
                AgentLog.logWarn("DRMAgentImpl", "Native player support is only available on SDK version 14 (ICS) and above");
            }
        }

        AgentLog.logInfo("DRMAgentImpl", "Updated configuration: " + this.configuration);
    }

    /**
     * Returns a fresh copy, so changes to it take effect only when passed to
     * setDRMAgentConfiguration. The HTTP helper comes from AgentLog when one is installed there,
     * and otherwise from the internal configuration.
     */
    @Override
    public DRMAgentConfiguration getDRMAgentConfiguration() {
        DRMAgentConfigurationImpl copy = new DRMAgentConfigurationImpl();
        copy.setHttpConnectionHelper(AgentLog.httpHelper != null ? AgentLog.httpHelper : this.configuration.getHttpConnectionHelper());
        copy.setUserAgent(this.configuration.getUserAgent());
        copy.setUseHeadlessHLS(this.configuration.useHeadlessHLS());
        copy.setNativePlayerBufferSize(this.configuration.getNativePlayerBufferSize());
        copy.setDRMLicenseAcquisitionHandler(this.configuration.getDRMLicenseAcquisitionHandler());
        copy.setContentCachePath(this.configuration.getContentCachePath());
        copy.setNumSecondsToIgnoreSameError(this.configuration.getNumSecondsToIgnoreSameError());
        copy.setJoinDomainFriendlyName(this.configuration.getJoinDomainFriendlyName());
        copy.setDeviceProperties(this.configuration.getDeviceProperties());
        copy.setHttpsTrustAllSSLCertificates(this.configuration.isHttpsTrustAllSSLCertificates());

        try {
            copy.setQosEnabled(this.configuration.isQosEnabled());
        } catch (Exception e) {
            AgentLog.logError("DRMAgentImpl", "Error while enabling Quality of service: " + e.getMessage(), e);
        }
        copy.setOfflineMode(this.configuration.isOfflineMode());
        copy.setHttpConnectionDataTimeout(this.configuration.getHttpConnectionDataTimeout());
        copy.setHttpConnectionTimeout(this.configuration.getHttpConnectionTimeout());
        return copy;
    }

    @Override
    public UUID getPlayReadyDeviceID() {
        return DRMAgentNativeBridge.getPlayReadyDeviceID();
    }

    /**
     * Delegates to AgentLog's shared download manager and returns its count.
     */
    @Override
    public int cancelAllPendingDownloads() {
        return AgentLog.downloadManager.cancelAllDownloads();
    }

    @Override
    public List<DRMContent> retrieveDownloadingDRMContent() {
        return AgentLog.downloadManager.getDownloading();
    }

    @Override
    public DRMCacheStatus retrieveDRMCacheStatus() {

        // A missing index means nothing is cached, reported as zero bytes and zero items.
        CacheIndex cacheIndex = CacheHelper.loadIndex();
        if (cacheIndex == null) {
            return new DRMCacheStatus(0L, 0);
        }

        int cachedItems = 0;
        long bytesCached = 0;
        // Index keys whose entries no longer exist are skipped, so the totals reflect only entries
        // actually present.
        for (String key : cacheIndex.keys) {
            if (CacheHelper.exists(key)) {
                bytesCached += CacheHelper.sizeOf(key);
                cachedItems++;
            }
        }

        return new DRMCacheStatus(bytesCached, cachedItems);

    }

    @Override
    public DRMCacheState isCached(URI uri) {
        AgentLog.checkParameter("uri", uri);

        // Keys come from the URI's full string form, the same derivation clearCachedData uses.
        String key = CacheHelper.toKey(uri.toString());
        if (CacheHelper.exists(key)) {
            // An existing entry is COMPLETE only when it reports completion; otherwise it is
            // PARTIAL.
            return CacheHelper.getEntry(key).isComplete() ? DRMCacheState.COMPLETE : DRMCacheState.PARTIAL;
        } else {
            return DRMCacheState.NONE;
        }
    }

    /**
     * Returns true only when an entry existed and remove was called for it.
     */
    @Override
    public boolean clearCachedData(URI uri) {
        AgentLog.checkParameter("uri", uri);
        boolean deleted = false;
        String key = CacheHelper.toKey(uri.toString());
        if (CacheHelper.exists(key)) {
            // clear it
            CacheHelper.remove(key);

            deleted = true;
        }

        return deleted;
    }

    @Override
    public Map<String, Object> getDRMSecureStore() {
        // Each call returns a new store object.
        return new DRMSecureStoreImpl();
    }

    /**
     * Lists info for every index key that still exists, skipping keys whose info is null. A
     * missing index or key list gives an empty list, and any failure becomes INVALID_STATE with
     * the cause attached.
     */
    @Override
    public List<DRMCacheInfo> retrieveDRMCacheInfo() {

        try {
            CacheIndex cacheIndex = CacheHelper.loadIndex();

            List<DRMCacheInfo> cachedItems = new ArrayList<>();

            if (cacheIndex != null && cacheIndex.keys != null) {

                // make a copy of the items to traverse
                List<String> copy = new ArrayList<>(cacheIndex.keys);
                // The loop iterates a snapshot, so changes to the index's key list while info is
                // loaded do not disturb it.
                for (String key : copy) {
                    if (CacheHelper.exists(key)) {
                        DRMCacheInfo item = CacheHelper.getInfo(key);

                        if (item != null) {
                            cachedItems.add(item);
                        }
                    }
                }
            }

            return cachedItems;
        } catch (Exception e) {
            AgentLog.logError("DRMAgentImpl", "Error loading cache index data: " + e.getMessage(), e);
            throw new DRMAgentException("Error loading cache index data: " + e.getMessage(), DRMError.INVALID_STATE, e);
        }
    }

    /**
     * Only PLAYREADY is accepted. Revocation data from RevocationDataSource is installed as a
     * PR_REVOCATION_DATA entitlement through installEntitlement, and any other scheme throws.
     */
    @Override
    public void updateRevocationData(DRMScheme drmScheme) {
        AgentLog.checkParameter("drmScheme", drmScheme);

        switch (drmScheme) {
        case PLAYREADY:
            byte[] revocationData = RevocationDataSource.load();
            InstallEntitlementRequest revocationRequest = new InstallEntitlementRequest(InstallEntitlementRequest$InstallEntitlementRequestType.PR_REVOCATION_DATA,
                            revocationData);
            this.installEntitlement(revocationRequest);
            break;
        default:
            throw new DRMAgentException("Only PlayReady DRM supports updating of revocation data currently");
        }
    }

    /**
     * Asks native code whether the QoS API is available and maps the status through ErrorMapper.
     * Only SUCCESS returns the shared QOS manager; every other result throws with the mapped
     * error.
     */
    @Override
    public QOSManager getQOSManager() {
        DRMError drmError = ErrorMapper.map(this.nativeVerifyQosApiSupportFeature());
        switch (drmError) {
        case SUCCESS:
            return AgentLog.qosManager;
        case NOT_SUPPORTED:
            throw new DRMAgentException("Quality Of Service not supported", drmError);
        case RAD_PARSE_ERROR:
            throw new DRMAgentException("Error parsing RAD", drmError);
        default:
            throw new DRMAgentException("Unexpected error", drmError);
        }
    }

    @Override
    public boolean cancelDownload(UUID downloadID) {
        return AgentLog.downloadManager.cancel(downloadID);
    }

    @Override
    public UUID download(DRMContent content) {
        // Scheduling is left to the shared download manager; the returned ID is the one
        // cancelDownload takes.
        return AgentLog.downloadManager.download(content);
    }

    /**
     * Chooses silent or delegated acquisition. Example: with no request handler and a configured
     * handler, acquisition is delegated to the configured handler. With both null, it is silent.
     */
    @Override
    public boolean acquireLicense(AcquireLicenseRequest acquireLicense) {
        AgentLog.checkParameter("acquireLicenseRequest", acquireLicense);
        acquireLicense.toString();
        if ((acquireLicense.getDRMLicenseAcquisitionHandler() == null) && (this.configuration.getDRMLicenseAcquisitionHandler() == null)) {
            // silent acquisition
            return this.acquireLicenseSilently(acquireLicense);
        } else {
            // delegated acquisition, the request's handler takes precedence over the configured one
            DRMLicenseAcquisitionHandler delegate = acquireLicense.getDRMLicenseAcquisitionHandler() != null ? acquireLicense.getDRMLicenseAcquisitionHandler()
                            : this.configuration.getDRMLicenseAcquisitionHandler();
            return this.acquireLicenseDelegated(acquireLicense, delegate);
        }
    }

    /**
     * Checks that both schemes are WMDRM or PLAYREADY and compatible. Headerless content then gets
     * a web initiator installed; other content has a challenge sent to its silent license URL
     * through a handler chosen by scheme. Listeners are told acquisition started before the
     * challenge is generated. DRMAgentException is rethrown, and other exceptions become
     * DRMAgentException with only the message.
     */
    private boolean acquireLicenseSilently(AcquireLicenseRequest request) {
        try {
            DRMContent content = request.getDRMContent();

            DRMScheme contentScheme = content.getDRMScheme();
            DRMScheme requestedScheme = request.getDRMScheme();
            requireSupportedSchemes("%s does not support silent license acquisition", contentScheme, requestedScheme);

            checkSchemeMatch(contentScheme, requestedScheme);

            boolean success;

            if (content.isHeaderless()) {
                success = this.acquireHeaderlessLicense(request);
            } else {
                // content will carry the RI_URL_SILENT
                String serverURL = content.getMetaData(DRMMetaData.RI_URL_SILENT);
                if (serverURL == null || serverURL.length() == 0) {
                    throw new DRMAgentException("Could not retrieve LA URL, received null");
                }

                // invoke callback's silentEntitlementAcquisitionInitiated
                for (DRMCallbackListener callback : this.callbackListeners) {
                    // A failing listener is logged and ignored, so the remaining listeners and the
                    // acquisition still run.
                    try {
                        callback.silentEntitlementAcquisitionInitiated(request);
                    } catch (Throwable t) {
                        AgentLog.logError("DRMAgentImpl", "Error occurred while invoking callback on " + callback + " : " + t.getMessage(), t);
                    }
                }

                // generate challenge
                String licenseChallenge = content.retrieveChallenge(request.getDRMScheme(), request.getCustomData());
                if (licenseChallenge == null) {
                    throw new DRMAgentException("Error generating challenge, received null");
                }

                // The PlayReady handler serves PLAYREADY content and WMDRM content requested as
                // PLAYREADY. WMDRM content requested as WMDRM goes to the WMDRM handler.
                if (contentScheme == DRMScheme.PLAYREADY || (contentScheme == DRMScheme.WMDRM && requestedScheme == DRMScheme.PLAYREADY)) {
                    // Starts true and is cleared only by the handler's error callback, so the
                    // result is false only if error() runs before acquireLicense returns.
                    final AtomicBoolean innerSuccess = new AtomicBoolean(true);
                    // PlayReady
                    PlayReadyDRMLicenseAcquisitionHandler playReadyHandler = new PlayReadyDRMLicenseAcquisitionHandler() {
                        @Override
                        public void licenseInstalled() {
                            super.licenseInstalled();
                        }

                        @Override
                        protected void error(final String route, final Exception e) {
                            innerSuccess.set(false);
                        }
                    };

                    playReadyHandler.acquireLicense(content, new URL(serverURL), licenseChallenge);
                    success = innerSuccess.get();
                } else if (contentScheme == DRMScheme.WMDRM) {
                    final AtomicBoolean innerSuccess = new AtomicBoolean(true);
                    // WMDRM
                    WMDRMLicenseAcquisitionHandler wmdrmHandler = new WMDRMLicenseAcquisitionHandler() {
                        @Override
                        public void licenseInstalled() {
                            super.licenseInstalled();
                        }

                        @Override
                        protected void error(String route, Exception e) {
                            innerSuccess.set(false);
                        }
                    };

                    wmdrmHandler.acquireLicense(content, new URL(serverURL), licenseChallenge);
                    success = innerSuccess.get();
                } else {
                    success = false;
                }
            }

            return success;
        } catch (DRMAgentException e) {
            AgentLog.logError("DRMAgentImpl", "Error while acquiring license", e);
            throw e;
        } catch (Exception e) {
            AgentLog.logError("DRMAgentImpl", "Error while acquiring license", e);
            throw new DRMAgentException(e.getMessage());
        }
    }

    /**
     * Throws INVALID_PARAMETER for the first scheme that is not WMDRM or PLAYREADY, formatting
     * that scheme into the message's %s.
     */
    private static void requireSupportedSchemes(String message, DRMScheme... schemes) {
        for (DRMScheme scheme : schemes) {
            switch (scheme) {
            case WMDRM:
            case PLAYREADY:
                continue;
            default:
                throw new DRMAgentException(String.format(message, scheme), DRMError.INVALID_PARAMETER);
            }
        }
    }

    /**
     * Runs the same checks and listener notification as silent acquisition, but sends the
     * challenge to the given handler. With useAsync the handler runs on a new thread and true is
     * returned at once. For headerless content the web initiator is installed here and the handler
     * is told through licenseInstalled, which requires it to be a
     * PlayReadyDRMLicenseAcquisitionHandler.
     */
    private boolean acquireLicenseDelegated(AcquireLicenseRequest request, final DRMLicenseAcquisitionHandler handler) {
        try {
            DRMContent content = request.getDRMContent();
            DRMScheme contentScheme = content.getDRMScheme();
            DRMScheme requestedScheme = request.getDRMScheme();

            requireSupportedSchemes("%s does not support delegated license acquisition", contentScheme, requestedScheme);
            checkSchemeMatch(contentScheme, requestedScheme);

            boolean success = false;

            if (content.isHeaderless()) {
                success = this.acquireHeaderlessLicense(request);

                // PlayReady, and not WMDRM
                if (success) {
                    ((PlayReadyDRMLicenseAcquisitionHandler) handler).licenseInstalled();
                }
            } else {
                // content will carry the RI_URL_SILENT
                String serverURL = content.getMetaData(DRMMetaData.RI_URL_SILENT);
                if (serverURL == null || serverURL.length() == 0) {
                    throw new DRMAgentException("Could not retrieve LA URL, received null");
                }

                // invoke callback's silentEntitlementAcquisitionInitiated
                for (DRMCallbackListener callback : this.callbackListeners) {
                    try {
                        callback.silentEntitlementAcquisitionInitiated(request);
                    } catch (Throwable t) {
                        AgentLog.logError("DRMAgentImpl", "Error occurred while invoking callback on " + callback + " : " + t.getMessage(), t);
                    }
                }

                // generate challenge
                String licenseChallenge = content.retrieveChallenge(requestedScheme, request.getCustomData());
                if (licenseChallenge == null) {
                    throw new DRMAgentException("Error generating challenge, received null");
                }

                URL laURL = new URL(serverURL);
                if (request.useAsync()) {
                    // Use a new thread
                    new Thread() {
                        @Override
                        public void run() {
                            // The captured locals are effectively final, so the thread uses the
                            // content, URL and challenge computed above.
                            handler.acquireLicense(content, laURL, licenseChallenge);
                        }
                    }.start();
                } else {
                    handler.acquireLicense(content, laURL, licenseChallenge);
                }
                // Set once the handler has been called or its thread started, whatever the
                // handler's own outcome.
                success = true;
            }
            return success;
        } catch (DRMAgentException ex) {
            throw ex;
        } catch (Exception e) {
            // Non-agent failures become ENTITLEMENT_PROCESSING_ERROR, keeping the cause.
            throw new DRMAgentException(e.getMessage(), DRMError.ENTITLEMENT_PROCESSING_ERROR, e);
        }
    }

    /**
     * Fetches the content's WEB_INITIATOR_URL_SILENT with an HTTP GET and installs the body as a
     * PR_INITIATOR entitlement. Only a missing URL throws. A non-200 status or any exception,
     * including install failures, is logged and gives false. The entity is consumed in finally so
     * the connection can be released.
     */
    private boolean acquireHeaderlessLicense(AcquireLicenseRequest request) {
        // headerless - no RI_URL, but WEB_INITIATOR_URL_SILENT instead
        String initiatorURL = request.getDRMContent().getMetaData(DRMMetaData.WEB_INITIATOR_URL_SILENT);
        if (initiatorURL == null || initiatorURL.length() == 0) {
            AgentLog.logError("DRMAgentImpl", "Error extracting initiator URL from content");
            throw new DRMAgentException("Error extracting initiator URL from content", DRMError.ENTITLEMENT_PREPARATION_ERROR);
        }

        AgentLog.logDebug("DRMAgentImpl", "Web initiator URL: " + initiatorURL);
        boolean success = false;
        HttpResponse response = null;
        try {
            HttpGet method = new HttpGet(initiatorURL);
            response = AgentLog.createHttpClient(true).execute(method);
            if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                AgentLog.logDebug("DRMAgentImpl", "Installing Web initiator...");
                // The entity stream goes straight to installEntitlement, which reads it into
                // memory before the finally block consumes whatever remains.
                InputStream initiatorData = response.getEntity().getContent();
                InstallEntitlementRequest installRequest = new InstallEntitlementRequest(InstallEntitlementRequest$InstallEntitlementRequestType.PR_INITIATOR,
                                initiatorData);
                this.installEntitlement(installRequest);
                AgentLog.logInfo("DRMAgentImpl", "Web initiator installed");
                success = true;
            } else {
                AgentLog.logError("DRMAgentImpl", "Failed to download initiator from " + initiatorURL + " (error " + response.getStatusLine().getStatusCode() + ").");
            }
        } catch (Exception e) {
            AgentLog.logError("DRMAgentImpl", e.getMessage());
        } finally {
            if (response != null) {
                try {
                    response.getEntity().consumeContent();
                } catch (Exception e) {
                    AgentLog.logError("DRMAgentImpl", e.getMessage());
                }
            }
        }
        return success;
    }

    /**
     * Buffers the stream, then asks the native bridge for a join-domain challenge using the
     * service ID and the configured friendly name. A null bridge result throws
     * ENTITLEMENT_PREPARATION_ERROR. Only the stream is null-checked here.
     */
    @Override
    public GenerateJoinDomainChallengeResponse retrieveJoinDomainChallenge(InputStream licenseRequestResponse,
                    String domainServiceId) {

        AgentLog.checkParameter("licenseRequestResponse", licenseRequestResponse);

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // read all data off the input stream
            StreamCopier.copy(licenseRequestResponse, baos, 0, 16192);

            byte[] data = baos.toByteArray();

            GenerateJoinDomainChallengeResponse response = DRMAgentNativeBridge.generateJoinDomainChallenge(new ByteArrayInputStream(data), data.length,
                            domainServiceId, this.configuration.getJoinDomainFriendlyName());

            if (response == null) {
                throw new DRMAgentException("Generating Domain challenge failed", DRMError.ENTITLEMENT_PREPARATION_ERROR);
            }

            return response;
        } catch (DRMAgentException e) {
            throw e;
        } catch (InterruptedException e) {
            throw new DRMAgentException("Interrupted while installing entitlement", DRMError.INVALID_STATE, e);
        } catch (IOException e) {
            AgentLog.logError("DRMAgentImpl", "Error while retrieving joinDomain challenge", e);
            throw new DRMAgentException("Error while retrieving joinDomain challenge: " + e.getMessage(), DRMError.IO_ERROR, e);
        }
    }

    /**
     * Bridge errors are logged and rewrapped with the call name added to the message.
     */
    @Override
    public RetrieveJoinedDomainsResponse[] retrieveJoinedDomains() {
        try {
            return DRMAgentNativeBridge.domainsGetInfo();
        } catch (DRMAgentException e) {
            AgentLog.logError("DRMAgentImpl", "Error while calling domainsGetInfo", e);
            throw new DRMAgentException("Error while calling domainsGetInfo: " + e.getMessage(), e);
        }
    }

    /**
     * A request without its own join-domain handler completes inline; one with a handler is
     * dispatched to a new thread.
     */
    @Override
    public boolean joinDomain(JoinDomainRequest acquireJoinDomain) {
        AgentLog.checkParameter("acquireJoinDomain", acquireJoinDomain);
        if (acquireJoinDomain.getDrmJoinDomainHandler() == null) {
            return this.joinDomainSilently(acquireJoinDomain);
        } else {
            return this.joinDomainAsync(acquireJoinDomain);
        }
    }

    /**
     * Generates the challenge from the stored license response, then posts it to the domain
     * controller URL the bridge returned, using a PlayReady join-domain handler. Returns false
     * only if the handler's error callback runs before joinDomain returns.
     */
    private boolean joinDomainSilently(JoinDomainRequest request) {
        try {
            if (request.getAcquireLicenseResponse() == null) {
                throw new DRMAgentException("License Request response can not be null", DRMError.INVALID_PARAMETER);
            }

            // Make a new stream of our License Acquisition response
            ByteArrayInputStream licenseRequestResponse = new ByteArrayInputStream(request.getAcquireLicenseResponse());

            // pull the data from the native bridge
            GenerateJoinDomainChallengeResponse response = this.retrieveJoinDomainChallenge(licenseRequestResponse, request.getCustomData());
            // The challenge bytes are decoded with the platform default charset.
            String challenge = new String(response.mChallenge);
            URL serverURL = new URL(response.mDomainControllerURL);

            // AtomicBoolean will monitor the result of the callback
            final AtomicBoolean innerSuccess = new AtomicBoolean(true);
            // PlayReady join domain handler
            PlayReadyDRMJoinDomainHandler drmHandler = new PlayReadyDRMJoinDomainHandler() {

                @Override
                protected void joinDomainInstalled() {
                    super.joinDomainInstalled();
                }

                @Override
                protected void error(String route, Exception e) {
                    innerSuccess.set(false);
                }
            };

            drmHandler.joinDomain(serverURL, challenge);
            return innerSuccess.get();
        } catch (DRMAgentException e) {
            throw e;
        } catch (Exception e) {
            throw new DRMAgentException(e.getMessage(), e);
        }
    }

    /**
     * Generates the challenge the same way as joinDomainSilently, but runs the request's own
     * handler on a new thread and returns at once, so later failures reach only that handler.
     */
    private boolean joinDomainAsync(final JoinDomainRequest acquireJoinDomain) {
        try {
            ByteArrayInputStream licenseRequestResponse = new ByteArrayInputStream(acquireJoinDomain.getAcquireLicenseResponse());

            // pull the data from the native bridge
            GenerateJoinDomainChallengeResponse response = this.retrieveJoinDomainChallenge(licenseRequestResponse, acquireJoinDomain.getCustomData());
            String challenge = new String(response.mChallenge);
            final URL serverURL = new URL(response.mDomainControllerURL);

            // Use a new thread
            new Thread() {
                @Override
                public void run() {
                    acquireJoinDomain.getDrmJoinDomainHandler().joinDomain(serverURL, challenge);
                }
            }.start();

            // True means only that the thread was started.
            return true;
        } catch (DRMAgentException e) {
            throw e;
        } catch (Exception e) {
            throw new DRMAgentException(e.getMessage(), e);
        }
    }

    /**
     * Only PLAYREADY content is restricted to PLAYREADY requests. WMDRM content may be requested
     * with either scheme, and the silent path then routes it to the matching handler.
     */
    private static void checkSchemeMatch(DRMScheme contentScheme, DRMScheme requestedScheme) {
        AgentLog.logInfo("DRMAgentImpl", "Content DRM Scheme: " + contentScheme);
        AgentLog.logInfo("DRMAgentImpl", "Requested DRM Scheme: " + requestedScheme);
        if (contentScheme == DRMScheme.PLAYREADY && requestedScheme != DRMScheme.PLAYREADY) {
            throw new DRMAgentException("Content protected with PlayReady can only be licensed using PlayReady", DRMError.INVALID_STATE);
        }
    }

    /**
     * Translates a native error code and URL into a DRMError and forwards it to the other onError.
     * A URL that is not a valid URI is logged and the error is dropped without notifying
     * listeners. A null URL gives a null URI.
     */
    @Override
    public void onError(int error, String url) {
        try {
            URI uri = url == null ? null : new URI(url);
            DRMError drmError;

            // map the native error code to a DRM error
            switch (error) {
            // untrusted time
            case -20:
                drmError = DRMError.UNTRUSTED_TIME;
                break;
            // we have no rights or not known
            case -14:
                drmError = DRMError.NO_RIGHTS;
                break;
            // policy check error
            case -22:
                drmError = DRMError.POLICY_CHECK_FAILURE;
                break;
            // Code -8 is split by transport: an HTTP URI gives IO_HTTP_ERROR, any other URI gives
            // IO_ERROR.
            case -8:
                if (AgentLog.isHttpUri(uri)) {
                    drmError = DRMError.IO_HTTP_ERROR;
                } else {
                    drmError = DRMError.IO_ERROR;
                }
                break;
            // Every code not listed becomes GENERAL_DRM_ERROR.
            default:
                drmError = DRMError.GENERAL_DRM_ERROR;
                break;
            }
            this.onError(drmError, uri);
        } catch (URISyntaxException e) {
            AgentLog.logError("DRMAgentImpl", "Bad url received from native land: " + url);
        }
    }

    /**
     * Suppresses repeats: the same DRMError arriving within the configured number of seconds of
     * the last one is dropped, and the window restarts from the drop. Example with 3 seconds:
     * errors at 0 ms, 2000 ms and 4000 ms deliver only the first, because each drop moves
     * lastErrorTime forward. A different error in between is delivered and resets the comparison.
     */
    @Override
    public void onError(DRMError drmError, URI uri) {

        // The lock makes the compare-and-update of lastError and lastErrorTime atomic across
        // native and Java callers.
        errorLock.lock();
        try {
            long curTime = System.currentTimeMillis();
            if (this.lastError != null && this.lastError == drmError) {
                AgentLog.logWarn("DRMAgentImpl", "The same error (%s) occurred before, examining last time", this.lastError.name());
                if (curTime - this.lastErrorTime < this.configuration.getNumSecondsToIgnoreSameError() * 1000) {
                    AgentLog.logInfo("DRMAgentImpl", "Same error occurred less than 3 second(s) ago, will drop");
                    this.lastErrorTime = curTime;
                    return;
                }
            }

            this.lastError = drmError;
            this.lastErrorTime = curTime;
        } finally {
            errorLock.unlock();
        }

        // Notify the listeners on a separate thread
        new Thread() {
            @Override
            public void run() {
                // Listeners run on a new thread per error, after the lock is released, so a slow
                // listener does not block the reporter. The URI may be null, and separate errors
                // have no ordering between their threads.
                for (DRMCallbackListener callback : callbackListeners) {
                    try {
                        callback.errorReceived(drmError, uri);
                    } catch (Exception e) {
                        AgentLog.logError("DRMAgentImpl", "Error while propagating error", e);
                    }
                }
            }
        }.start();
    }

    /**
     * Lets listeners rewrite a fetched media descriptor before it is used. Each listener receives
     * the previous listener's output, and a null return means no change. Listener exceptions are
     * logged and skipped. With no agent or no listeners the bytes are returned untouched, and a
     * failed URL-to-URI conversion only leaves the URI null.
     */
    public static byte[] filterMediaDescriptor(byte[] descriptor, URL requestUrl) {
        // Do we have callbacks from the DRM agent instance ?
        if (DRMAgent.DRMAgentFactory.isInitialized()) {
            DRMAgentImpl agent = (DRMAgentImpl) DRMAgent.DRMAgentFactory.getInstance();
            URI uri = null;
            try {
                uri = requestUrl.toURI();
            } catch (URISyntaxException e1) {
                AgentLog.logError("DRMAgentImpl", "Error while converting URL to URI for mediaDescriptionReceived", e1);
            }

            // Do we have listeners at all ?
            if (!agent.callbackListeners.isEmpty()) {
                // The bytes are decoded with the detected charset. A decoding failure throws
                // instead of returning the original bytes.
                String mediaDescriptorEncoding = AgentLog.detectCharset(descriptor);
                String mediaDescriptor;
                try {
                    mediaDescriptor = new String(descriptor, mediaDescriptorEncoding);
                } catch (Exception e) {
                    AgentLog.logError("DRMAgentImpl", "Error while making descriptor into string", e);
                    throw new DRMAgentException("Error while converting descriptor into string: " + e.getMessage(), e);
                }

                // Call them all note the changes..
                boolean changed = false;
                String copy = mediaDescriptor;
                for (DRMCallbackListener callback : agent.callbackListeners) {
                    try {
                        String modified = callback.mediaDescriptorReceived(copy, uri);
                        if (modified != null) {
                            changed = true;
                            copy = modified;
                        }
                    } catch (Exception e) {
                        AgentLog.logError("DRMAgentImpl", "Error while invoking mediaDescriptorReceived", e);
                    }
                }

                // Did we change the descriptor in any way ?
                if (changed) {
                    AgentLog.logInfo("DRMAgentImpl", "New descriptor received via callback, will use");
                    // Re-encoded with String.getBytes(), which uses the platform default charset.
                    descriptor = copy.getBytes();
                }
            }
        }
        return descriptor;
    }

    /**
     * Text variant of filterMediaDescriptor with the same chaining and null-means-unchanged rule,
     * and no charset handling.
     */
    public static String filterMediaDescriptorText(String mediaDescriptor, URL requestUrl) {
        // Do we have callbacks from the DRM agent instance ?
        if (DRMAgent.DRMAgentFactory.isInitialized()) {
            DRMAgentImpl agent = (DRMAgentImpl) DRMAgent.DRMAgentFactory.getInstance();
            URI uri = null;
            try {
                uri = requestUrl.toURI();
            } catch (URISyntaxException e1) {
                AgentLog.logError("DRMAgentImpl", "Error while converting URL to URI for mediaDescriptionReceived", e1);
            }

            // Call them all note the changes..
            String copy = mediaDescriptor;
            for (DRMCallbackListener callback : agent.callbackListeners) {
                try {
                    String modified = callback.mediaDescriptorReceived(copy, uri);
                    if (modified != null) {
                        copy = modified;
                    }
                } catch (Exception e) {
                    AgentLog.logError("DRMAgentImpl", "Error while invoking mediaDescriptorReceived", e);
                }
            }
            mediaDescriptor = copy;
        }
        return mediaDescriptor;
    }

    /**
     * Returns a native status code that getQOSManager maps through ErrorMapper.
     */
    private native int nativeVerifyQosApiSupportFeature();

    /**
     * Returns the live internal configuration, unlike getDRMAgentConfiguration. Changes made
     * through it skip the static updates that setDRMAgentConfiguration performs.
     */
    @Override
    public DRMAgentConfiguration getConfiguration() {
        return this.configuration;
    }

    /**
     * Tears down in order: AgentLog resources, pending downloads, the native bridge, then logging,
     * the URL mapper's session and the buffer pool. The initialized flag is cleared last.
     * Listeners, the HDMI receiver and the configuration are not touched.
     */
    public final void shutdown() {
        AgentLog.releaseResources();
        cancelAllPendingDownloads();
        DRMAgentNativeBridge.uninitialize();
        // The value returned by initializeLogging becomes the new log level.
        AgentLog.setLogLevel(AgentLog.initializeLogging());
        UrlMapper.setSessionId(null);
        BufferPool.clear();
        initialized = false;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }
}
