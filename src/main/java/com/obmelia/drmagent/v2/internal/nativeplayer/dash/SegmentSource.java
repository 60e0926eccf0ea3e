/*
 * Serves a DASH presentation as HLS. It builds master and variant playlists from the parsed
 * tracks, and for each requested segment path it downloads the video chunk with its overlapping
 * audio chunks and passes them with a new TSSegmentInfo to a native mux call. applyTracks must run
 * first, since the other methods read tracksById and audioTrack. Segment requests share one
 * SegmentState, which getSegmentForPath rebuilds when the tracks or segment start differ. It then
 * takes the loader out of the state, muxes, releases the loader and updates track scores.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.dash;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.AgentLog;
import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.playlist.output.PlaylistWriter;
import com.obmelia.drmagent.v2.internal.playlist.HlsSegment;
import com.obmelia.drmagent.v2.internal.nativeplayer.TSSegmentInfo;
import com.obmelia.drmagent.v2.internal.nativeplayer.dash.Track.TrackSegment;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.HttpClient;

class SegmentSource {

    /**
     * Returns 0 on success. getSegmentForPath turns -22 and -7 into specific DRM errors and any
     * other nonzero value into a generic mux failure.
     */
    private static native int muxSegment(int clientId, TSSegmentInfo segmentInfo, Chunk[] chunks, int initChunkOffset,
                                         int numChunks, long videoStartPts, int numSegments, int numAudioChunks,
                                         long audioStartPts, int segmentIndex);


    private int programId;
    private URL baseUrl;
    /**
     * Shared by all getSegmentForPath calls; it holds the tracks, times and chunk list of the last
     * segment built.
     */
    private SegmentState state = new SegmentState();
    /**
     * When set, the next successful mux scores both tracks -1.0 instead of the segment start, then
     * clears the flag.
     */
    public boolean pendingReset;

    private Map<String, Track> tracksById;
    private Track audioTrack;
    /**
     * End time of the last segment written to a variant playlist, kept across playlist builds. A
     * later segment that starts more than 1 ms after it gets a discontinuity tag.
     */
    private double lastPlaylistTime;
    private boolean live;
    private Double targetDuration;

    /**
     * Segment paths have the form /index/trackId; for example, /12/v1 selects chunk 12 of track
     * v1. These are the names createVariantPlaylist writes.
     */
    private static final Pattern PATH_PATTERN = Pattern.compile("/(\\d+)/(.+)");

    public SegmentSource(int programId, URL baseUrl) {
        this.programId = programId;
        this.baseUrl = baseUrl;
    }

    /**
     * Keeps the current audio track if the new manifest still has its id. Otherwise it falls back
     * to the first track with mime type audio/mp4, and audioTrack stays null if there is none.
     */
    public final void applyTracks(DashManifestReader dashManifest) {
        this.tracksById = dashManifest.tracksById;
        this.live = dashManifest.live;
        this.targetDuration = dashManifest.targetDuration;
        if (this.audioTrack != null) {
            this.audioTrack = (Track)this.tracksById.get(this.audioTrack.trackId);
        }

        if (this.audioTrack == null) {
            for (final Map.Entry<String, Track> entry: this.tracksById.entrySet()) {
                final Track t = entry.getValue();
                if ("audio/mp4".equals(t.mimeType)) {
                    this.audioTrack = t;
                    break;
                }
            }
        }
    }

    /**
     * Unknown ids are ignored, so the previous audio track stays selected.
     */
    public final void selectTrack(String trackId) {
        Track selectedTrack = (Track) this.tracksById.get(trackId);
        if (selectedTrack != null) {
            this.audioTrack = selectedTrack;
        }
    }
    /**
     * With no supported levels, every video track is listed. Otherwise each level adds at most one
     * video track whose bit rate equals it exactly, in level order. audioTrack must be set.
     */
    public final String buildMasterPlaylist(List<DRMContent.VideoQualityLevel> supportedQualityLevels) {
        final StringBuilder sb = new StringBuilder();
        sb.append("#EXTM3U\n");
        if (supportedQualityLevels.size() == 0) {
            for (final Map.Entry<String, Track> entry: tracksById.entrySet()) {
                if (!"video/mp4".equals(entry.getValue().mimeType)) continue;
                // Bandwidth is the video plus audio bit rate with 10% headroom; for example,
                // 1,000,000 plus 128,000 gives 1,240,800.
                final int expectedBitRate = (int)(((double)(entry.getValue().bitRate + audioTrack.bitRate)) * 1.1);
                sb.append(String.format("#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=%d\n", expectedBitRate));
                sb.append(String.format("/%s\n", entry.getKey()));
            }
        }
        else {
            for (int i = 0; i < supportedQualityLevels.size(); i++)
                for (final Map.Entry<String, Track> entry: tracksById.entrySet()) {
                    Track track = entry.getValue();
                    if (track.mimeType.compareTo("video/mp4") == 0) {
                        final int videoBitRate = supportedQualityLevels.get(i).mBitRate;
                        if (videoBitRate == track.bitRate) {
                            final int expectedBitRate = (int)(((double)(track.bitRate + audioTrack.bitRate)) * 1.1);
                            sb.append(String.format("#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=%d\n", expectedBitRate));
                            sb.append(String.format("/%s\n", entry.getKey()));
                            break;
                        }
                    }
                }
        }
        return sb.toString();
    }

    /**
     * subPath is a slash followed by a track id, and the slash is dropped for the lookup.
     */
    public final void createVariantPlaylist(String subPath, PlaylistWriter response)
    {
        Track track = (Track) this.tracksById.get(subPath.substring(1, subPath.length()));
        if (track == null)
            AgentLog.warn("dash.SegmentSource", "[createVariantPlaylist] unknown path id");
        else {
            response.open(this.baseUrl, 20000);
            // Target duration is the larger of the manifest value and the longest chunk, rounded
            // up; for example, a 5.2 s chunk gives 6.
            double targetDuration = 0.0;
            if (this.targetDuration != null) {
                targetDuration = this.targetDuration.doubleValue();
            }
            for( Iterator ci = track.chunks.iterator(); ci.hasNext();) {
                TrackSegment chunk = (TrackSegment)ci.next();
                double dur = chunk.durationSeconds * 1.0;
                if (dur > targetDuration) {
                    targetDuration = dur;
                }
            }
            response.setTargetDuration((int)Math.ceil(targetDuration));
            // The audio track bounds the playlist: lastStart is where its final chunk ends, and
            // firstStart is where its first chunk begins. Both reads need a non-empty audio chunk
            // list.
            TrackSegment lastAudio = (TrackSegment)this.audioTrack.chunks.get(this.audioTrack.chunks.size() - 1);
            double lastStart = lastAudio.startSeconds + lastAudio.durationSeconds;
            double firstStart = ((TrackSegment)this.audioTrack.chunks.get(0)).startSeconds;

            HlsSegment currentSegment = new HlsSegment(this.baseUrl);
            boolean first = true;
            for (int i = 0; i < track.chunks.size(); ++i) {
                TrackSegment mediaSegment = (TrackSegment)track.chunks.get(i);
                double mediaEnd = mediaSegment.startSeconds + mediaSegment.durationSeconds;
                // In live mode, the listing stops at the first video chunk that ends more than 1
                // ms after the audio ends.
                if (this.live && (mediaEnd - lastStart) > 0.001) {
                    break;
                }
                if (firstStart > mediaEnd) {
                    // ends before the first audio segment starts, so it is left out
                }
                else {
                    // Live playlists take their media sequence from the first listed segment.
                    if (first && this.live) {
                        response.setMediaSequence(mediaSegment._sequence);
                    }
                    first = false;
                    if (this.lastPlaylistTime != 0.0 && (mediaSegment.startSeconds - this.lastPlaylistTime) > 0.001) {
                        response.addDiscontinuity();
                    }
                    this.lastPlaylistTime = mediaEnd;
                    // EXTINF carries the duration rounded to whole seconds, so 5.96 s is written
                    // as 6.
                    int duration = (int)Math.round(mediaSegment.durationSeconds);
                    // The name uses the chunk index i, which PATH_PATTERN maps back to this chunk
                    // in getSegmentForPath.
                    String segmentName = "/" + Integer.toString(i) + "/" + track.trackId;
                    currentSegment.setDuration((float)duration);
                    currentSegment.addTag("#EXTINF:" + duration + ",");
                    try {
                        currentSegment.setUri(new URL(this.baseUrl, segmentName));
                    }catch(MalformedURLException e){ }
                    currentSegment.setName(segmentName);
                    currentSegment.setIndex(i);
                    response.addSegment(currentSegment);
                }
            }
            // Only non-live playlists are closed with EXT-X-ENDLIST.
            if (!this.live) {
                response.writeTag(true, "#EXT-X-ENDLIST");
            }
            response.finish(null);
        }
    }
    /**
     * Releases any loader still held in the state when the source is collected.
     */
    protected void finalize() throws Throwable
    {
        if (this.state.loader != null) {
            this.state.loader.release();
        }
        super.finalize();
    }

    public final TSSegmentInfo getSegmentForPath(String subPath) {
        // Start of the interval used for throughput, which covers parsing, loading and muxing.
        long requestStartTime = System.currentTimeMillis();

        Matcher m = PATH_PATTERN.matcher(subPath);
        if (!m.matches()) {
            AgentLog.warn("dash.SegmentSource", "[getSegmentForPath] bad path format");
            return null;
        }
        final int segNumber = Integer.parseInt(m.group(1));
        Track videoTrack = (Track) this.tracksById.get(m.group(2));
        if (videoTrack == null) {
            AgentLog.warn("dash.SegmentSource", "[getSegmentForPath] unknown video track id");
            return null;
        }

        // An index outside the track's chunk list makes get throw here.
        TrackSegment requestedSegment = (TrackSegment) videoTrack.chunks.get(segNumber);
        // A leftover loader is reused only if it was built for this audio track, this video track
        // and this start time. Otherwise it is released.
        if (this.state.loader != null && (this.state._audioTrack != this.audioTrack || this.state._videoTrack != videoTrack || requestedSegment.startSeconds != this.state._startTime)) {
            this.state.loader.release();
            this.state.loader = null;
        }

        if (this.state.loader == null) {
            // Tracks that are being switched away from are scored -1.0.
            if (this.state._audioTrack != null && this.state._audioTrack != this.audioTrack) {
                this.state._audioTrack.updateScore(-1.0);
            }

            if (this.state._videoTrack != null && this.state._videoTrack != videoTrack) {
                this.state._videoTrack.updateScore(-1.0);
            }
            this.state._audioTrack = this.audioTrack;
            this.state._videoTrack = videoTrack;
            this.state._startPts = requestedSegment.pts;
            this.state._startTime = requestedSegment.startSeconds;
            // Chunk order is the video init chunk if any, then the video segment, then the audio
            // init chunk if any, then the overlapping audio chunks.
            this.state._chunks = new ArrayList();
            if (this.state._videoTrack.initChunk != null) {
                this.state._chunks.add(this.state._videoTrack.initChunk);
            }
            this.state._chunks.add(requestedSegment);
            this.state._segmentOffset = 0;
            // Both _chunkCount and _totalChunks are taken before any audio is appended, so each
            // equals the video chunk count, which is 1 or 2.
            this.state._chunkCount = this.state._chunks.size();
            double videoStart = requestedSegment.startSeconds;
            double videoEnd = requestedSegment.startSeconds + requestedSegment.durationSeconds;
            this.state._totalChunks = this.state._chunks.size();
            this.state._audioChunkCount = 0;
            this.state._audioStartTime = 0L;

            // Collect the audio chunks overlapping the video segment
            for (final Iterator mediaSegment = this.state._audioTrack.chunks.iterator(); mediaSegment.hasNext();) {
                TrackSegment chunk = (TrackSegment)mediaSegment.next();
                // An audio chunk is kept if it ends after the video start and begins before the
                // video end. For video from 10 to 12 s, audio from 9 to 10.5 s is kept and audio
                // from 8 to 10 s is skipped. The loop stops at the first chunk starting at or
                // after the video end, which relies on time order.
                if (chunk.startSeconds + chunk.durationSeconds <= videoStart) {
                    continue;
                }
                if (chunk.startSeconds >= videoEnd) {
                    break;
                }

                // The audio init chunk is added once, ahead of the first overlapping chunk, and
                // counts in _audioChunkCount. _audioStartTime is set only here, so it stays 0 when
                // there is no audio init chunk.
                if (this.state._audioChunkCount == 0 && this.state._audioTrack.initChunk != null) {
                    this.state._chunks.add(this.state._audioTrack.initChunk);
                    this.state._audioChunkCount++;
                    this.state._audioStartTime = chunk.pts;
                }
                this.state._chunks.add(chunk);
                this.state._audioChunkCount++;
            }
            if (this.state._audioChunkCount == 0) {
                AgentLog.warn("dash.SegmentSource", "no audio chunks found for video fragment, expect mux problems");
            }

            // Each rebuilt state gets its own HTTP client, configured for baseUrl when a
            // configurator is present.
            HttpClient client = AgentLog.createHttpClient();
            if (AgentLog.clientConfigurator != null) {
                AgentLog.clientConfigurator.setupClient(client, this.baseUrl);
            }

            this.state.loader = new SegmentLoader(client);
            this.state.loader.load(this.state._chunks);
        }

        // Take the loader out of the state for the mux job
        SegmentLoader loader = this.state.loader;
        this.state.loader = null;
        loader.readSize();
        Chunk[] chunks = new Chunk[this.state._chunks.size()];
        this.state._chunks.toArray(chunks);

        // Run mux
        TSSegmentInfo segmentInfo = new TSSegmentInfo();
        int result = muxSegment(programId, segmentInfo, chunks, state._segmentOffset, state._chunkCount, state._startPts,
                state._totalChunks, state._audioChunkCount, state._audioStartTime, segNumber);
        // Set from the manifest track before the result is checked.
        segmentInfo._videoBitRate = videoTrack.bitRate;

        if (result != 0) {
            AgentLog.error("dash.SegmentSource", "segment mux failed, err=%d", result);
            // Released before throwing, since the state no longer holds the loader.
            loader.release();
            switch ( result )
            {
                case -22:
                    throw new DRMAgentException( "Policy check failed", DRMError.POLICY_CHECK_FAILURE );
                case -7:
                    throw new DRMAgentException( "No rights", DRMError.NO_RIGHTS );
                default:
                    // Only the generic failure also reports SEGMENT_MUX_ERROR through the native
                    // error callback.
                    DRMAgentNativeBridge.nativeErrorCallback(DRMError.SEGMENT_MUX_ERROR, baseUrl);
                    throw new DRMAgentException("Segment mux failed");
            }
        }
        else
        {
            // Update throughput info
            long requestEndTime = System.currentTimeMillis();
            long duration = requestEndTime - requestStartTime;
            // A request taking under 1 ms reports throughput 0 instead of dividing by zero.
            if (duration == 0) {
                segmentInfo._throughPut = 0;
            }
            else {
                // Throughput is in bytes per second. For example, 500,000 bytes in 250 ms gives
                // 2,000,000. The product is computed as a long.
                segmentInfo._throughPut = (int) ((long) segmentInfo._segmentSize * 1000 / duration);
            }

            // The output size divided by the loader's getMuxRatio value, used only in the debug
            // log.
            double ratio = (double) segmentInfo._segmentSize / loader.getMuxRatio();
            loader.release();
            AgentLog.debug("dash.SegmentSource", "MP4 mux ratio: " + ratio + " , throughput = " + segmentInfo._throughPut
                    + " bytes/sec, bitrate = " + segmentInfo._videoBitRate + " bps");
            // Both tracks are scored with the segment start in seconds, or with -1.0 once after
            // pendingReset is set.
            double score = requestedSegment.startSeconds;
            if (this.pendingReset) {
                this.pendingReset = false;
                score = -1.0;
            }

            this.state._videoTrack.updateScore(score);
            this.state._audioTrack.updateScore(score);

            return segmentInfo;
        }
      }
}
