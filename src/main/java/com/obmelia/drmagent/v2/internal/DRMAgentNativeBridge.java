/*
 * Connects Java callers to the native DRM agent library and serves the native code's callbacks.
 * Public static methods load the library, forward work to private native methods and turn their
 * integer status codes into DRMAgentException. The native... callback methods do HTTP requests
 * through Apache HttpClient with optional per-thread caching, resolve key information, store and
 * retrieve cached chunks, and report errors and downloads. The library must be loaded before any
 * native call. Shared static state links the calls: the set of loaded libraries, the PKI flag that
 * installPKI sets and initialize passes on, the errorListener, and two ThreadLocal caching
 * switches.
 */
package com.obmelia.drmagent.v2.internal;

import android.content.Context;
import android.os.Build;

import com.obmelia.drmagent.v2.DRMAgent.DRMAgentFactory;
import com.obmelia.drmagent.v2.DRMAgentConfiguration;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMAgentVersionInfo;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.DRMLogLevel;
import com.obmelia.drmagent.v2.GenerateJoinDomainChallengeResponse;
import com.obmelia.drmagent.v2.HTTPConnectionHelper;
import com.obmelia.drmagent.v2.InstallEntitlementRequest$InstallEntitlementRequestType;
import com.obmelia.drmagent.v2.InstallEntitlementResponse;
import com.obmelia.drmagent.v2.InstallEntitlementResponse$InstallEntitlementResponseType;
import com.obmelia.drmagent.v2.PKIType;
import com.obmelia.drmagent.v2.RetrieveJoinedDomainsResponse;
import com.obmelia.drmagent.v2.internal.CacheHelper;
import com.obmelia.drmagent.v2.internal.CachedChunk;
import com.obmelia.drmagent.v2.internal.io.StreamCopier;
import com.obmelia.drmagent.v2.internal.ocsic.KeyExtensionManager;
import com.obmelia.drmagent.v2.internal.ocsic.KeyExtensionManager$KeyInformation;
import com.obmelia.drmagent.v2.internal.pool.BufferPool;
import com.obmelia.drmagent.v2.internal.qos.QosEvents.MediaFragmentEvent;
import com.obmelia.drmagent.v2.qos.QOSInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Exchanger;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;

/**
 * All members are static, so the library-load record, the PKI flag and the listener are shared by
 * every caller in the process.
 */
public class DRMAgentNativeBridge {

    private static final String TAG = "DRMAgentNativeBridge";

    /**
     * Default library name, used alone below API 16 and as the fallback when the variant cannot be
     * loaded.
     */
    private static final String LIB_NAME_DEFAULT = "libdrmagent_downloadable_jni.so";

    /**
     * Variant library name, tried first from API 16 on.
     */
    private static final String LIB_NAME_EXOPLAYER = "libdrmagent_downloadable_exoplayer_jni.so";

    /**
     * Fallback directory; the file name is appended directly to this string, so it must keep its
     * trailing slash.
     */
    private static final String SYSTEM_NATIVE_LIBRARIES = "/system/lib/";

    /**
     * Package-visible and possibly null; every reader null-checks it. It supplies the
     * configuration that gates the playlist and key callbacks, and it receives the errors sent to
     * both nativeErrorCallback overloads.
     */
    static DRMAgentNativeCallback errorListener;

    private static boolean fallbackAllowed = false;

    /**
     * Set to true only after installPKI finishes without an exception, passed to
     * nativeInitializeAgent, and reset to false by uninitialize.
     */
    private static boolean pkiInstalled = false;

    /**
     * Keyed by library file name and holding only successful loads, so a name that failed is tried
     * again on the next call. Only the synchronized static loadAgentLibrary reads or writes it, so
     * access is serialized on the class lock.
     */
    private static Map<String, Boolean> loadedLibraries = new HashMap<String, Boolean>();

    /**
     * Starts as false on every thread. A value set on one thread has no effect on HTTP callbacks
     * that run on another thread.
     */
    static ThreadLocal<Boolean> httpCachingEnabled = new ThreadLocal<Boolean>() {
        @Override
        protected final Boolean initialValue() {
            return Boolean.FALSE;
        }
    };

    /**
     * In the shown code this flag acts exactly like httpCachingEnabled: either flag being true
     * turns on both cache lookup and cache storage in nativeMakeHttpRequestCallback.
     */
    static ThreadLocal<Boolean> inMemoryCachingEnabled = new ThreadLocal<Boolean>() {
        @Override
        protected final Boolean initialValue() {
            return Boolean.FALSE;
        }
    };

    public static RetrieveJoinedDomainsResponse[] domainsGetInfo() {
        // This catch also wraps a DRMAgentException raised inside, so callers always get a new
        // exception whose message and cause keep the original one.
        try {
            return nativeDomainsGetInfo();
        } catch (Exception e) {
            AgentLog.error(TAG, "Error while retrieving domains info", e);

            throw new DRMAgentException("Error while retrieving domains info: " + e.getMessage(), e);
        }
    }

    public static GenerateJoinDomainChallengeResponse generateJoinDomainChallenge(InputStream joinChallengeInputStream, int joinChallengeInputStreamRemainingSize, String serviceID, String accountID) {
        try {
            // The native side reads the join challenge from the stream and is told how many bytes
            // remain in it; failures are wrapped in the same way as in domainsGetInfo.
            return nativeGenerateJoinDomainChallenge(joinChallengeInputStream, joinChallengeInputStreamRemainingSize, serviceID, accountID);
        } catch (Exception e) {
            AgentLog.error(TAG, "Error while retrieving joinDomain challenge", e);

            throw new DRMAgentException("Error while retrieving joinDomain challenge: " + e.getMessage(), e);
        }
    }

    public static UUID getPlayReadyDeviceID() {
        // nameUUIDFromBytes hashes the native ID bytes into a name-based (type 3) UUID, so the
        // same device bytes always give the same UUID, but the raw ID cannot be read back from it.
        return UUID.nameUUIDFromBytes(nativeGetPlayReadyDeviceID());
    }

    public static void databaseStoreReset(Context context) {
        AgentLog.debug(TAG, "Performing database store reset");

        // With a null context nothing is loaded, so the reset depends on an earlier load; if no
        // library is loaded yet, the native call fails with UnsatisfiedLinkError.
        if (context != null) {
            loadAgentLibrary(context);
        }

        // Only -1 counts as failure; every other return value is treated as success. The same rule
        // applies to the HDMI, HDCP, Miracast and cleanup setters below.
        if (nativeDatabaseStoreReset() == -1) {
            throw new DRMAgentException("nativeDatabaseStoreReset() failed");
        }
    }

    public static boolean isSecureDevice(Context context) {
        // Load the native library
        loadAgentLibrary(context);

        // Fail if root detection is not supported or its configuration can not be parsed
        DRMError supportError = ErrorMapper.toDrmError(nativeVerifyRootDetectionSupportFeature());

        // The support check runs before any security check, so an unsupported feature or an
        // unparsable configuration raises an exception instead of returning false.
        if (supportError != DRMError.SUCCESS) {
            switch (supportError) {

                case NOT_SUPPORTED:
                    throw new DRMAgentException("Root-check not supported", supportError);

                case RAD_PARSE_ERROR:
                    throw new DRMAgentException("Error parsing RAD", supportError);

                default:
                    throw new DRMAgentException("Unexpected error", supportError);
            }
        }

        // The && operators short-circuit: the native check runs only if the boot state is verified
        // and the system is intact, and any nonzero native result counts as secure.
        return DeviceSecurityChecker.isBootVerified(context) && DeviceSecurityChecker.isSystemIntact(context) && nativeIsSecureDevice() != 0;
    }

    public static boolean isTimeTrusted(Context context) {
        // Load the native library
        loadAgentLibrary(context);

        // Any nonzero native result means trusted; zero means not trusted.
        return nativeIsTimeTrusted() != 0;
    }

    public static void setHDMIState(boolean hdmiConnected) {
        // The library is not loaded here, so initialize or another loading method must have run
        // first.
        if (nativeSetHdmiFromBroadcast(hdmiConnected) == -1) {
            throw new DRMAgentException("nativeSetHdmiFromBroadcast() failed");
        }
    }

    public static void setHDCPState(boolean hdcpEnabled) {
        if (nativeSetHdcpFromBroadcast(hdcpEnabled) == -1) {
            throw new DRMAgentException("nativeSetHdcpFromBroadcast() failed");
        }
    }

    public static void setMiracastState(boolean miracastConnected) {
        if (nativeSetMiracastFromBroadcast(miracastConnected) == -1) {
            throw new DRMAgentException("nativeSetMiracastFromBroadcast() failed");
        }
    }

    public static void databaseStoreCleanup() {
        if (nativeDatabaseStoreCleanup() == -1) {
            throw new DRMAgentException("nativeDatabaseStoreCleanup() failed");
        }
    }

    /**
     * The log level is set first so that messages from library loading already use the requested
     * level.
     */
    public static void initialize(Context context, byte[] applicationCertificate, DRMLogLevel logLevel) {
        // Ensure we setup the log level
        AgentLog.setLevel(logLevel);

        // Ensure we always load the library first, otherwise native calls fail with UnsatisfiedLinkError
        loadAgentLibrary(context);

        // The level is passed by ordinal, so reordering DRMLogLevel changes the value the native
        // side receives. The application certificate is passed as the native rad argument, and
        // pkiInstalled reports whether installPKI succeeded since the last uninitialize.
        int returnValue = nativeInitializeAgent(AgentLog.getStoragePath(context), AgentLog.getLibraryDirectory(context), AgentLog.getTempDirectory(context), logLevel.ordinal(), applicationCertificate, pkiInstalled);

        // Only 0 is success; the four listed codes map to specific DRMError values, and any other
        // code gives a generic failure that shows the code in its message.
        switch (returnValue) {
            case 0:
                // Nothing needs to be done
                break;

            case -54:
                throw new DRMAgentException("Device not tied", DRMError.DEVICE_NOT_TIED);

            case -53:
                throw new DRMAgentException("API usage expired", DRMError.API_USAGE_EXPIRED);

            case -16:
                throw new DRMAgentException("Could not unlock DRM store", DRMError.DRM_DATABASE_KEY_MISMATCH);

            case -55:
                throw new DRMAgentException("Error parsing RAD", DRMError.RAD_PARSE_ERROR);

            default:
                throw new DRMAgentException("Failed to initialize the DRM Agent: " + returnValue);
        }
    }

    /**
     * Loads the native agent library; from API level 16 on, the ExoPlayer variant is tried first.
     *
     * @param context Application context.
     */
    private synchronized static void loadAgentLibrary(Context context) {
        // Below API 16 only the default library is tried. From API 16 on, any Exception from the
        // variant load leads to a second attempt with the default library, and an exception from
        // that attempt reaches the caller.
        if (Build.VERSION.SDK_INT < 16) {
            loadAgentLibrary(context, LIB_NAME_DEFAULT, false);
        } else {
            try {
                // allowFallback is true here so that an expected failure of the variant is not
                // logged as an error before the fallback runs.
                loadAgentLibrary(context, LIB_NAME_EXOPLAYER, true);
            } catch (Exception e) {
                loadAgentLibrary(context, LIB_NAME_DEFAULT, false);
            }
        }
    }

    /**
     * Loads a native agent library, first from the application's native library directory, then from the system
     * library directory and finally by its plain name.
     *
     * @param context Application context.
     * @param fileName File name of the library to load.
     * @param allowFallback If set, load failures are not logged as errors since the caller falls back to another library.
     *
     * @throws com.obmelia.drmagent.v2.DRMAgentException if an error occurs while loading the library.
     */
    public synchronized static void loadAgentLibrary(Context context, String fileName, boolean allowFallback) {

        // Avoid loading the native library several times.
        Boolean loaded = loadedLibraries.get(fileName);

        // Null is checked before unboxing because names never loaded have no entry; a name is
        // skipped only once it has been recorded as loaded.
        if (loaded != null && loaded) {
            AgentLog.debug(TAG, "Library %s already loaded, will skip this time", fileName);
            return;
        }

        AgentLog.debug(TAG, "Request to load agent library");

        String libDir = null;

        // If the application library directory cannot be determined, the system directory is used
        // in its place.
        try {

            // Retrieve native library directory
            libDir = AgentLog.getLibraryDirectory(context);

        } catch (Exception e) {
            libDir = SYSTEM_NATIVE_LIBRARIES;

            if (!allowFallback) {
                AgentLog.error(TAG, "Error loading native library directory: + " + e.getMessage());
                AgentLog.error(TAG, "Will fall back to system loading using: " + libDir);
            }
        }

        try {

            // Loading agent
            File nativeLib = new File(libDir, fileName);

            // Three attempts follow in order: the chosen directory, the system directory, and then
            // a load by plain name. If libDir is already the system directory, the first two
            // attempts use the same path.
            AgentLog.debug(TAG, "Attempting to load DRM agent native library from: " + nativeLib.getAbsolutePath());

            try {
                // Any Throwable is caught here, including the DRMAgentException that
                // loadLibraryAtPath throws for a missing or unreadable file, so each failure moves
                // on to the next attempt.
                loadLibraryAtPath(nativeLib);

            } catch (Throwable e) {
                if (!allowFallback) {
                    AgentLog.error(TAG, "Could not load from provided native library directory, will try system");
                }

                // Fall back to the system library directory
                File sysNativeLib = new File(SYSTEM_NATIVE_LIBRARIES + fileName);

                try {
                    loadLibraryAtPath(sysNativeLib);

                } catch (Throwable e2) {
                    if (!allowFallback) {
                        // substring(3, length - 3) removes a three-character prefix and suffix,
                        // for example "libdrmagent_downloadable_jni.so" becomes
                        // "drmagent_downloadable_jni".
                        AgentLog.error(TAG, "Could not load from provided native library directory, will plain load - this is not ideal - will attempt to load %s", fileName.substring(3, fileName.length() - 3));
                    }

                    // Try doing a plain load of the library by name, without the "lib" prefix and ".so" suffix
                    System.loadLibrary(fileName.substring(3, fileName.length() - 3));

                    // Logged at error level even though the load succeeded, so this path stands
                    // out in the logs.
                    AgentLog.error(TAG, "Native library loaded via plain load, not ideal but works for now");
                }
            }

        } catch (Throwable e) {
            // Reached only when the plain load also fails, or when the substring call fails for a
            // name shorter than six characters; every such failure becomes
            // NATIVE_LIBRARY_LOAD_ERROR with the original cause.
            String message = "Could not load native library: " + e.getMessage();

            // Callers allowing fallback handle the failure by loading another library, so don't log it here
            if (!allowFallback) {
                AgentLog.error(TAG, message, e);
            }

            throw new DRMAgentException(message, DRMError.NATIVE_LIBRARY_LOAD_ERROR, e);
        }

        // The name is recorded only after one of the three attempts succeeds.
        loadedLibraries.put(fileName, true);

        AgentLog.debug(TAG, "Library %s loaded successfully", fileName);
    }

    /**
     * @param libraryFile library file to load
     */
    private static void loadLibraryAtPath(File libraryFile) {
        // Checking existence and readability before System.load gives the specific
        // IO_FILE_NOT_FOUND or IO_FILE_ACCESS_DENIED errors instead of a generic link error.
        if (!libraryFile.exists()) {
            throw new DRMAgentException("Native library not found: " + libraryFile, DRMError.IO_FILE_NOT_FOUND);
        }

        if (!libraryFile.canRead()) {
            throw new DRMAgentException("Native library can not be read: " + libraryFile, DRMError.IO_FILE_ACCESS_DENIED);
        }

        try {
            AgentLog.debug(TAG, "Loading DRM agent native library from: " + libraryFile.getAbsolutePath());

            // System.load needs an absolute path, which is why getAbsolutePath is passed rather
            // than the File's own path.
            System.load(libraryFile.getAbsolutePath());

            AgentLog.debug(TAG, "DRM agent native library successfully loaded from: " + libraryFile.getAbsolutePath());

        } catch (Error err) {
            AgentLog.error(TAG, "Error occurred while loading native library: " + err.getMessage(), err);

            throw new DRMAgentException("Error occurred while loading native library: " + err.getMessage(), DRMError.NATIVE_LIBRARY_LOAD_ERROR, err);
        }
    }

    public static void uninitialize() {
        // The native return value is ignored, and the PKI flag is cleared in every case, so the
        // next initialize reports no PKI until installPKI succeeds again.
        nativeUninitializeAgent();
        pkiInstalled = false;
    }

    public static InstallEntitlementResponse installLicense(InputStream entitlementInputStream, int entitlementInputStreamLength, InstallEntitlementRequest$InstallEntitlementRequestType requestType, String joinDomainFriendlyName, String customData) {
        // The native call fills this holder with the response buffer and type, which are read only
        // on success.
        final NativeInstallLicenseResponseHolder nativeResponse = new NativeInstallLicenseResponseHolder();

        AgentLog.debug(TAG, "Calling nativeInstallDrmData() with EntitlementRequestType: " + requestType.name() + " (ordinal: " + requestType.ordinal() + "), joinDomainFriendlyName: " + joinDomainFriendlyName + ", custom data: " + customData);

        // The request type is passed by ordinal, so the enum order must match the values the
        // native side expects.
        int status = nativeInstallDrmData(entitlementInputStream, entitlementInputStreamLength, requestType.ordinal(), joinDomainFriendlyName, customData, nativeResponse);

        // Besides 0, the status codes -11 and -12 are treated as success as well
        if (status != 0 && status != -11 && status != -12) {
            // Status codes not listed in the switch keep this generic error.
            DRMError error = DRMError.GENERAL_DRM_ERROR;

            switch (status) {
                case -50:
                    error = DRMError.ENTITLEMENT_PROCESSING_ERROR;
                    break;

                case -44:
                    error = DRMError.IO_NETWORK_ERROR;
                    break;

                case -49:
                    error = DRMError.IO_HTTP_ERROR;
                    break;
            }

            throw new DRMAgentException("Error installing entitlement: " + status, error);
        }

        InstallEntitlementResponse response = new InstallEntitlementResponse();
        response.setInstallEntitlementResponseBuffer(nativeResponse.responseData);
        // The type the native code reports is converted to the response enum.
        response.setInstallEntitlementResponseType(InstallEntitlementResponse$InstallEntitlementResponseType.valueOf(nativeResponse.responseType));

        return response;
    }

    public static void installPKI(Context context, PKIType type, InputStream inputStream) {
        AgentLog.debug(TAG, "Importing PKI");

        // The storage path is resolved before the library is loaded and is passed to the native
        // call.
        String storePath = AgentLog.getStoragePath(context);

        loadAgentLibrary(context);

        try {
            // The whole PKI stream is read into memory and closed before the native call.
            byte[] pkiCredentials = readBytes(inputStream);
            inputStream.close();

            final int returnCode = nativeLoadPkiCredentials(pkiCredentials, pkiCredentials.length, type.ordinal(), storePath);

            // Only -1 is treated as failure; any other return code is accepted.
            if (returnCode == -1) {
                throw new DRMAgentException("Error installing PKI: " + returnCode, DRMError.PKI_INSTALLATION_INVALID_DATA);
            }

        } catch (DRMAgentException e) {
            throw e;

        } catch (Exception e) {
            throw new DRMAgentException("Error installing PKI: " + e.getMessage(), DRMError.PKI_INSTALLATION_INVALID_DATA);

        }

        // Reached only when no exception was thrown; initialize passes this flag to the native
        // side.
        pkiInstalled = true;
    }


    public static boolean systemShakedown() {
        AgentLog.debug(TAG, "Initiating system shakedown");

        boolean result = false;

        // Only 0 counts as success; any other native result gives false.
        if (nativeShakedown() == 0) {
            result = true;
        }

        AgentLog.debug(TAG, "System shakedown completed: %s", result ? "ok" : "failed");

        return result;
    }

    /**
     * Reads the stream to its end into a byte array and leaves the stream open. An IOException
     * becomes IO_ERROR and an interruption becomes INVALID_STATE.
     */
    public static byte[] readBytes(InputStream inputSteam) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            // 64 * 253 is passed to StreamCopier.copy along with 0.
            StreamCopier.copy(inputSteam, out, 0, (64 * 253));

            return out.toByteArray();

        } catch (IOException e) {
            throw new DRMAgentException(e.getMessage(), DRMError.IO_ERROR, e);
        } catch (InterruptedException e) {
            throw new DRMAgentException("Interrupted while reading bytes", DRMError.INVALID_STATE, e);
        }
    }


    public native static ByteBuffer createByteBuffer(int capacity);

    public native static void releaseByteBuffer(ByteBuffer byteBuffer);

    /**
     * Retrieves the last error from the native agent.
     */
    public static int getLastError() {
        // Delegates to the native method.
        return nativeGetLastError();
    }

    /**
     * Any Throwable from logging or from the listener is caught and logged, so nothing thrown here
     * propagates back to the caller.
     */
    public static void nativeErrorCallback(int error, String url) {
        try {
            AgentLog.error(TAG, "Error callback invoked: error=" + error + " url=" + url);

            if (errorListener != null) {
                errorListener.onError(error, url);
            } else {
                AgentLog.error(TAG, "No error callback listener available to handle error!");
            }

        } catch (Throwable e) {
            AgentLog.error(TAG, "Error while propagating error callback: " + e.getMessage(), e);
        }
    }

    /**
     * Same as the int overload, but the DRMError is passed through and the URL is converted to a
     * URI first.
     */
    public static void nativeErrorCallback(DRMError error, URL url) {
        try {
            AgentLog.error(TAG, "Error callback invoked: error=" + error + " url=" + url);

            URI uri = null;

            if (url != null) {
                try {
                    // If conversion fails, the error is logged and the listener still gets called
                    // with a null URI.
                    uri = url.toURI();
                } catch (URISyntaxException e) {
                    AgentLog.error(TAG, "Error while converting url: " + e.getMessage(), e);
                }
            }

            if (errorListener != null) {
                errorListener.onError(error, uri);
            } else {
                AgentLog.error(TAG, "No error callback listener available to handle error!");
            }

        } catch (Throwable e) {
            AgentLog.error(TAG, "Error while propagating error callback: " + e.getMessage(), e);
        }
    }

    /**
     * Runs an HTTP request for the native side and always reports the outcome in the returned
     * object instead of throwing. A per-thread cache is checked first. On a cache miss the request
     * is built, passed through the optional interceptor, executed, and on 200 or 206 its headers
     * and body are read and cached. Failures clear the body and set mJNIError: -49 for HTTP
     * errors, -52 for offline mode, and -44 for anything else.
     */
    public static Object nativeMakeHttpRequestCallback(String url, String httpRequestPostDataType, String optionalHeaders, byte[] postData) {
        HttpRequestCallbackResponse httpRequestCallbackResponse = new HttpRequestCallbackResponse();

        // valueOf sits outside the try, so a method name that matches no constant throws
        // IllegalArgumentException to the caller. DELETE does parse, but the request switch has no
        // case for it, so it ends as -44.
        HttpRequestMethod requestType = HttpRequestMethod.valueOf(httpRequestPostDataType);

        try {
            boolean cachedDataFound = false;

            // The key covers the URL, method and headers, plus a digest of postData when there is
            // one, so two POSTs that differ only in body use separate cache entries.
            String cacheKey = CacheHelper.buildKey(url, httpRequestPostDataType, postData == null ? optionalHeaders : optionalHeaders + "\n" + digestPostData(postData));

            // Use cache if enabled
            if ((httpCachingEnabled.get() || inMemoryCachingEnabled.get()) && CacheHelper.hasEntry(cacheKey)) {
                // hasEntry and getEntry are separate calls; if getEntry still returns null, the
                // code falls through to the network path.
                CachedChunk cachedChunk = CacheHelper.getEntry(cacheKey);

                if (cachedChunk != null) {
                    int dataLength = cachedChunk.getLength();

                    // A cached entry with zero length leaves the buffer null and the length 0, but
                    // its headers and status code are still returned.
                    if (dataLength > 0) {
                        // clear() resets position and limit before the copy, and flip() afterwards
                        // sets the limit to the bytes written with position 0, so the consumer
                        // reads exactly the cached body from the start.
                        httpRequestCallbackResponse.mResponseBodyByteBuffer = acquireByteBufferFromPool(dataLength);
                        httpRequestCallbackResponse.mResponseBodyByteBuffer.clear();

                        StreamCopier.copy(cachedChunk.openStream(), dataLength, httpRequestCallbackResponse.mResponseBodyByteBuffer);

                        httpRequestCallbackResponse.mResponseBodyByteBuffer.flip();

                        httpRequestCallbackResponse.mResponseBodyLength = dataLength;
                    }

                    httpRequestCallbackResponse.mResponseHeaders = cachedChunk.headers;
                    httpRequestCallbackResponse.mResponseCode = cachedChunk.code;

                    cachedDataFound = true;
                }
            }

            if (!cachedDataFound) {

                // Offline mode is checked only after a cache miss, so data that is already cached
                // is still served offline.
                if (AgentLog.offlineMode) {
                    AgentLog.error(TAG, "In offline mode, will not download required data");
                    throw new DRMAgentException("In offline mode, can not download data", DRMError.IO_HTTP_OFFLINE_MODE_ERROR);
                }

                // The request type is derived only to be passed to the interceptor's URL rewrite.
                HTTPConnectionHelper.RequestType callbackRequestType = resolveRequestType(optionalHeaders);

                URL callbackUrl = new URL(url);

                if (AgentLog.httpInterceptor != null) {
                    // The URL is rewritten before the request object is built, so the request and
                    // the interceptor setup below both use the rewritten URL.
                    callbackUrl = AgentLog.httpInterceptor.rewriteURL(callbackRequestType, callbackUrl);
                }

                HttpClient httpClient = AgentLog.createHttpClient();

                HttpRequestBase httpRequest = null;
                HttpResponse response = null;

                try {
                    switch (requestType) {

                        case POST:
                            final HttpPost post = new HttpPost(callbackUrl.toString());

                            // A POST with null postData is sent with no entity.
                            if (postData != null) {
                                post.setEntity(new ByteArrayEntity(postData));
                            }

                            httpRequest = post;
                            break;

                        case GET:
                            httpRequest = new HttpGet(callbackUrl.toString());
                            break;

                        case HEAD:
                            httpRequest = new HttpHead(callbackUrl.toString());
                            break;

                        default:
                            throw new IllegalStateException("Unhandled HTTP request type: " + httpRequestPostDataType);

                    }

                    // Headers from the native side are applied before the interceptor runs, so the
                    // interceptor's request setup can add to or change them.
                    List<String[]> headers = AgentLog.parseHeaders(optionalHeaders);

                    addHeaders(httpRequest, headers);

                    if (AgentLog.httpInterceptor != null) {
                        AgentLog.httpInterceptor.setupClient(httpClient, callbackUrl);
                        AgentLog.httpInterceptor.setupRequest(httpRequest, callbackUrl);
                    }

                    // Check whether thread was interrupted before making request
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException("Thread interrupted before http request");
                    }

                    long start = System.currentTimeMillis();
                    // The time taken covers only execute and body reading, measured from here.
                    response = httpClient.execute(httpRequest);

                    // Check whether thread was interrupted during request
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException("Thread interrupted during http request");
                    }

                    if (AgentLog.httpInterceptor != null) {
                        AgentLog.httpInterceptor.processResponse(response, callbackUrl);
                    }

                    switch (response.getStatusLine().getStatusCode()) {
                        case HttpStatus.SC_OK: // 200
                        case HttpStatus.SC_PARTIAL_CONTENT: // 206
                            // 200 and 206 are handled alike; a partial body is stored and cached
                            // as received.
                            httpRequestCallbackResponse.mResponseCode = response.getStatusLine().getStatusCode();
                            httpRequestCallbackResponse.mResponseHeaders = readHeaders(response);

                            switch (requestType) {

                                // HEAD responses have no body, so the buffer stays null and the
                                // length stays 0 while headers and status are still returned.
                                case HEAD:
                                    break;

                                case POST:
                                case GET:
                                    readResponse(httpRequest, httpRequestCallbackResponse, response);
                                    break;

                                default:
                                    throw new IllegalStateException("Unhandled HTTP request type: " + httpRequestPostDataType);

                            }

                            Object[] values = {httpRequestCallbackResponse.mResponseBodyLength, (System.currentTimeMillis() - start)};

                            // Stored under the key used for lookup, so a later request on a
                            // caching-enabled thread with the same URL, method, headers and body
                            // digest is answered from the cache.
                            if (httpCachingEnabled.get() || inMemoryCachingEnabled.get()) {
                                CacheHelper.store(CacheHelper.createEntry(cacheKey, httpRequestPostDataType, httpRequestCallbackResponse.mResponseCode, httpRequestCallbackResponse.mResponseHeaders, httpRequestCallbackResponse.mResponseBodyLength, httpRequestCallbackResponse.mResponseBodyByteBuffer));
                            }
                            break;

                        case HttpStatus.SC_MOVED_PERMANENTLY:
                        case HttpStatus.SC_MOVED_TEMPORARILY:
                        case HttpStatus.SC_SEE_OTHER:
                        case HttpStatus.SC_TEMPORARY_REDIRECT:
                            AgentLog.debug(TAG, "Received redirect from server, following it");
                            return nativeMakeHttpRequestCallback(new URL(new URL(url), response.getLastHeader("Location").getValue()).toString(), httpRequestPostDataType, optionalHeaders, postData);

                        case HttpStatus.SC_UNAUTHORIZED: // 401
                        case HttpStatus.SC_NOT_FOUND: // 404
                        case HttpStatus.SC_INTERNAL_SERVER_ERROR: // 500
                            // 401, 404 and 500 differ from other codes only in being logged here;
                            // all of them become IO_HTTP_ERROR, which maps to -49.
                            AgentLog.error(TAG, "Error occurred while executing HTTP callback: " + response.getStatusLine().getStatusCode());

                            throw new DRMAgentException("Error occurred while executing HTTP callback: " + response.getStatusLine().getStatusCode(), DRMError.IO_HTTP_ERROR);

                        default:
                            throw new DRMAgentException("Unhandled response code: " + response.getStatusLine().getStatusCode(), DRMError.IO_HTTP_ERROR);

                    }

                } finally {
                    // Runs on every path, including exceptions and the redirect return, so the
                    // request and response are released.
                    AgentLog.releaseHttpResources(httpRequest, response, null);
                }

            }

        } catch (DRMAgentException e) {
            AgentLog.error(TAG, "Error while performing outbound HTTP request: " + e.getMessage(), e);

            // Fields are cleared so the native side gets no partial data, and a pooled buffer is
            // returned to the pool before its reference is dropped.
            httpRequestCallbackResponse.mResponseHeaders = null;
            httpRequestCallbackResponse.mResponseBodyLength = 0;
            if (httpRequestCallbackResponse.mResponseBodyByteBuffer != null) {
                returnByteBufferToPool(httpRequestCallbackResponse.mResponseBodyByteBuffer);
            }
            httpRequestCallbackResponse.mResponseBodyByteBuffer = null;

            // Only these two DRMError values get dedicated codes; any other DRMError is reported
            // as -44.
            switch (e.getDRMError()) {
                case IO_HTTP_ERROR:
                    httpRequestCallbackResponse.mJNIError = -49;
                    break;

                case IO_HTTP_OFFLINE_MODE_ERROR:
                    httpRequestCallbackResponse.mJNIError = -52;
                    break;

                default:
                    httpRequestCallbackResponse.mJNIError = -44;
                    break;
            }

        } catch (Exception e) {
            // Catches everything else, such as a malformed URL, I/O failures from execute,
            // interruptions, unparsable headers and a missing digest algorithm; all are reported
            // as -44.
            AgentLog.error(TAG, "Error while performing outbound HTTP request: " + e.getMessage(), e);

            httpRequestCallbackResponse.mResponseHeaders = null;

            if (httpRequestCallbackResponse.mResponseBodyByteBuffer != null) {
                returnByteBufferToPool(httpRequestCallbackResponse.mResponseBodyByteBuffer);
            }

            httpRequestCallbackResponse.mResponseBodyByteBuffer = null;
            httpRequestCallbackResponse.mResponseBodyLength = 0;
            httpRequestCallbackResponse.mJNIError = -44;
        }

        return httpRequestCallbackResponse;
    }

    /**
     * Returns the SHA-256 digest of the post data as lowercase hex.
     */
    private static String digestPostData(byte[] postData) throws NoSuchAlgorithmException {
        // SHA-256 produces 32 bytes, giving a 64-character key part. With %02x a byte of 10
        // becomes "0a" and a byte of -1 becomes "ff", since the Formatter prints a Byte using its
        // own 8-bit width.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(postData);
        StringBuilder builder = new StringBuilder();
        for (byte b : digest) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    /**
     * Determines the kind of PlayReady request from the SOAP action found in the request headers.
     */
    private static HTTPConnectionHelper.RequestType resolveRequestType(String optionalHeaders) {
        // The checks run in order and the first match wins, so a header string that contains
        // several action URIs resolves to the earliest one checked. A null header string throws,
        // and the caller reports that as -44.
        if (optionalHeaders.contains("http://schemas.microsoft.com/DRM/2007/03/protocols/JoinDomain")) {
            return HTTPConnectionHelper.RequestType.PLAYREADY_JOIN_DOMAIN;
        } else if (optionalHeaders.contains("http://schemas.microsoft.com/DRM/2007/03/protocols/AcknowledgeLicense")) {
            return HTTPConnectionHelper.RequestType.PLAYREADY_LICENSE_ACKNOWLEDGEMENT;
        } else if (optionalHeaders.contains("http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense")) {
            return HTTPConnectionHelper.RequestType.PLAYREADY_JOIN_DOMAIN;
        } else if (optionalHeaders.contains("http://schemas.microsoft.com/DRM/2007/03/protocols/LeaveDomain")) {
            return HTTPConnectionHelper.RequestType.PLAYREADY_LEAVE_DOMAIN;
        } else if (optionalHeaders.contains("http://go.microsoft.com/fwlink/?LinkId=110086")) {
            return HTTPConnectionHelper.RequestType.PLAYREADY_REVOCATION_LIST_RETRIEVAL;
        } else {
            return HTTPConnectionHelper.RequestType.UNKNOWN;
        }
    }

    private static void addHeaders(HttpRequestBase httpRequest, List<String[]> headers) {
        for (String[] entryArray : headers) {
            // Any header whose name starts with "Host" is skipped, case-sensitively, so HttpClient
            // sets Host from the request URL, which may have been rewritten. Each entry must hold
            // at least a name and a value.
            if (!(entryArray[0].startsWith("Host"))) {
                httpRequest.addHeader(entryArray[0], entryArray[1]);
            }
        }
    }

    /**
     * Joins every header as "Name: value\r\n", so a response with Content-Type text/xml and
     * Content-Length 5 gives "Content-Type: text/xml\r\nContent-Length: 5\r\n". A response with no
     * headers gives an empty string.
     */
    private static String readHeaders(HttpResponse response) {
        Header[] responseHeaders = response.getAllHeaders();

        StringBuilder builder = new StringBuilder();

        for (Header hdr : responseHeaders) {
            builder.append(hdr.getName());
            builder.append(": ");
            builder.append(hdr.getValue());
            builder.append("\r\n");
        }

        return builder.toString();
    }

    private static void readResponse(HttpRequestBase httpRequest, HttpRequestCallbackResponse httpRequestCallbackResponse, HttpResponse response) throws InterruptedException {
        final HttpEntity responseEntity = response.getEntity();
        // getContentLength returns -1 when the length is unknown, for example with chunked
        // encoding. The check below then reads no body, leaving a null buffer and length 0.
        int dataLength = (int) responseEntity.getContentLength();

        httpRequestCallbackResponse.mResponseBodyByteBuffer = null;
        httpRequestCallbackResponse.mResponseBodyLength = 0;

        try {
            if (dataLength > 0) {
                InputStream responseInputStream = responseEntity.getContent();
                try {
                    httpRequestCallbackResponse.mResponseBodyByteBuffer = acquireByteBufferFromPool(dataLength);
                    httpRequestCallbackResponse.mResponseBodyByteBuffer.clear();

                    // At most dataLength bytes are copied into a pooled buffer sized to that
                    // length, and the recorded length is the number actually copied, which can be
                    // less if the stream ends early.
                    long streamCopied = StreamCopier.copy(new BufferedInputStream(responseInputStream), dataLength, httpRequestCallbackResponse.mResponseBodyByteBuffer);

                    httpRequestCallbackResponse.mResponseBodyByteBuffer.flip();

                    httpRequestCallbackResponse.mResponseBodyLength = (int) streamCopied;
                } finally {
                    // Resources are released as soon as the body is read, even if the copy fails.
                    AgentLog.releaseHttpResources(httpRequest, response, responseInputStream);
                }
            }

        } catch (InterruptedException e) {
            // Bubble up
            throw e;
        } catch (IOException e) {
            AgentLog.error(TAG, "Error while reading data: " + e.getMessage(), e);

            // I/O failures become IO_HTTP_ERROR (reported as -49) and keep their cause; other
            // exceptions below become IO_ERROR (reported as -44) without one.
            throw new DRMAgentException("Error while reading data", DRMError.IO_HTTP_ERROR, e);
        } catch (Exception e) {
            AgentLog.error(TAG, "Error while reading data: " + e.getMessage(), e);

            throw new DRMAgentException("Error while reading data", DRMError.IO_ERROR);
        }
    }

    /**
     * Called when a playlist has been downloaded; only handled when headless HLS is configured.
     *
     * @param uuid    session UUID.
     * @param baseUrl base URL of the playlist.
     * @param url     URL of the playlist.
     * @param content playlist content.
     */
    public static void nativePlaylistDownloadedCallback(String uuid, String baseUrl, String url, String content) {
        // Does nothing when there is no listener, no configuration or headless HLS is off. Loading
        // errors are logged and never passed to the caller.
        DRMAgentConfiguration configuration = null;

        if (errorListener != null) {
            configuration = errorListener.getConfiguration();
        }

        if (configuration != null && configuration.useHeadlessHLS()) {
            try {
                AgentLog.debug(TAG, String.format("Playlist downloaded: uuid=%s baseURL=%s url=%s", uuid, baseUrl, url));

                KeyExtensionManager.loadPlaylist(uuid, baseUrl, url, content);
            } catch (Exception e) {
                AgentLog.error(TAG, "Error while handling downloaded playlist: " + e.getMessage(), e);
            }

        }
    }

    /**
     * Called when the agent needs to retrieve key information.
     *
     * @param uuid       session UUID.
     * @param baseUrl    base URL against which {@code url} is resolved.
     * @param url        URL of the playlist that is currently being played.
     * @param playlistId target to retrieve key information for; resolved against the playlist's location unless it is
     *                   an absolute HTTP(S) URL.
     * @return the key information as a {@link KeyInformation} instance. null is returned in case either the configuration
     * does not specify that headless HLS should be used, or the key information was not received within 20 seconds.
     */
    public static Object nativeRetriveKeyInformation(String uuid, String baseUrl, String url, String playlistId) {
        DRMAgentConfiguration configuration = null;

        if (errorListener != null) {
            configuration = errorListener.getConfiguration();
        }

        if (configuration != null && configuration.useHeadlessHLS()) {
            AgentLog.debug(TAG, "Retrieving key information: uuid=" + uuid + " baseURL=" + baseUrl + " url=" + url + " target=" + playlistId);

            final URI uri;

            if (!playlistId.startsWith("http://") && !playlistId.startsWith("https://")) {
                URI baseUri = URI.create(baseUrl);
                uri = URI.create(baseUri.resolve(url).resolve(".").toString() + playlistId);
            } else {
                uri = URI.create(playlistId);
            }

            // The caller offers null and the worker offers the key information, so each side
            // receives the other's value. A fresh Exchanger is created per call, so exchanges
            // never pair across calls.
            final Exchanger<KeyExtensionManager$KeyInformation> exchanger = new Exchanger<KeyExtensionManager$KeyInformation>();

            // Retrieval runs on a new thread for each call so that the caller can stop waiting
            // after the timeout.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        KeyExtensionManager$KeyInformation keyInformation = KeyExtensionManager.getKeyInformation(uri.toString());

                        AgentLog.debug(TAG, "Key information received, pursuing exchange");

                        exchanger.exchange(keyInformation);
                    } catch (Exception e) {
                        // If retrieval fails, the worker never exchanges, so the caller waits the
                        // full 20 seconds and then returns null.
                        AgentLog.error(TAG, "Error occurred during key information retrieval: " + e.getMessage(), e);
                    }
                }
            }).start();

            AgentLog.debug(TAG, "Thread started, awaiting exchange");

            try {
                // A timeout or interruption is caught below, and the method then returns null.
                return exchanger.exchange(null, 20, TimeUnit.SECONDS);
            } catch (Exception e) {
                AgentLog.error(TAG, "Error occurred while waiting for key information: " + e.getMessage(), e);
            }
        }

        return null;
    }

    /**
     * @param uuid first part of the cache key.
     * @param url  URL whose cached data is requested.
     * @return cached data if an entry exists or null otherwise.
     */
    public static byte[] nativeHttpRetrieveCachedData(String uuid, String url, long offset, long length) {
        byte[] cachedData = null;

        try {
            Object[] args = {url, uuid, offset, length};

            // uuid goes into the differentiator's first parameter and url into its second, the
            // same order nativeHttpStoreCachedData uses, so both build the same key for the same
            // uuid and resource.
            String cacheKey = CacheHelper.buildKey(uuid, createDifferentiator(uuid, url), null);

            if (CacheHelper.hasEntry(cacheKey)) {
                CachedChunk cachedChunk = CacheHelper.getEntry(cacheKey);

                // If getEntry returns null after hasEntry, the NullPointerException is caught and
                // the method returns null.
                cachedData = cachedChunk.getData();
            }
        } catch (Exception e) {
            AgentLog.error(TAG, "Error while attempting to retrieve cached data: " + e.getMessage(), e);
        }

        return cachedData;
    }

    private static String createDifferentiator(String url, String uuid) {
        String lowercaseUuid = uuid.toLowerCase();

        if (url.equals(uuid)) {
            if (lowercaseUuid.contains(".ism/manifest")) {
                return "MEDIA-DESCRIPTOR";
            } else {
                return null;
            }

        } else if (lowercaseUuid.contains(".m3u8") || lowercaseUuid.contains(".ts") || lowercaseUuid.contains(".webvtt") || lowercaseUuid.contains(".vtt")) {
            return uuid;

        } else {
            return "GET: " + uuid;

        }
    }

    /**
     * Called to notify the application that it can cache data.
     *
     * @param uuid        first part of the cache key.
     * @param contentType resource the data belongs to.
     * @param start       start offset for the range of data that is to be cached.
     * @param end         end offset for the range of data that is to be cached.
     * @param total       total amount of data for that resource.
     * @param data        data to be cached.
     * @return always null.
     */
    public static String nativeHttpStoreCachedData(String uuid, String contentType, long start, long end, long total, byte[] data) {
        // start, end and total appear only in the debug message; the entry stores all of data,
        // with an empty string and data.length passed to createEntry. A null data array throws
        // inside the try and is only logged.
        try {
            AgentLog.debug(TAG, "Storing cached data for %s (%s) - %d/%d/%d/%d", contentType, uuid, start, end, total, data.length);

            // The resource passed as contentType is matched in the differentiator, so segment and
            // playlist URLs produce keys that retrieval can rebuild from the same uuid and URL.
            String cacheKey = CacheHelper.buildKey(uuid, createDifferentiator(uuid, contentType), null);
            CachedChunk entry = CacheHelper.createEntry(cacheKey, "", data.length, data);
            CacheHelper.store(entry);
        } catch (Exception e) {
            AgentLog.error(TAG, "Error while attempting to retrieve cached data: " + e.getMessage(), e);
        }

        return null;
    }


    /**
     * Called by native agent in order to report downloaded data.
     *
     * @param uuid              DRM session UUID associated with the downloaded data.
     * @param downloadedDataUrl URL of the downloaded data.
     * @param bitrate           bitrate used to download the data being reported.
     * @param clientContextHash client context hash.
     * @param remoteAddress     chunk's remote address.
     * @param startTime         chunk's download's start time.
     * @param durationUntilData time until the first data was received.
     * @param durationInIO      time spent in I/O.
     * @param endTime           chunk's download's end time.
     * @param length            chunk's length.
     */
    public static void nativeReportDownload(String uuid, String downloadedDataUrl, int bitrate, int clientContextHash, String remoteAddress, long startTime, int durationUntilData, int durationInIO,
                                            long endTime, int length) {
        try {
            // The event is built only when QoS collection is enabled. A malformed uuid or URL
            // throws inside the try and is only logged.
            if (AgentLog.qosCollector.isQOSEnabled()) {
                MediaFragmentEvent event = new MediaFragmentEvent(UUID.fromString(uuid), URI.create(downloadedDataUrl));

                QOSInfo.MediaFragmentDownload completeDataFragmentDownload = new QOSInfo.MediaFragmentDownload();
                completeDataFragmentDownload.mDownloadClientType = QOSInfo.DownloadClientType.PLAYER;

                QOSInfo.MediaFragment mediaFragment = new QOSInfo.MediaFragment();
                mediaFragment.mDataSize = length;
                // Duration is end minus start, so a start of 1000 and an end of 1250 give 250 in
                // the same unit as the inputs.
                mediaFragment.mDuration = (endTime - startTime);
                mediaFragment.mForCache = false;
                mediaFragment.mBitrate = bitrate;

                // The status is always recorded as 200, since this callback receives no status
                // code.
                QOSInfo.DownloadedDataFragment downloadedDataFragment = new QOSInfo.DownloadedDataFragment(remoteAddress, length, (endTime - startTime), 200, clientContextHash);
                downloadedDataFragment.mDurationUntilData = durationUntilData;
                downloadedDataFragment.mStartTime = startTime;
                downloadedDataFragment.mEndTime = endTime;
                downloadedDataFragment.mDurationInIO = durationInIO;

                URL url = new URL(downloadedDataUrl);
                downloadedDataFragment.setURL(url);

                mediaFragment.addDownloadedDataFragment(downloadedDataFragment);

                completeDataFragmentDownload.mMediaFragment = mediaFragment;

                event.download = completeDataFragmentDownload;

                AgentLog.qosCollector.report(event);
            }
        } catch (Exception e) {
            AgentLog.error(TAG, "Error while creating download event: " + e.getMessage(), e);
        }
    }

    /**
     * Enables HTTP caching for the calling thread; this allows HTTP requests to return cached data instead of triggering
     * additional requests to the server.
     */
    public static void enableHTTPCachingForThread() {
        // Affects only the calling thread, because the flag is a ThreadLocal read by HTTP
        // callbacks on that same thread.
        httpCachingEnabled.set(true);
    }

    /**
     * Disables HTTP caching for the calling thread.
     *
     * @see #enableHTTPCachingForThread()
     */
    public static void disableHTTPCachingForThread() {
        httpCachingEnabled.set(false);
    }


    /**
     * Prints version information.
     */
    public static void printVersionInfo() {
        // Each CPU field falls back to a second field name and then to "UNKNOWN", so the lines
        // below never print null even when /proc/cpuinfo is missing.
        DRMAgentVersionInfo info = DRMAgentFactory.getDRMVersion();
        String cpuInfo = readCPUInfo();

        // "model name" is looked up first, then "Processor".
        String cpuModel = getCPUInfoField(cpuInfo, "model name");

        if (cpuModel == null) {
            cpuModel = getCPUInfoField(cpuInfo, "Processor");
        }

        if (cpuModel == null) {
            cpuModel = "UNKNOWN";
        }

        // "vendor_id" is looked up first, then "Hardware".
        String cpuVendorId = getCPUInfoField(cpuInfo, "vendor_id");

        if (cpuVendorId == null) {
            cpuVendorId = getCPUInfoField(cpuInfo, "Hardware");
        }

        if (cpuVendorId == null) {
            cpuVendorId = "UNKNOWN";
        }

        AgentLog.debug(TAG, "==========================================================================================");
        AgentLog.debug(TAG, "");
        AgentLog.debug(TAG, "INSIDE Secure DRM Fusion Downloadable Agent");
        AgentLog.debug(TAG, "    API Version:          v" + info.getAPIVersion() + " built on " + info.getAPIBuildDate());
        AgentLog.debug(TAG, "    Platform Information: " + Build.MODEL + "/" + Build.PRODUCT + "/" + Build.VERSION.SDK_INT + "/" + Build.MANUFACTURER);
        AgentLog.debug(TAG,
                "    OS Information:       " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ") - " + System.getProperty("os.name") + "/" + System.getProperty("os.version") + "/"
                        + System.getProperty("os.arch"));
        AgentLog.debug(TAG, "    CPU Vendor:           " + cpuVendorId);
        AgentLog.debug(TAG, "    CPU Model:            " + cpuModel);
        AgentLog.debug(TAG, "");
        AgentLog.debug(TAG, "==========================================================================================");
    }

    /**
     * Returns an empty string when the file does not exist. If reading fails partway, the error is
     * printed and the lines read so far are returned.
     */
    private static String readCPUInfo() {
        String result = "";

        if (new File("/proc/cpuinfo").exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));

                try {
                    String aLine;

                    while ((aLine = br.readLine()) != null) {
                        // Each line gets a "\n" appended, which guarantees that getCPUInfoField
                        // always finds a newline after any value it matches.
                        result += aLine + "\n";
                    }

                } finally {
                    br.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    private static String getCPUInfoField(String cpuInfo, String fieldName) {
        // First looks for "name\t: " anywhere in the text, then for "name: " at the start of a
        // line. The match is case-sensitive.
        String searchString = fieldName + "\t: ";

        int index = cpuInfo.indexOf(searchString);

        if (index < 0) {
            searchString = "\n" + fieldName + ": ";
            index = cpuInfo.indexOf(searchString);
            if (index < 0) {
                return null;
            }
        }

        int fieldStartIndex = index + searchString.length();

        // For text "Hardware\t: Foo\n" and field "Hardware", the value starts right after the
        // matched separator and ends at the next newline, giving "Foo".
        return cpuInfo.substring(fieldStartIndex, cpuInfo.indexOf("\n", fieldStartIndex));
    }

    /**
     * Enables in-memory HTTP caching for the calling thread; this allows HTTP requests to return in-memory cached data
     * instead of triggering additional requests to the server.
     */
    public static void enableInMemoryHTTPCachingForThread() {
        // Like enableHTTPCachingForThread, this affects only the calling thread and turns on both
        // cache lookup and storage.
        inMemoryCachingEnabled.set(true);
    }


    public static void disableInMemoryHTTPCachingForThread() {
        inMemoryCachingEnabled.set(false);
    }

    public static ByteBuffer acquireByteBufferFromPool(final int capacity) {
        // Boxes the capacity for the pool and casts the result to ByteBuffer. Buffers go back
        // through returnByteBufferToPool, which the HTTP callback does on its error paths.
        return (ByteBuffer) BufferPool.getInstance().acquire(Integer.valueOf(capacity));
    }

    public static void returnByteBufferToPool(ByteBuffer buffer) {
        // Callers must not use the buffer after this, since the pool may hand it out again.
        BufferPool.getInstance().release(buffer);
    }

    /**
     * Holds the result of an HTTP request made on behalf of the native code.
     */
    public static class HttpRequestCallbackResponse {
        // Public since the native code reads these fields
        public int mJNIError = 0;
        /**
         * Stays -1 unless a cache hit or a 200 or 206 response sets it; error paths do not change
         * it.
         */
        public int mResponseCode = -1;
        /**
         * Null when there is no body, when the request was HEAD, or after an error; otherwise it
         * is flipped so reading starts at 0 and stops at the data end.
         */
        public ByteBuffer mResponseBodyByteBuffer;
        public int mResponseBodyLength = 0;
        /**
         * Headers as "Name: value\r\n" lines, or null after an error.
         */
        public String mResponseHeaders;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Native methods.

    private native static RetrieveJoinedDomainsResponse[] nativeDomainsGetInfo();

    /**
     * Used by generateJoinDomainChallenge, which wraps any exception.
     */
    private native static GenerateJoinDomainChallengeResponse nativeGenerateJoinDomainChallenge(InputStream inptStream, int inputStreamRemainingSize, String serviceID, String accountID);

    private native static byte[] nativeGetPlayReadyDeviceID();

    private native static int nativeDatabaseStoreReset();

    private native static int nativeVerifyRootDetectionSupportFeature();

    private native static int nativeIsSecureDevice();

    private native static int nativeIsTimeTrusted();

    private native static int nativeSetHdmiFromBroadcast(boolean bHdmiState);

    private native static int nativeSetHdcpFromBroadcast(boolean bHdcpState);

    private native static int nativeSetMiracastFromBroadcast(boolean bMiracastState);

    private native static int nativeDatabaseStoreCleanup();

    /**
     * rad receives the application certificate passed to initialize. The return codes are
     * interpreted by the switch in initialize.
     */
    private native static int nativeInitializeAgent(String staticPath, String dynamicPath, String tempPath, int logLevel, byte[] rad, boolean pkiInstalled);

    private native static int nativeUninitializeAgent();

    /**
     * Called by installPKI with the whole credential buffer and its length; -1 means failure.
     */
    private native static int nativeLoadPkiCredentials(byte[] credentials, int size, int pkiType, String path);

    /**
     * Returns the native library's last error.
     */
    private native static int nativeGetLastError();

    /**
     * Fills responseHolder on success. installLicense treats 0, -11 and -12 as success.
     */
    private native static int nativeInstallDrmData(InputStream entitlementInputStream, int entitlementInputStreamLength, int entitlementRequestType, String joinDomainFriendlyName,
                                                   String customData, NativeInstallLicenseResponseHolder responseHolder);

    /**
     * Retrieves a handle that can be used to access Daand's context.
     */
    public native static int nativeResolveDaandContextHandle();

    /**
     * Performs a shakedown of the device.
     *
     * @return 0 if shakedown was successful.
     */
    private native static int nativeShakedown();

}
