/*
 * Receives QoS events through report and files them into per-session PlaybackStatistics, created
 * on a session's first event. It also keeps one shared NetworkStatistics, updated from each
 * fragment's size and duration. setEnabled gates collection, endSession blocks a session for good,
 * and the QOSManager methods read or clear what was collected. Every method locks the reporter, so
 * events and reads from different threads do not interleave.
 */
package com.obmelia.drmagent.v2.internal.qos;

import com.obmelia.drmagent.v2.qos.QOSInfo;
import com.obmelia.drmagent.v2.qos.QOSManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Collects the QoS events of playback sessions while QoS is enabled: per session its fragments,
 * bitrate switches and errors, and over all sessions the incoming network traffic. A session that
 * has ended collects no more.
 */
public class QosReporter implements QOSManager {

    /**
     * Off by default: events reported before setEnabled(true) are dropped, not queued.
     */
    private boolean enabled = false;

    private final Map<UUID, QOSInfo.PlaybackStatistics> playbackStatistics = new LinkedHashMap<UUID, QOSInfo.PlaybackStatistics>();

    /**
     * Never emptied: clearing statistics does not reopen an ended session, so later events for its
     * id are still ignored.
     */
    private final Set<UUID> endedSessions = new HashSet<UUID>();

    /**
     * clearNetworkStatistics replaces this object instead of resetting it.
     */
    private QOSInfo.NetworkStatistics networkStatistics = new QOSInfo.NetworkStatistics();

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public synchronized boolean isQOSEnabled() {
        return enabled;
    }

    public synchronized void report(QosEvents.Event event) {
        if (!enabled || endedSessions.contains(event.sessionId)) {
            return;
        }
        QOSInfo.PlaybackStatistics statistics = playbackStatistics.get(event.sessionId);
        if (statistics == null) {
            // The URI of a session's first event is recorded for the whole session. An event of
            // any other subclass still creates this entry.
            statistics = new QOSInfo.PlaybackStatistics(event.sessionId, event.uri);
            playbackStatistics.put(event.sessionId, statistics);
        }
        if (event instanceof QosEvents.MediaFragmentEvent) {
            QOSInfo.MediaFragmentDownload download = ((QosEvents.MediaFragmentEvent) event).download;
            // Any client type other than CDN is counted as a player download.
            if (download.mDownloadClientType == QOSInfo.DownloadClientType.CDN) {
                statistics.mSegmentsDownloadedFromCDN.add(download);
            } else {
                statistics.mSegmentsDownloadedByPlayer.add(download);
            }
            if (download.mMediaFragment != null) {
                // A fragment without media fragment data is added to the session's lists but not
                // to the network totals.
                countIncoming(download.mMediaFragment.mDataSize, download.mMediaFragment.mDuration);
            }
        } else if (event instanceof QosEvents.BitrateSwitchEvent) {
            statistics.mBitrateSwitches.add(((QosEvents.BitrateSwitchEvent) event).bitrateSwitch);
        } else if (event instanceof ErrorReport) {
            statistics.mErrors.add(((ErrorReport) event).error);
        }
    }

    private void countIncoming(long bytes, long durationMs) {
        // The last values are overwritten by every fragment, while the totals accumulate.
        networkStatistics.mLastNumberOfBytesIn = bytes;
        networkStatistics.mLastDownloadDurationIn = durationMs;
        networkStatistics.mTotalNumberOfBytesIn += bytes;
        networkStatistics.mTotalDownloadDurationIn += durationMs;
        // Guards against division by zero while only zero-duration fragments have been seen; the
        // average then keeps its previous value.
        if (networkStatistics.mTotalDownloadDurationIn > 0) {
            // Gives bytes per second from milliseconds: 500000 bytes over 250 ms give 500000 *
            // 1000 / 250 = 2000000, by integer division.
            networkStatistics.mAverageBytesPerSecondIn = networkStatistics.mTotalNumberOfBytesIn * 1000 / networkStatistics.mTotalDownloadDurationIn;
        }
    }

    public synchronized void endSession(UUID sessionId) {
        endedSessions.add(sessionId);
    }

    @Override
    public synchronized QOSInfo.PlaybackStatistics getPlaybackStatistics(UUID sessionID) {
        // Null for a session with no recorded event, or whose statistics were cleared.
        return playbackStatistics.get(sessionID);
    }

    @Override
    public synchronized void clearPlaybackStatistics(UUID sessionID) {
        // Only drops the data; a session not yet ended starts a new entry on its next event.
        playbackStatistics.remove(sessionID);
    }

    @Override
    public synchronized List<UUID> getSessionIdentifiers() {
        return new ArrayList<UUID>(playbackStatistics.keySet());
    }

    @Override
    public synchronized void clearPlaybackStatistics() {
        playbackStatistics.clear();
    }

    @Override
    public synchronized QOSInfo.NetworkStatistics getNetworkStatistics() {
        // Returns the live object, which later fragments keep updating. After
        // clearNetworkStatistics, a reference obtained earlier no longer changes.
        return networkStatistics;
    }

    @Override
    public synchronized void clearNetworkStatistics() {
        networkStatistics = new QOSInfo.NetworkStatistics();
    }
}
