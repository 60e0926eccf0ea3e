/*
 * Builds the browsable episode list for one brand or series. loadEpisodes turns the parent id into
 * a TlecId and fetches one page of programmes. handleEpisodesPage keeps the playable ones, and
 * queueEpisodes records a ProgrammeItem per episode in entriesById and starts a thumbnail load for
 * each. Every thumbnail outcome (loaded, failed or no task) counts one arrival on a
 * CountdownTrigger reset to the episode count. Its callback hands the listener a play queue, then
 * the item list. A failed page load only asks the listener to refresh.
 */
package uk.co.quarator.android.iplayerradiov2.auto.browse;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.application.SettingsReader;
import uk.co.quarator.android.iplayerradiov2.auto.BrowserListener;
import uk.co.quarator.android.iplayerradiov2.auto.CountdownTrigger;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ModelServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeServices;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueContextImpl;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueEntryCreator;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueType;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ViewAllEpisodesMsg;

/**
 * Loads the episodes of a programme.
 */
public class BrandEpisodesLoader
{
    private final SettingsReader settings;
    private final ProgrammeServices programmeServices;
    private final TaskQueue imageService;
    private final LinkedHashMap<String, ProgrammeItem> entriesById;


    public BrandEpisodesLoader(SettingsReader settings, ModelServices modelServices, TaskQueue imageService)
    {
        this.settings = settings;
        this.programmeServices = modelServices.getProgrammeServices();
        this.imageService = imageService;
        this.entriesById = new LinkedHashMap<>();
    }


    /**
     * The listener hears back asynchronously: through handleEpisodesPage when the page arrives, or
     * through refresh when the task throws.
     */
    public void loadEpisodes(final Resources resources, String parentId, final BrowserListener listener)
    {
        final TlecId tlecId = new TlecId(parentId);

        ServiceTask<Page<Programme>> loadTask = programmeServices.createMoreEpisodesTask(tlecId, 1, imageService);

        loadTask.whenFinished(new ServiceTask.WhenFinished<Page<Programme>>() {
            @Override
            public void whenFinished(Page<Programme> page)
            {
                handleEpisodesPage(page, tlecId, listener);
            }
        }).onException(new ServiceTask.OnException() {

                @Override
                public void onException(Exception e)
                {
                    listener.refresh();
                }
            }).doWhile(ServiceTask.alwaysTrue);
        loadTask.start();
    }


    private void handleEpisodesPage(Page<Programme> page, TlecId tlecId, BrowserListener listener)
    {
        // Filtering comes before the empty check, so a page whose episodes are all unavailable,
        // video or barred takes the empty branch and no play queue is sent.
        List<Programme> episodes = filterPlayable(page.getModelList());

        if (episodes.isEmpty())
        {
            listener.onItemsLoaded(Collections.emptyList());
        }
        else
        {
            queueEpisodes(episodes, tlecId, listener);
        }
    }


    /**
     * Keeps an episode only when it is available and not video, and with parental control on it
     * must also have no guidance. Example: three available audio episodes, one with guidance, give
     * three with parental control off and two with it on. Input order is kept.
     */
    private List<Programme> filterPlayable(List<Programme> episodes)
    {
        List<Programme> playable = new ArrayList<Programme>();

        for (Programme p : episodes)
        {
            if (p.isAvailable() && !p.isVideo())
            {
                if (settings.isParentalControlEnabled())
                {
                    if (!p.hasGuidance())
                    {
                        playable.add(p);
                    }
                }
                else
                {
                    playable.add(p);
                }
            }
        }

        return playable;
    }


    private void queueEpisodes(final List<Programme> programmes, final TlecId tlecId, final BrowserListener listener)
    {
        final CountdownTrigger countdown = new CountdownTrigger();

        // The callback is registered before the loop below because an entry without a thumbnail
        // task counts its arrival at once, inside that loop.
        countdown.reset(programmes.size(), new CountdownTrigger.CompletionCallback() {
            @Override
            public void onComplete()
            {
                // programmes is never empty here, since handleEpisodesPage only calls
                // queueEpisodes for a non-empty list, so get(0) always has an element.
                String title = programmes.get(0).getDisplayTitleWithPriorityOnSeries();

                PlayQueueEntryCreator entryCreator = new PlayQueueEntryCreator(settings.isParentalControlEnabled(), false);
                List<Programme> reversed = new ArrayList<>(programmes);
                // The queue is built from a reversed copy. For episodes [A, B, C] the queue gets
                // C, B, A, while the browse list below keeps A, B, C.
                Collections.reverse(reversed);
                List playQueue = entryCreator.createPlayQueue(reversed);

                listener.onQueueChanged(playQueue, new PlayQueueContextImpl(title, new ViewAllEpisodesMsg(tlecId), PlayQueueType.AUTOPLAY, true));
                List items = new ArrayList();
                for (Programme p : programmes)
                {
                    // Items are looked up in programme order, so the list matches the filtered
                    // page order whichever thumbnail finished first.
                    items.add(entriesById.get(p.getId().stringValue()));
                }
                listener.onItemsLoaded(items);
            }
        });

        for (Programme p : programmes)
        {
            final String id = p.getId().stringValue();

            // The entry goes in before its thumbnail load starts, because onThumbnailLoaded
            // fetches it by id and calls setImage on the result without a null check.
            entriesById.put(id, new ProgrammeItem(p, null, true));
            loadThumbnail(id, p.getImageTemplateUrl(), countdown);
        }
    }


    private void loadThumbnail(final String entryId, String imageUrl, final CountdownTrigger countdown)
    {
        ServiceTask<BitmapHolder> thumbnailTask = programmeServices.createProgrammeThumbnailImageTask(imageUrl, imageService);

        if (thumbnailTask != null)
        {
            thumbnailTask.whenFinished(new ServiceTask.WhenFinished<BitmapHolder>() {
                @Override
                public void whenFinished(BitmapHolder thumbnail)
                {
                    onThumbnailLoaded(entryId, thumbnail, countdown);
                }
            }).onException(new ServiceTask.OnException() {
                @Override
                public void onException(Exception e)
                {
                    onThumbnailLoaded(entryId, (BitmapHolder) null, countdown);
                }
            }).doWhile(ServiceTask.alwaysTrue);
            thumbnailTask.start();
        }
        else
        {
            onThumbnailLoaded(entryId, (BitmapHolder) null, countdown);
        }
    }


    /**
     * A null thumbnail leaves the entry's image unset. In every case exactly one arrival is
     * counted per entry, which is how the countdown reaches the episode count.
     */
    private void onThumbnailLoaded(String id, BitmapHolder thumbnail, CountdownTrigger countdown)
    {
        if (thumbnail != null)
        {
            ProgrammeItem thumb = entriesById.get(id);
            thumb.setImage(thumbnail);
        }

        countdown.countArrival();
    }
}
