/*
 * Reports a download's progress as a float, read from DownloadStats each time getPercent is
 * called; nothing is cached here.
 */
package uk.co.quarator.android.iplayerradiov2.downloads.events;

import uk.co.quarator.download.DownloadStats;

public final class DownloadProgress {

    private DownloadStats stats;

    DownloadProgress(DownloadStats stats) {
        this.stats = stats;
    }

    public float getPercent() {
        return stats.getProgress();
    }

}
