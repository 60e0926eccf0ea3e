/*
 * Forwards playback statistics calls to the shared StatsManager, gating each one on a flag taken
 * from the current Playable's metadata. updateMediaSource must run for each new source: it sets
 * the flag from isPodCast and, when reporting, passes the source's ids and flags to the manager.
 * Until it runs the flag is false and every call is dropped.
 */
package uk.co.quarator.android.iplayerradio.nativeplayerhls;

import android.content.Context;

import uk.co.quarator.android.iplayerradio.stats.StatsManager;

/**
 * This is a wrapper that passes calls made to it through to the stats manager, unless the current media source is a podcast.
 */
public class StatsWrapper {

    private final StatsManager statsManager;
    /**
     * Package-visible; false until updateMediaSource runs, so calls made before then are ignored.
     */
    boolean reportStats;

    public StatsWrapper(final Context context) {
        statsManager = StatsManager.getInstance(context);
    }

    public void updateMediaSource(Playable dataSource) {
        Playable.MetaData meta = dataSource.getMetaData();
        reportStats = !meta.isPodCast();
        if (reportStats) {
            // Two of the boolean arguments are the inverse of isClip; the other two are fixed.
            statsManager.updateMediaSource(meta.getEpisodePid(), meta.getVersionPid(), meta.getStationId(),
                    meta.isOnDemand(), true, !meta.isClip(), false, !meta.isClip());
        }
    }

    public void setDuration(final int duration) {
        if (reportStats) {
            statsManager.setDuration(duration);
        }
    }

    public void trackAVPauseEvent(final int position) {
        if (reportStats) {
            statsManager.trackAVPauseEvent(position);
        }
    }

    public void trackAVStopEvent(final int position) {
        if (reportStats) {
            statsManager.trackAVStopEvent(position);
        }
    }

    public void trackAVSeekEvent(final int fromPosition, final int toPosition) {
        if (reportStats) {
            statsManager.trackAVSeekEvent(fromPosition, toPosition);
        }
    }

    public void trackAVBufferEvent(final int position) {
        if (reportStats) {
            statsManager.trackAVBufferEvent(position);
        }
    }

    public void trackAVResumeEvent(final int position) {
        if (reportStats) {
            statsManager.trackAVResumeEvent(position);
        }
    }

    public void trackAVError(final int position, final String mediaPlayerError) {
        if (reportStats) {
            statsManager.trackAVError(position, mediaPlayerError);
        }
    }

    public void trackAVPlayInitiated(final int position) {
        if (reportStats) {
            statsManager.trackAVPlayInitiated(position);
        }
    }

    /**
     * Registered only when reporting, so a podcast source never installs a position provider.
     */
    public void setPositionProvider(final IstatsUpdater.PositionProvider positionProvider) {

        if (reportStats) {
            statsManager.setPositionProvider(positionProvider);
        }
    }

    public void trackAVEndEvent(final int position) {
        if (reportStats) {
            statsManager.trackAVEndEvent(position);
        }
    }

    /**
     * Like every track method here, events dropped while the flag is false are not queued or
     * replayed later.
     */
    public void trackAVPlayEvent(final int position) {
        if (reportStats) {
            statsManager.trackAVPlayEvent(position);
        }
    }
}
