package com.obmelia.drmagent.v2.internal.nativeplayer.mp4;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent.AudioTrack;
import com.obmelia.drmagent.v2.DRMContent.SubtitleTrack;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.AgentLog;
import com.obmelia.drmagent.v2.internal.DRMHeaderInfo;
import com.obmelia.drmagent.v2.internal.HttpExecutor;
import com.obmelia.drmagent.v2.internal.HttpRequestMethod;
import com.obmelia.drmagent.v2.internal.Http.HttpRequest;
import com.obmelia.drmagent.v2.internal.Http.HttpResponse;
import com.obmelia.drmagent.v2.internal.CacheHelper;
import com.obmelia.drmagent.v2.internal.cachekey.CacheKeyFactory;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothSession;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothSession.VideoQualityLevel;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class MP4Manifest {

	private static final String TAG = "MP4Manifest";

	public static final String FAKE_HEADER_TEMPLATE = "<WRMHEADER xmlns=\"http://schemas.microsoft.com/DRM/2007/03/PlayReadyHeader\" version=\"4.0.0.0\"><DATA><PROTECTINFO><KEYLEN>16</KEYLEN><ALGID>AESCTR</ALGID></PROTECTINFO><KID>%s</KID><LA_URL>%s</LA_URL></DATA></WRMHEADER>";
	/**
	 * The URI of the MP4 media file/URL.
	 */
	private URI _uri;

	/**
	 * The filename extracted from {@link #_uri}.
	 * e.g. _01_Africa_Animals
	 */
	private String _fileName;

	private URL _licenseAcquisitionBaseURL;

	private int _mp4SplitContextPtr;

	private AtomicInteger _reservationCounter = new AtomicInteger();

	private AtomicBoolean _mp4SplitContextStillUsable = new AtomicBoolean(true);

	private DRMContentFormat _drmContentFormat;

	private final boolean _useInMemoryCacheOnly;

	public MP4Manifest(URI uri, DRMContentFormat format, boolean useInMemoryCacheOnly) {
		// The URI is resolved before the filename is taken, so a redirected URL supplies the
		// filename and every later request.
		_uri = resolveURI(uri);
		_drmContentFormat = format;
		_useInMemoryCacheOnly = useInMemoryCacheOnly;

		// Only CFF and PIFF are accepted; a null format throws NullPointerException from isCFF()
		// instead.
		if (!isCFF() && !isPIFF()) {
			throw new DRMAgentException("Invalid DRM content format: " + format, DRMError.INVALID_PARAMETER);
		}

		try {
			String path = _uri.toURL().getPath();

			int indexOfLastSlash = path.lastIndexOf('/');
			if (indexOfLastSlash >= 0) {
				path = path.substring(indexOfLastSlash + 1);
			}

			int indexOfLastDot = path.lastIndexOf('.');
			// Throws when the last path segment has no dot, since lastIndexOf returns -1; the
			// catch below turns that into UNEXPECTED_CONTENT_ERROR. For
			// "/media/_01_Africa_Animals.ismv" this yields "_01_Africa_Animals".
			_fileName = path.substring(0, indexOfLastDot);

		} catch (Exception e) {
			AgentLog.e(TAG, "Unable to extract filename: " + e.getMessage(), e);
			throw new DRMAgentException("Unable to extract filename from URI: " + e.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR,
					e);
		}
	}

	/**
	 * If the final URI of this MP4 is a HTTP URI, then this method performs a first HTTP HEAD to verify if the URI is redirected.
	 * If it is the case, the latest URL in the chain is returned as the final resolved URI.
	 * @return The final resolved URI of this MP4 stream
	 */
	private URI resolveURI(URI uri) {
		URI result = uri;

		// Is the cache enabled at Native level ?
		if (MP4NativeBridge.cacheEnabled && AgentLog.isRemote(result)) {
			try {
				HttpRequest request = new HttpRequest(HttpRequestMethod.HEAD, result.toURL(), 0);
				HttpResponse response = new HttpResponse();
				HttpExecutor.execute(request, response);

				// Was it a redirection ?
				if (!response.redirectUrls.isEmpty()) {
					// Only the last URL in the redirect chain is kept; intermediate hops are
					// discarded.
					result = response.redirectUrls.get(response.redirectUrls.size() - 1).toURI();
				}
			} catch (DRMAgentException dae) {
				throw dae;
			} catch (Exception e) {
				AgentLog.e(TAG, "Error while resolving URI: " + e.getMessage(), e);
				throw new DRMAgentException("Error while resolving URI: " + e.getMessage(), DRMError.IO_HTTP_ERROR, e);
			}
		}

		return result;
	}

	public boolean useInMemoryCacheOnly() {
		return _useInMemoryCacheOnly;
	}

	public String getFileName() {
		return _fileName;
	}

	public boolean isCFF() {
		return _drmContentFormat.equals(DRMContentFormat.CFF);
	}

	public boolean isPIFF() {
		return _drmContentFormat.equals(DRMContentFormat.PIFF);
	}

	public int getMP4SplitContextPtr() {
		return _mp4SplitContextPtr;
	}

	public void setMP4SplitContextPtr(int mp4ContextPtr) {
		_mp4SplitContextPtr = mp4ContextPtr;
	}

	private SmoothSession _clientManifest;

	public void parse(byte[] manifestData) {
		try {
			_clientManifest = SmoothSession.parse(_uri.toURL(), manifestData);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * These accessors require parse() to have been called first; before that the session is null
	 * and they throw NullPointerException.
	 */
	public List<VideoQualityLevel> getVideoQualityLevels() {
		return _clientManifest.getQualityLevels();
	}

	public List<AudioTrack> getAudioTracks() {
		return _clientManifest.getAudioTracks();
	}

	public List<SubtitleTrack> getSubtitles() {
		return _clientManifest.getSubtitles();
	}

	public boolean isProtected() {
		return _clientManifest.isEncrypted() || isHeaderless();
	}

	public boolean isHeaderless() {
		// Headerless means the manifest carries no protection header but the native layer still
		// reports a license URL, so a header must be built per key identifier.
		return !_clientManifest.isEncrypted() && hasKeyIdentifiers();
	}

	private boolean hasKeyIdentifiers() {
		return getLicenseAcquisitionLocationBaseURL() != null;
	}

	public List<MP4NativeBridge$MP4TrackInfo> getKeyIdentifiers() {
		AgentLog.i(TAG, "Retrieving list of available key identifiers");

		List<MP4NativeBridge$MP4TrackInfo> result = MP4NativeBridge.getTrackInfos(this);

		AgentLog.i(TAG, "List of available key identifiers retrieved: %s", result);

		return result;
	}

	/**
	 * Provides the base URL of the License Acquisition server.
	 * 
	 * @return The base URL of the License Acquisition server or <code>null</code> if it is not found.
	 */
	public URL getLicenseAcquisitionLocationBaseURL() {

		// A null result is not cached, so a missing license URL triggers a native lookup on every
		// call.
		if (_licenseAcquisitionBaseURL == null) {
			_licenseAcquisitionBaseURL = MP4NativeBridge.getLicenseUrl(this);
		}

		return _licenseAcquisitionBaseURL;
	}

	/**
	 * Creates a protection header for a given key identifier.
	 * 
	 * The header is in XML format and encoded as UTF-16 Little Endian, as it is expected by the PlayReady DRM module.
	 * 
	 * @param keyIdentifier
	 *            The key identifier to generate the protection header for.
	 * @return A protection header for the given key identifier.
	 */
	public byte[] getProtectionHeaderForKeyIdentifier(String keyIdentifier) {

		try {
			URL laURLBaseUrl = getLicenseAcquisitionLocationBaseURL();

			if (laURLBaseUrl == null) {
				AgentLog.e(TAG, "No license acquisition URL found");
				throw new DRMAgentException("No license acquisition URL found: ", DRMError.UNEXPECTED_CONTENT_ERROR);
			}

			// The header is encoded in UTF-16LE.
			return String.format(FAKE_HEADER_TEMPLATE, keyIdentifier, escapeXml(laURLBaseUrl.toString())).getBytes("UTF-16LE");

		} catch (DRMAgentException dae) {
			throw dae;
		} catch (Exception e) {
			AgentLog.e(TAG, "Error while fabricating header: " + e.getMessage(), e);
			// The cause is not attached here, unlike the other wrapping sites in this class.
			throw new DRMAgentException("Error while fabricating header: " + e.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR);
		}

	}

	/**
	 * Obtains a list of information about the content and how to create an internal DRM content session.
	 */

	public List<DRMHeaderInfo> getDRMHeaderInfos() {
		List<DRMHeaderInfo> result = new ArrayList<DRMHeaderInfo>();

		List<MP4NativeBridge$MP4TrackInfo> trackInfos = getKeyIdentifiers();

		// Headered content reuses the single manifest header for every track; headerless content
		// gets a separate header per track built from its key identifier.
		if (!isHeaderless()) {
			AgentLog.i(TAG, "Initializing headered content");

			for (MP4NativeBridge$MP4TrackInfo trackInfo : trackInfos) {
				setupDRMHeaderInfo(result, trackInfo, _clientManifest.getHeaderBytes());
			}
		} else {
			AgentLog.i(TAG, "Initializing headerless content - number of key identifies: %d", trackInfos.size());

			for (MP4NativeBridge$MP4TrackInfo trackInfo : trackInfos) {
				setupDRMHeaderInfo(result, trackInfo, getProtectionHeaderForKeyIdentifier(trackInfo.keyID));
			}
		}
		return result;

	}

	private void setupDRMHeaderInfo(List<DRMHeaderInfo> result, MP4NativeBridge$MP4TrackInfo trackInfo, byte[] headerBytes) {
		if (AgentLog.isDebugEnabled()) {
			Object[] logArgs = { trackInfo.keyID, trackInfo.trackID, AgentLog.hexString(headerBytes) };
		}

		DRMHeaderInfo headerInfo = new DRMHeaderInfo(trackInfo.keyID, trackInfo.trackID, trackInfo.ivSize, headerBytes);
		result.add(headerInfo);
	}

	public SmoothSession getClientManifest() {
		return _clientManifest;
	}

	public URI getURI() {
		return _uri;
	}

	/**
	 * Clears all cache data (if any) associated with the URI this object is related to.
	 */
	public void clearCachedData() {
		if (AgentLog.isRemote(_uri)) {
			try {
				// Only remote URIs have cache entries; a malformed URL means there is nothing to
				// clear, so it is ignored.
				CacheHelper.clear(CacheKeyFactory.create(_uri.toURL(), null, 0));
			} catch (MalformedURLException mue) { // ignore
			}
		}
	}

	/**
	 * @return <code>true</code> if a context of the MP4Manifest is usable, <code>false</code> otherwise.
	 */
	public boolean contextStillUsable() {
		return _mp4SplitContextStillUsable.get();
	}

	/**
	 * Marks the split context as no longer usable.
	 * 
	 * @see #contextStillUsable()
	 */
	public void prepareContextShutdown() {
		// This only sets a flag; it neither frees the native context nor waits for outstanding
		// reservations.
		_mp4SplitContextStillUsable.set(false);
	}

	/**
	 * Reserves the split context by incrementing a counter; {@link #unreserveContext()} is the counterpart.
	 * 
	 * @see #contextStillUsable()
	 * @see #getContextReservations()
	 * @return The current reservation counter.
	 */
	public int reserveContext() {
		// Each call must be balanced by one unreserveContext(); the counter is not bounded, so
		// unbalanced calls can drive it negative.
		return _reservationCounter.incrementAndGet();
	}

	/**
	 * Removes one reservation of the split context.
	 * 
	 * @return The current reservation counter.
	 */
	public int unreserveContext() {
		return _reservationCounter.decrementAndGet();
	}

	public int getContextReservations() {
		return _reservationCounter.get();
	}

	private static String escapeXml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original throwable propagates unchanged,
		// checked or not; the return type only lets callers write "throw sneakyThrow(t)".
		throw (T) thrown;
	}

}
