/*
 * Gathers the completed downloads that may be played and sorts them by the downloads sort setting.
 * Each one becomes a PlayableMediaItem with a matching play queue entry. Each item then gets a
 * thumbnail request chosen by its download type, and every outcome counts one arrival on the
 * load's CountdownTrigger. The trigger's callback sends the listener the play queue with a
 * Downloads context, then the items in sorted order. The itemsById and countdown fields are
 * per-load state. Callbacks reach them only through values captured while that load's loop runs.
 */
package uk.co.quarator.android.iplayerradiov2.auto.browse;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.SettingsReader;
import uk.co.quarator.android.iplayerradiov2.auto.BrowserListener;
import uk.co.quarator.android.iplayerradiov2.auto.CountdownTrigger;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.downloads.enough.DownloadDetails;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadQueueItem;
import uk.co.quarator.android.iplayerradiov2.downloads.model.DownloadItemReader;
import uk.co.quarator.android.iplayerradiov2.downloads.status.DownloadedEpisodeDetails;
import uk.co.quarator.android.iplayerradiov2.downloads.status.EpisodeDetails;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ModelServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.downloads.DownloadServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.podcasts.PodcastServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeServices;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueContext;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueContextImpl;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueEntryCreator;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueType;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.DownloadsSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.downloads.DownloadsSorter;

/**
 * Loads and provides the playable items of the 'Downloads' category.
 */
public final class DownloadsLoader
{
    private final SettingsReader settings;
    private final DownloadServices downloadServices;
    private final PodcastServices podcastServices;
    private final ProgrammeServices programmeServices;
    private final TaskQueue imageService;
    /**
     * Each load gets its own countdown; pending thumbnails keep counting toward the load that
     * requested them.
     */
    private CountdownTrigger countdown;

    /**
     * This map is replaced on every non-empty load; each pending thumbnail updates the map of its
     * own load.
     */
    private LinkedHashMap<String, PlayableMediaItem> itemsById;
    private BrowserListener listener;


    public DownloadsLoader(SettingsReader settings, ModelServices services, TaskQueue imageService)
    {
        this.settings = settings;
        downloadServices = services.getDownloadServices();
        podcastServices = services.getPodcastServices();
        programmeServices = services.getProgrammeServices();
        this.imageService = imageService;
        countdown = new CountdownTrigger();
    }


    /**
     * Passes the playable downloaded items to the listener.
     */
    public void loadDownloads(final Resources resources, String parentId, final BrowserListener listener)
    {
        List<DownloadQueueItem> items = new ArrayList<>();

        // Only downloads passing isPlayable are kept, so in-progress, expired DRM or barred items
        // reach neither the queue nor the list.
        for (DownloadQueueItem d : downloadServices.getAllDownloads())
        {
            if (isPlayable(d))
            {
                items.add(d);
            }
        }

        // Sorting comes before queue creation, so the play queue and the browse list share one
        // order.
        items = DownloadsSorter.sortDownloads(settings.getDownloadsSort(), items);

        // The queue is created even when items is empty, but only the non-empty branch delivers
        // it.
        PlayQueueEntryCreator entryCreator = new PlayQueueEntryCreator(settings.isParentalControlEnabled(), false);
        final List queue = entryCreator.createPlayQueue(items);

        if (!items.isEmpty())
        {
            final int n = items.size();
            // The callback below closes over loadItems, not the field, so a later load replacing
            // itemsById does not change which items this load reports.
            final LinkedHashMap<String, PlayableMediaItem> loadItems = new LinkedHashMap<>(n);
            itemsById = loadItems;
            // The latest listener is also kept in a field; onComplete uses the listener of its
            // own load.
            this.listener = listener;

            // reset is called before the loop because an item without an image task counts its
            // arrival synchronously inside that loop.
            countdown = new CountdownTrigger();
            countdown.reset(n, new CountdownTrigger.CompletionCallback() {
                @Override
                public void onComplete()
                {
                    // resources is only read here, once all thumbnails are in. The queue is sent
                    // before the items.
                    String ctxtTitle = resources.getString(R.string.downloads_play_queue_context_label);
                    PlayQueueContext context = new PlayQueueContextImpl(ctxtTitle, new DownloadsSelectedMsg(),
                                                                        PlayQueueType.AUTOPLAY, false);

                    listener.onQueueChanged(queue, context);
                    listener.onItemsLoaded(new ArrayList(loadItems.values()));
                }
            });

            for (DownloadQueueItem d : items)
            {
                // Keyed by the download's unique id. The entry is stored before loadThumbnail so
                // that a synchronous arrival can find it.
                itemsById.put(d.getUniqueId(), toPlayableItem(d));
                loadThumbnail(d);
            }
        }
        else
        {
            listener.onItemsLoaded(Collections.emptyList());
        }
    }


    /**
     * Requires three things: Completed status, not an expired DRM stream, and no guidance while
     * parental control is on. Only DrmStream items are checked for expiry; other types count as
     * unexpired. Example: a completed Podcast with guidance is playable with parental control off
     * and rejected with it on.
     */
    private boolean isPlayable(DownloadQueueItem item)
    {
        boolean downloadReady = (item.getStatus() == DownloadQueueItem.DownloadStatus.Completed);

        boolean isDrmAndExpired = false;

        if (item.getType() == DownloadQueueItem.DownloadType.DrmStream)
        {
            DownloadItemReader reader = new DownloadItemReader(item);
            isDrmAndExpired = reader.isExpired();
        }

        // Be aware of whether parental controls are enabled
        boolean passesBarring = !(settings.isParentalControlEnabled() && item.hasGuidance());

        return downloadReady && !isDrmAndExpired && passesBarring;
    }


    private void loadThumbnail(final DownloadQueueItem item)
    {
        ServiceTask<BitmapHolder> imageTask = createThumbnailTask(item);
        // Read at call time, inside loadDownloads's loop, so these are the map and countdown just
        // set up for this load.
        final LinkedHashMap<String, PlayableMediaItem> loadItems = itemsById;
        final CountdownTrigger loadCountdown = countdown;

        if (imageTask != null)
        {
            imageTask.whenFinished(new ServiceTask.WhenFinished<BitmapHolder>() {
                        @Override
                        public void whenFinished(BitmapHolder image)
                        {
                            onThumbnailLoaded(item, image, loadItems, loadCountdown);
                        }
                    })
                    .onException(new ServiceTask.OnException() {
                        @Override
                        public void onException(Exception e)
                        {
                            onThumbnailLoaded(item, null, loadItems, loadCountdown);
                        }
                    })
                    .doWhile(ServiceTask.alwaysTrue);
            imageTask.start();
        }
        else
        {
            // The two-argument overload reads the fields directly. They match the captured values
            // because this branch runs synchronously within the same load.
            onThumbnailLoaded(item, null);
        }
    }


    /**
     * DrmStream images come from programme services by programme id, and both podcast kinds from
     * podcast services by item id. Any other type returns null, and loadThumbnail then counts the
     * arrival at once.
     */
    private ServiceTask<BitmapHolder> createThumbnailTask(DownloadQueueItem item)
    {
        ServiceTask<BitmapHolder> imageTask = null;

        switch (item.getType())
        {
            case DrmStream:
                imageTask = programmeServices.createProgrammeImageTask(new ProgrammeId(item.getProgrammeId()), imageService);
                break;

            case Podcast:
            case EnoughPodcast:
                imageTask = podcastServices.createPodcastEpisodeImageTask(item.getItemId(), imageService);
                break;
        }

        return imageTask;
    }


    /**
     * Builds the item without an image; the thumbnail is attached later through setImage. For
     * DrmStream, the expiry date fills the date slot and the play duration fills the size slot.
     * The two podcast kinds read titles and duration through different detail classes. Types
     * outside the switch yield null.
     */
    private PlayableMediaItem toPlayableItem(DownloadQueueItem download)
    {
        PlayableMediaItem item = null;
        String programmeId = download.getProgrammeId();

        switch (download.getType())
        {
            case DrmStream:
                DownloadItemReader itemReader = new DownloadItemReader(download);

                String title = itemReader.getDisplayTitle();
                String subtitle = itemReader.getDisplaySubtitle();
                String versionId = itemReader.getVpid();
                String seriesId = itemReader.getTlecId().stringValue();
                Date date = itemReader.getExpiryDate();
                long size = itemReader.getPlayDuration();
                DownloadQueueItem.DownloadStatus status = download.getStatus();

                item = PlayableMediaItem.createOnDemand(download.getItemId(), title, subtitle, null, programmeId, versionId, seriesId, date, status, size);
                break;

            case Podcast:
                EpisodeDetails d = new DownloadedEpisodeDetails(download);
                String brand = d.getSeriesTitle();
                String episode = d.getEpisodeTitle();
                DownloadQueueItem.DownloadStatus downloadStatus = download.getStatus();
                long rawDuration = d.getDuration();

                item = PlayableMediaItem.createPodcast(download.getItemId(), brand, episode, null, downloadStatus, rawDuration, MediaId.DOWNLOADS);
                break;

            case EnoughPodcast:
                DownloadDetails details = new DownloadDetails(download);
                String series = details.getSeriesTitle();
                String ep = details.getEpisodeTitle();
                DownloadQueueItem.DownloadStatus s = download.getStatus();
                long milliseconds = details.getDuration();

                item = PlayableMediaItem.createPodcast(download.getItemId(), series, ep, null, s, milliseconds, MediaId.DOWNLOADS);
                break;
        }

        return item;
    }


    /**
     * Called only from the no-image-task branch, where the fields still hold the current load's
     * map and countdown.
     */
    private void onThumbnailLoaded(DownloadQueueItem item, BitmapHolder thumbnail)
    {
        onThumbnailLoaded(item, thumbnail, itemsById, countdown);
    }


    /**
     * A null thumbnail leaves the item unchanged. The arrival is counted in every case so the
     * load's countdown reaches its item count.
     */
    private void onThumbnailLoaded(DownloadQueueItem item, BitmapHolder thumbnail,
                                   LinkedHashMap<String, PlayableMediaItem> loadItems,
                                   CountdownTrigger loadCountdown)
    {
        if (thumbnail != null)
        {
            // This lookup uses the map of the load that requested the thumbnail.
            PlayableMediaItem i = loadItems.get(item.getUniqueId());
            i.setImage(thumbnail);
        }

        loadCountdown.countArrival();
    }
}
