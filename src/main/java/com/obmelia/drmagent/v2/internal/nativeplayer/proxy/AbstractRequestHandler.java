/*
 * Serves playlist and media-segment requests that arrive as UrlMapper entries, returning each as a
 * ContentResponse. getContentResponse copies the content type, plus the offset and data index when
 * the offset is nonzero, then picks a path by entry type. Root and variant playlists are handled
 * here; media segments go to the subclass's handleMediaSegment. Playlist handling notifies the
 * player helper, compares the requested bitrate with the last one to report switches, and rebuilds
 * the variant playlist when the entry has no usable cached content. Failures are logged and
 * rethrown as DRMAgentException.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.proxy;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.AgentLog;
import com.obmelia.drmagent.v2.internal.hls.playlist.VariantPlaylist;
import com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerHelper;
import com.obmelia.drmagent.v2.internal.nativeplayer.UrlMapper;
import com.obmelia.drmagent.v2.internal.nativeplayer.UrlMapper.MappedEntry;

import java.net.MalformedURLException;

public abstract class AbstractRequestHandler implements RequestHandler {

    public static String TAG = "AbstractRequestHandler";

    /**
     * Required for bitrate switches and playlist rebuilds, which call it without a null check;
     * only the notify and throughput helpers tolerate null.
     */
    private NativePlayerHelper _nativePlayerHelper;

    /**
     * Starts at 0, so the first playlist request with a nonzero bitrate is reported as a switch up
     * from 0.
     */
    private int _lastRequestedBitrate = 0;

    public AbstractRequestHandler(final NativePlayerHelper playerHelper) {
        _nativePlayerHelper = playerHelper;
    }

    /**
     * Returns the original URL mapped to a proxied target; on a miss it logs, clears every mapping
     * in UrlMapper and returns null.
     */
    public String resolveURL(final String target) {
        final MappedEntry entry = UrlMapper.lookup(target);

        if (entry != null) {
            return entry.url;
        } else {
            AgentLog.error(TAG, "Could not resolve URL for %s", target);
            UrlMapper.clear();
        }

        return null;
    }

    @Override
    public ContentResponse getContentResponse(final MappedEntry entry) {
        try {
            if (AgentLog.isDebugEnabled()) {
                new StringBuilder().append("Mapped entry: ").append(entry.type);
                new StringBuilder().append("Entry details: ").append(entry);
            }

            final ContentResponse response = new ContentResponse();

            response.contentType = entry.contentType;

            // An offset of 0 means the whole resource, so offset and data index are copied only
            // for partial requests.
            final boolean partialContent = entry.offset != 0;

            if (partialContent) {
                response.offset = entry.offset;
                response.index = entry.dataIndex;
            }

            // Any other entry type returns the response with only the content type and offset
            // fields filled in.
            switch (entry.type) {
                case ROOT_PLAYLIST:
                case PLAYLIST:
                    handlePlaylistRequest(entry, response);
                    break;

                case MEDIA_SEGMENT:
                    handleMediaSegment(entry, response);
                    break;
            }

            return response;

        } catch (final DRMAgentException e) {
            AgentLog.error(TAG, "DRM exception while retrieving payload: " + e.getMessage(), e);
            throw e;
        } catch (final Throwable e) {
            AgentLog.error(TAG, "Error retrieving payload: " + e.getMessage(), e);
            throw new DRMAgentException(e.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR);
        }
    }

    protected void handlePlaylistRequest(final MappedEntry entry, final ContentResponse response) throws MalformedURLException {
        signalPlaylistRequest(entry);

        final long t0 = System.currentTimeMillis();

        // Check if a bitrate switch has occurred
        final int requestedBitrate = entry.bitrate == 0 ? entry.defaultBitrate : entry.bitrate;

        // With the last value 0 and a request for 800000, this logs "up", calls onBitrateSwitch(0,
        // 800000) and stores 800000 for the next comparison.
        if (_lastRequestedBitrate != requestedBitrate) {
            AgentLog.debug(TAG, "Bitrate switch detected: %d -> %d (%s)",
                    _lastRequestedBitrate,
                    requestedBitrate,
                    requestedBitrate > _lastRequestedBitrate ? "up" : "down");

            _nativePlayerHelper.onBitrateSwitch(_lastRequestedBitrate, requestedBitrate);

            _lastRequestedBitrate = requestedBitrate;
        }

        // The playlist is rebuilt unless the entry came from cache with non-empty content;
        // fromCache true with a zero-length array still triggers a rebuild.
        if (!entry.fromCache || entry.content == null || entry.content.length <= 0) {
            prepareVariantPlaylist(entry, entry.variantName);
        }

        response.body = entry.content;
        // A null body is reported as length 0.
        response.contentLength = response.body == null ? 0 : response.body.length;
        response.handled = true;
        // The target bandwidth is the helper's current throughput, or 0 without a helper.
        response.targetBandwidth = getPlaylistThroughput();

        if (AgentLog.isDebugEnabled()) {
            (new Object[1])[0] = System.currentTimeMillis() - t0;
            (new Object[1])[0] = entry.fromCache ? "yes" : "no";
            (new Object[1])[0] = new String(entry.content);
        }
    }

    protected void signalPlaylistRequest(final MappedEntry entry) throws MalformedURLException {
        if (_nativePlayerHelper != null) {
            _nativePlayerHelper.notifyPlaylistRequest(entry);
        }
    }

    protected int getPlaylistThroughput() {
        return _nativePlayerHelper == null ? 0 : _nativePlayerHelper.getThroughput();
    }

    protected abstract void handleMediaSegment(MappedEntry entry, ContentResponse data);

    /**
     * Fetches the variant by variantKey, lets the helper prepare it for this entry, and stores it
     * back. It then writes the playlist data into the mapped entry itself, so later requests for
     * the entry can reuse it. The target argument is used only in the log line.
     */
    private void prepareVariantPlaylist(final MappedEntry entry, final String target) throws MalformedURLException {
        final int initialBandwidth = entry.bitrate == 0 ? entry.defaultBitrate : entry.bitrate;

        AgentLog.debug(TAG, "Preparing playlist for: %s (%s/%d), retrieving again", target, entry.url, initialBandwidth);

        final VariantPlaylist vp = _nativePlayerHelper.getVariantPlaylist(entry.variantKey);

        _nativePlayerHelper.prepareVariant(entry, vp);

        // Read before the store call, so fromCache reflects the playlist's state right after
        // prepareVariant.
        final boolean updated = vp.isUpdated();

        _nativePlayerHelper.storeVariantPlaylist(entry.variantKey, vp);

        entry.content = vp.getData();
        entry.fromCache = updated;
    }
}
