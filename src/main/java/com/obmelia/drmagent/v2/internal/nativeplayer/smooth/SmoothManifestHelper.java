/*
 * Stateless static helpers over Smooth Streaming data: configure edits a session's quality-level
 * list in place, findChunk searches a chunk list, and buildFragmentUrl fills in URL placeholders.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.smooth;

import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.internal.PlayerType;

import java.util.Iterator;
import java.util.List;

/**
 * Helpers over Smooth Streaming manifests: fitting a manifest to the player, finding the fragment
 * at a time and building a fragment's URL.
 */
public final class SmoothManifestHelper {

    private SmoothManifestHelper() {
    }

    /**
     * Fits the manifest to the player: the agent's native players decode H.264 video only, so the
     * other video quality levels are dropped for them.
     */
    public static void configure(PlayerType playerType, SmoothSession session) {
        // A null session, or a player type that PlayerType.isNativePlayer rejects, leaves
        // everything as it was.
        if (session == null || !PlayerType.isNativePlayer(playerType)) {
            return;
        }
        // Removal goes through the iterator of the list that getQualityLevels returns, so that
        // list itself loses its non-H.264 entries.
        for (Iterator<SmoothSession.VideoQualityLevel> it = session.getQualityLevels().iterator(); it.hasNext(); ) {
            if (it.next().mVideoCodec != DRMContent.VideoCodec.H264) {
                it.remove();
            }
        }
    }

    /** The fragment playing at the time: the last one starting at or before it (else the first). */
    public static SmoothSession$Chunk findChunk(List<SmoothSession$Chunk> chunks, long time) {
        // Expects chunks sorted by start time, since the loop stops at the first later start.
        // Example: with starts 0, 20000000 and 40000000, time 25000000 gives the second chunk,
        // time -1 gives the first, and an empty list gives null.
        SmoothSession$Chunk found = chunks.isEmpty() ? null : chunks.get(0);
        for (SmoothSession$Chunk chunk : chunks) {
            if (chunk.getStartTime() > time) {
                break;
            }
            found = chunk;
        }
        return found;
    }

    /** The stream's URL template with the bitrate and start time filled in. */
    public static String buildFragmentUrl(String urlTemplate, Integer bitrate, long startTime, long duration) {
        // Both spellings of each placeholder are replaced. Example:
        // QualityLevels({bitrate})/Fragments(video={start time}) with 1500000 and 20000000 gives
        // QualityLevels(1500000)/Fragments(video=20000000), and a null bitrate writes the text
        // null.
        return urlTemplate.replace("{bitrate}", String.valueOf(bitrate)).replace("{Bitrate}", String.valueOf(bitrate))
                .replace("{start time}", String.valueOf(startTime)).replace("{start_time}", String.valueOf(startTime));
    }
}
