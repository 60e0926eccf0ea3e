/*
 * Offers voice search at most one result, a "play all downloads" entry, built from the current
 * download list. loadStationGroups reads every download synchronously and keeps those that
 * isPlayableDownload accepts. It wraps them in a single PlayQueueAction whose only spoken query
 * comes from a string resource. The callback is called exactly once, on the calling thread, with
 * either that one entry or an empty list.
 */
package uk.co.quarator.android.iplayerradiov2.incar;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.SettingsReader;
import uk.co.quarator.android.iplayerradiov2.downloads.model.DownloadItemReader;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadQueueItem;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadQueueItem.DownloadStatus;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadQueueItem.DownloadType;
import uk.co.quarator.android.iplayerradiov2.model.QueueableItem;
import uk.co.quarator.android.iplayerradiov2.modelServices.ModelServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.downloads.DownloadServices;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueContextImpl;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueType;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.DownloadsSelectedMsg;

/**
 * Provides a "play all downloads" option, but only if there are playable downloads available
 */
public class DownloadsVoiceProvider implements StationGroupLoader {

    /**
     * Read twice: here, for the parental-control filter, and later by PlayQueueAction when the
     * chosen result is applied.
     */
    private final SettingsReader appContext;
    private final Resources resources;
    private DownloadServices downloadServices;

    public DownloadsVoiceProvider(SettingsReader appContext, ModelServices modelServices, Resources resources) {
        this.appContext = appContext;
        downloadServices = modelServices.getDownloadServices();
        this.resources = resources;
    }

    @Override
    public void loadStationGroups(String query, ResultCallback callback) {
        // Note: result is either empty or has a single entry (the group entry representing the playable downloads)

        List<QueueableItem> playableDownloads = new ArrayList<QueueableItem>();
        List<DownloadQueueItem> allDownloads = downloadServices.getAllDownloads();

        for (DownloadQueueItem d : allDownloads) {
            if (isPlayableDownload(d)) {
                playableDownloads.add(d);
            }
        }

        // Capacity 1 because at most one group entry is ever added.
        List<SearchResult> results = new ArrayList<SearchResult>(1);

        // With nothing playable the list stays empty, so voice search never sees an entry that
        // would play nothing.
        if (!playableDownloads.isEmpty()) {
            // The queue context carries the resource label, the downloads message and the
            // VOICE_DOWNLOADS type, with the final flag false.
            PlayQueueContextImpl context = new PlayQueueContextImpl(resources.getString(R.string.downloads_play_queue_context_label), new DownloadsSelectedMsg(), PlayQueueType.VOICE_DOWNLOADS, false);
            PlayQueueAction playableDownloadsAction = new PlayQueueAction(appContext, context);
            playableDownloadsAction.setItems(playableDownloads);

            SearchResult groupSearchResult = new SearchResult(playableDownloadsAction);
            // addQuery normalizes this phrase, so a spoken query must equal its lower-cased,
            // hyphen-free form, or be longer than 10 characters and contained in it.
            groupSearchResult.addQuery(resources.getString(R.string.incar_play_all_downloads_search_command));
            results.add(groupSearchResult);
        }

        // The callback fires even when the list is empty, so the caller's countdown still advances
        // for this provider.
        callback.onResults(results);
    }

    /**
     * A download is playable only if it is completed, is not expired, and is not guidance-flagged
     * while parental control is on. Expiry is checked only for DrmStream downloads. For example, a
     * completed DrmStream item that has expired is rejected, while a completed item of another
     * type is never checked for expiry.
     */
    private boolean isPlayableDownload(DownloadQueueItem download) {
        boolean completed = download.getStatus() == DownloadStatus.Completed;
        boolean isOnDemand = download.getType() == DownloadType.DrmStream;
        boolean expired = false;

        if (isOnDemand) {
            expired = new DownloadItemReader(download).isExpired();
        }

        return completed && !expired && !(appContext.isParentalControlEnabled() && download.hasGuidance());
    }

}
