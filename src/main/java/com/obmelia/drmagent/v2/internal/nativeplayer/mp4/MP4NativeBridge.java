/*
 * Connects Java callers to a native context whose pointer is stored as an int on an MP4Manifest.
 * createManifest or ensureContext builds the context, and the other public methods then read
 * manifests, key identifiers, license locations, variant playlists, fragments and TS segments
 * through it. Those methods each hold a reservation for the whole native call, counted on the
 * manifest under its monitor. releaseContext marks the context for shutdown, waits until no
 * reservations remain and then frees it. Per-thread HTTP caching is switched on before some
 * network-bound native calls and switched off again in a finally block.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.mp4;

import android.util.Pair;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.AgentLog;
import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMHeaderInfo;
import com.obmelia.drmagent.v2.internal.ErrorMapper;
import com.obmelia.drmagent.v2.internal.pool.BufferPool;
import com.obmelia.drmagent.v2.internal.nativeplayer.TSSegmentInfo;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothManifestHelper;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothSession;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothSession$Chunk;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothSession$StreamIndex;
import com.obmelia.drmagent.v2.internal.subtitle.SubtitleConverter;
import com.obmelia.drmagent.v2.internal.subtitle.SubtitleFragmentParser;
import com.obmelia.drmagent.v2.internal.subtitle.SubtitleFragmentParser$Cue;
import com.obmelia.drmagent.v2.internal.subtitle.SubtitleManager;
import com.obmelia.drmagent.v2.subtitles.Subtitle;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.List;

public class MP4NativeBridge {

    private static String logTag = "MP4NativeBridge";
    public static int contextCount = 0;
    public static boolean cacheEnabled = false;

    /**
     * Creates a context only while the manifest's pointer is still 0, so repeated calls reuse the
     * existing one. The pointer logged afterwards is read back from the manifest, which is handed
     * to nativeCreateMP4Context.
     */
    public static synchronized void ensureContext(MP4Manifest manifest, boolean inMemoryOnly, int cacheSize) {
        if (manifest.getMP4SplitContextPtr() == 0) {
            AgentLog.debug(logTag, "Creating MP4Split context");
            // The caching decision is made per manifest URI. The same flag goes to disableCaching,
            // so only what was enabled is turned off.
            boolean httpCachingEnabled = AgentLog.isCachingEnabled(manifest.getURI());
            enableCaching(httpCachingEnabled, inMemoryOnly);
            try {
                nativeCreateMP4Context(manifest.getURI().toString(), manifest.isPIFF(), cacheSize,
                        manifest);
                AgentLog.debug(logTag, "MP4Split context created @ 0x%x", manifest.getMP4SplitContextPtr());
            } finally {
                // This runs in finally, so caching is turned off even when context creation throws
                // and does not stay on for later calls on this thread.
                disableCaching(httpCachingEnabled, inMemoryOnly);
            }
        } else {
            AgentLog.debug(logTag, "MP4Split context already available @ 0x%x", manifest.getMP4SplitContextPtr());
        }
    }

    /**
     * Unlike ensureContext, this always creates a context, for a new manifest, and downloads the
     * client manifest within the same caching window.
     */
    public static synchronized MP4Manifest createManifest(final URI uri, final DRMContentFormat format, boolean inMemoryOnly, int cacheSize) {
        final MP4Manifest manifest = new MP4Manifest(uri, format, inMemoryOnly);
        AgentLog.debug(logTag, "Creating MP4 context");
        boolean httpCachingEnabled = AgentLog.isCachingEnabled(manifest.getURI());
        enableCaching(httpCachingEnabled, inMemoryOnly);
        final byte[] contents;
        try {
            nativeCreateMP4Context(uri.toString(), manifest.isPIFF(), cacheSize, manifest);
            AgentLog.debug(logTag, "MP4 context creation completed: 0x%x)", manifest.getMP4SplitContextPtr());
            // The client manifest is fetched inside the try, so its download also uses the caching
            // that was just enabled.
            contents = nativeRetrieveClientManifest(manifest.getMP4SplitContextPtr());
        } finally {
            disableCaching(httpCachingEnabled, inMemoryOnly);
        }

        // A null result leaves the manifest unparsed, but it is still returned with its context in
        // place.
        if (contents != null) {
            manifest.parse(contents);
        }
        return manifest;

    }

    /**
     * This method is not synchronized on the class, so fragment downloads can overlap. Only the
     * reservation guards the context here.
     */
    public static Pair<ByteBuffer, Integer> retrieveFragment(MP4Manifest manifest,
                                                             String url,
                                                             boolean audio) throws IOException {
        reserveContext(manifest);
        try {
            return nativeRetrieveFragment(manifest.getMP4SplitContextPtr(), url, audio);
        } catch (Exception e) {
            // Any failure, including runtime exceptions from the native call, is wrapped as an
            // IOException. An interrupted thread is logged first, and isInterrupted leaves its
            // flag set.
            if (Thread.currentThread().isInterrupted()) {
                AgentLog.error(logTag, "Interrupted during fragment retrieval");
            }
            throw new IOException("Error during fragment retrieval: " + e.getMessage(), e);
        } finally {
            releaseReservation(manifest);
        }
    }

    private static void disableCaching(boolean callDisabled, boolean inMemoryOnly) {
        // This acts only when callDisabled is true, and it picks the in-memory or the general
        // variant to mirror enableCaching.
        if (callDisabled) {
            if (inMemoryOnly) {
                DRMAgentNativeBridge.disableInMemoryHTTPCachingForThread();
            } else {
                DRMAgentNativeBridge.disableHTTPCachingForThread();
            }
        }
    }

    private static void enableCaching(boolean callEnabled, boolean inMemoryOnly) {
        if (callEnabled) {
            if (inMemoryOnly) {
                DRMAgentNativeBridge.enableInMemoryHTTPCachingForThread();
            } else {
                DRMAgentNativeBridge.enableHTTPCachingForThread();
            }
        }
    }

    /**
     * The base location becomes a host suffix and the APID becomes the path. For example, base
     * "example.com" and APID "abc" give the fixed host prefix plus ".example.com" and the path
     * "/abc". If either value is null, the method returns null without throwing.
     */
    public static synchronized URL getLicenseUrl(MP4Manifest manifest) {
        reserveContext(manifest);
        try {
            String base = nativeRetrieveBaseLocation(manifest.getMP4SplitContextPtr());
            String apid = nativeRetrieveAPID(manifest.getMP4SplitContextPtr());
            if (apid != null && base != null) {
                return new URL(String.format("http://playready-license.%s/%s", base, apid));
            }
            return null;
        } catch (Exception e) {
            // Exceptions here, including a malformed URL, become DRMAgentException for non-CFF
            // content. CFF content instead gets the fixed default URL.
            if (!manifest.isCFF()) {
                throw new DRMAgentException("Error while retrieving license acquisition location URL",
                        DRMError.UNEXPECTED_CONTENT_ERROR);
            } else {
                // CFF content falls back to a default license acquisition URL
                try {
                    return new URL(String.format("http://playready-license/"));
                } catch (Exception e1) {
                    throw new DRMAgentException("Error while retrieving license acquisition location URL",
                            DRMError.UNEXPECTED_CONTENT_ERROR);
                }
            }
        } finally {
            releaseReservation(manifest);
        }
    }

    /**
     * Like the other calls this takes a reservation, so the context cannot be freed while it
     * runs.
     */
    public static synchronized List<MP4NativeBridge$MP4TrackInfo> getTrackInfos(MP4Manifest manifest) {
        reserveContext(manifest);
        try {
            final List<MP4NativeBridge$MP4TrackInfo> infos = nativeRetrieveAvailableKeyIdentifiers(manifest.getMP4SplitContextPtr());
            return infos;
        } finally {
            releaseReservation(manifest);
        }
    }

    /**
     * The reservation is taken before caching is enabled and released last, so the nested finally
     * blocks undo the two steps in reverse order.
     */
    public static synchronized String getVariantPlaylist(MP4Manifest manifest, final String variant) {
        reserveContext(manifest);
        try {
            boolean httpCachingEnabled = AgentLog.isCachingEnabled(manifest.getURI());
            enableCaching(httpCachingEnabled, manifest.useInMemoryCacheOnly());
            try {
                return nativeRetrieveVariantPlaylist(manifest.getMP4SplitContextPtr(), variant);
            } finally {
                disableCaching(httpCachingEnabled, manifest.useInMemoryCacheOnly());
            }
        } finally {
            releaseReservation(manifest);
        }
    }

    /**
     * Loads at most one subtitle fragment: the one covering the start time of video chunk number
     * track. The download is skipped when the subtitle manager already records that stream and
     * start time as loaded.
     */
    public static void loadSubtitles(MP4Manifest manifest,
                                     DRMContentImpl content,
                                     final DRMContent.SubtitleTrack subtitleTrack,
                                     int track) {
        final SmoothSession session = manifest.getClientManifest();
        // track indexes the video stream's chunk list, so an index past its end makes get throw.
        final SmoothSession$Chunk trackPage = session.getVideoStream().getChunks().get(track);

        // Find the subtitle chunk covering the start time of the given segment
        final SmoothSession$StreamIndex subtitleTrackElement = session.getStream(subtitleTrack.mName);

        SmoothSession$Chunk subtitlePage = SmoothManifestHelper.findChunk(subtitleTrackElement.getChunks(), trackPage.getStartTime());

        final SubtitleManager manager = content.getSubtitleManager();
        if (!manager.isLoaded(subtitleTrackElement.getName(), subtitlePage.getStartTime())) {
            // Only the first quality level of the subtitle stream is used to build the fragment
            // URL.
            String url = SmoothManifestHelper.buildFragmentUrl(subtitleTrackElement.getUrlTemplate(), subtitleTrackElement.getQualityLevels().get(0), subtitlePage.getStartTime(), subtitlePage.getDuration());
            // Called directly, not through retrieveFragment, so a reservation is taken here.
            final Pair<ByteBuffer, Integer> result;
            reserveContext(manifest);
            try {
                result = nativeRetrieveFragment(manifest.getMP4SplitContextPtr(), url, true);
            } finally {
                releaseReservation(manifest);
            }
            // result.second is used as the number of valid bytes to copy out of the returned
            // buffer.
            byte[] bytes = new byte[result.second];

            // Rewinding makes the copy start at position 0, wherever the native side left the
            // position.
            result.first.rewind();
            result.first.get(bytes);
            // The buffer goes back to the pool right after the copy, so it must not be used after
            // this line.
            BufferPool.getInstance().release(result.first);

            List<SubtitleFragmentParser$Cue> cues = SubtitleFragmentParser.parse(bytes);
            // The chunk start time is divided by 10000 for the converter's offset; for example,
            // 50000000 becomes 5000.
            List<Subtitle> subtitles = SubtitleConverter.toSubtitles(subtitleTrack.mName, cues, subtitlePage.getStartTime() / 10000L);
            // The stream is marked loaded only after parsing and conversion succeed, so if either
            // throws, a later call tries again.
            manager.markLoaded(subtitleTrackElement.getName(), subtitlePage.getStartTime());
            content.addSubtitles(subtitles);
        }

    }

    private static void reserveContext(final MP4Manifest manifest) {
        // The usability check and the increment happen under the manifest monitor that
        // releaseContext also holds, so they cannot interleave with its shutdown preparation. If
        // the context is no longer usable, this throws INVALID_STATE instead of reserving.
        synchronized (manifest) {
            if (!manifest.contextStillUsable()) {
                throw new DRMAgentException("No context available to reserve", DRMError.INVALID_STATE);
            }
            manifest.reserveContext();
        }
    }

    /**
     * Blocks until every reservation has been returned. manifest.wait() gives up the monitor, so
     * holders can enter releaseReservation and notify.
     */
    public static void releaseContext(MP4Manifest manifest) {
        synchronized (manifest) {
            manifest.prepareContextShutdown();
            int waitFor = manifest.getContextReservations();
            while (waitFor != 0) {
                try {
                    manifest.wait();
                } catch (InterruptedException e) {
                    // An interrupt is logged and the loop keeps waiting, so this method never
                    // returns while reservations remain.
                    AgentLog.error(logTag, "Error while waiting for context to be released");
                }
                waitFor = manifest.getContextReservations();
            }
            int context = manifest.getMP4SplitContextPtr();
            // The pointer is zeroed before nativeCleanup, so a second call sees 0 and skips
            // cleanup.
            if (context != 0) {
                manifest.setMP4SplitContextPtr(0);
                AgentLog.debug(logTag, "Releasing MP4 context @ %d", context);
                nativeCleanup(context);
            }
        }
    }

    private static void releaseReservation(final MP4Manifest manifest) {
        synchronized (manifest) {
            manifest.unreserveContext();
            // notify wakes one waiter. releaseContext rereads the count after each wake-up and
            // waits again if it is still nonzero.
            manifest.notify();
        }
    }

    /**
     * The native status is mapped through ErrorMapper. Four known errors are thrown with their own
     * DRMError, and any other non-SUCCESS status is logged and thrown as UNEXPECTED_CONTENT_ERROR.
     * On success, the info object filled by the native call is returned.
     */
    public static TSSegmentInfo retrieveTSSegment(MP4Manifest manifest,
                                                  DRMContent.AudioTrack audioTrack,
                                                  List<DRMHeaderInfo> headers,
                                                  String url,
                                                  boolean enableCaching,
                                                  boolean inMemoryOnly) {
        reserveContext(manifest);
        try {
            TSSegmentInfo info = new TSSegmentInfo();
            DRMError drmError;

            // The first audio track counts as the default, and the comparison below is by
            // reference, not equals.
            final DRMContent.AudioTrack defaultAudioTrack = manifest.getAudioTracks().get(0);
            // For a non-default audio track, replace the default track's file name in the URL with this track's
            if (defaultAudioTrack != audioTrack) {
                // For example, with file name "movie", default track "en" and requested track
                // "fr", "movie-en" becomes "movie-fr". String.replace changes every occurrence.
                url = url.replace(manifest.getFileName() + "-" + defaultAudioTrack.mName,
                        manifest.getFileName() + "-" + audioTrack.mName);
            }

            int result = nativeRetrieveTSSegment(manifest.getMP4SplitContextPtr(),
                headers.toArray(new DRMHeaderInfo[headers.size()]), url, enableCaching, inMemoryOnly,
                manifest.isPIFF(), info);
            drmError = ErrorMapper.toDRMError(result);
            switch (drmError) {
                case SUCCESS:
                    break;
                case IO_HTTP_ERROR:
                    throw new DRMAgentException("HTTP error", drmError);
                case NO_RIGHTS:
                    throw new DRMAgentException("No rights", drmError);
                case IO_NETWORK_ERROR:
                    throw new DRMAgentException("Network error", drmError);
                case POLICY_CHECK_FAILURE:
                    throw new DRMAgentException("Policy check failed", drmError);
                default:
                    // Everything else is unexpected
                    AgentLog.error( logTag, "Error while retrieving media segment: " + result + " drmError: " + drmError);
                    throw new DRMAgentException("Error while retrieving media segment: " + result + " drmError: " + drmError,
                            DRMError.UNEXPECTED_CONTENT_ERROR);
            }
            return info;
        } finally {
            releaseReservation(manifest);
        }
    }

    // Native methods for various MP4Split services
    private static native String nativeRetrieveVariantPlaylist(int mp4SplitContextpPtr, String variantId);

    private static native void nativeCreateMP4Context(final String url, boolean isPIFF, int initialCacheSize, MP4Manifest manifestObject);

    private static native List<MP4NativeBridge$MP4TrackInfo> nativeRetrieveAvailableKeyIdentifiers(int MP4SplitContextPtr);

    private static native byte[] nativeRetrieveClientManifest(int MP4SplitContextPtr);

    private static native String nativeRetrieveBaseLocation(int MP4SplitContextPtr);

    private static native String nativeRetrieveAPID(int MP4SplitContextPtr);

    private static native int nativeRetrieveTSSegment(int MP4SplitContextPtr, DRMHeaderInfo headers[],
                                                      String resource, boolean cached, boolean inMemoryOnly, boolean createCRIRecord, TSSegmentInfo tsSegmentInfo);

    private static native Pair<ByteBuffer, Integer> nativeRetrieveFragment(int MP4SplitContextPtr, String channelName, boolean isURL);

    private static native int nativeCleanup(int MP4SplitContextPtr);
}
