/*
 * Fetches the followed programmes in the favourites sort order, keeps those with at least one
 * available episode, and shows each as a FollowMediaItem. queueFollows clears the shared itemsById
 * map, adds an item per follow and requests its thumbnail. Each thumbnail outcome counts one
 * arrival on a per-load CountdownTrigger. Its callback sends the listener a play queue built from
 * the follows with PlayQueueContext.NULL, then the items in follow order. A failed fetch only asks
 * the listener to refresh.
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
import uk.co.quarator.android.iplayerradiov2.id.downloadcontrol.DownloadQueue;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.favourites.Follow;
import uk.co.quarator.android.iplayerradiov2.modelServices.ModelServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.follows.FollowsService;
import uk.co.quarator.android.iplayerradiov2.modelServices.follows.SortOrder;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueContext;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueEntryCreator;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programme.EpisodeSortOrder;

/**
 * Loads the followed programmes into the given browser listener.
 */
public class FollowingLoader
{
    private final SettingsReader settings;
    private final TaskQueue imageService;
    private final FollowsService followsService;
    /**
     * Keyed by follow unique id. The map is cleared at the start of each load of follows.
     */
    private final LinkedHashMap<String, FollowMediaItem> itemsById;


    public FollowingLoader(SettingsReader settings, DownloadQueue downloadQueue, ModelServices services,
                           TaskQueue imageService)
    {
        this.settings = settings;
        followsService = services.getFollowsService(downloadQueue);
        this.imageService = imageService;
        itemsById = new LinkedHashMap<>();
    }


    public void loadFollows(final Resources resources, String parentId, final BrowserListener listener)
    {
        EpisodeSortOrder order = settings.getFavouritesSort();
        // The sort setting is converted through SortOrder.get, and only one page of follows is
        // handled per load.
        ServiceTask<Page<Follow>> task = followsService.createAllFollowingTask(imageService, 1, SortOrder.get(order));

        task.whenFinished(new ServiceTask.WhenFinished<Page<Follow>>() {
            @Override
            public void whenFinished(Page<Follow> page)
            {
                handleFollowsPage(page, listener);
            }
        }).onException(new ServiceTask.OnException() {
            @Override
            public void onException(Exception e)
            {
                // On failure no items are delivered; the listener is asked to refresh instead.
                listener.refresh();
            }
        }).doWhile(ServiceTask.alwaysTrue);
        task.start();
    }


    private void handleFollowsPage(Page<Follow> page, BrowserListener listener)
    {
        // Filtering comes first, so a page whose follows all lack available episodes takes the
        // empty branch and no play queue is sent.
        List<Follow> follows = filterAvailable(page.getModelList());

        if (follows.isEmpty())
        {
            listener.onItemsLoaded(Collections.emptyList());
        }
        else
        {
            queueFollows(follows, listener);
        }
    }


    /**
     * Keeps follows whose available episode count is above zero, in their original order. A count
     * of 0 drops the follow; a count of 3 keeps it.
     */
    private List<Follow> filterAvailable(List<Follow> follows)
    {
        List<Follow> available = new ArrayList<>();
        for (Follow f : follows)
        {
            if (f.getAvailableEpisodes() > 0)
            {
                available.add(f);
            }
        }
        return available;
    }


    private void queueFollows(final List<Follow> follows, final BrowserListener listener)
    {
        final CountdownTrigger countdown = new CountdownTrigger();

        // The callback is registered before the loop because a follow with no image task counts
        // its arrival immediately inside that loop.
        countdown.reset(follows.size(), new CountdownTrigger.CompletionCallback() {

            @Override
            public void onComplete()
            {
                PlayQueueEntryCreator entryCreator = new PlayQueueEntryCreator(settings.isParentalControlEnabled(), false);
                final List queue = entryCreator.createPlayQueue(follows);

                listener.onQueueChanged(queue, PlayQueueContext.NULL);
                // The values are copied at completion time, after the thumbnails have been set on
                // the items, so the listener gets them with whatever images arrived.
                listener.onItemsLoaded(new ArrayList(itemsById.values()));
            }
        });

        // Cleared after reset and before the puts, so the map then holds only this load's follows,
        // in filtered page order.
        itemsById.clear();
        for (Follow follow : follows)
        {
            final String entryId = follow.getUniqueId();

            itemsById.put(entryId, new FollowMediaItem(follow, null));
            loadThumbnail(entryId, follow.getImageUrl(), countdown);
        }
    }


    private void loadThumbnail(final String uniqueId, String imageUrl, final CountdownTrigger countdown)
    {
        ServiceTask<BitmapHolder> imageTask = followsService.createFollowThumbnailImageTask(imageUrl, imageService);

        if (imageTask != null)
        {
            imageTask.whenFinished(new ServiceTask.WhenFinished<BitmapHolder>() {
                        @Override
                        public void whenFinished(BitmapHolder image)
                        {
                            onThumbnailLoaded(uniqueId, image, countdown);
                        }
                    })
                    .onException(new ServiceTask.OnException() {
                        @Override
                        public void onException(Exception e)
                        {
                            onThumbnailLoaded(uniqueId, (BitmapHolder) null, countdown);
                        }
                    })
                    .doWhile(ServiceTask.alwaysTrue);
            imageTask.start();
        }
        else
        {
            onThumbnailLoaded(uniqueId, (BitmapHolder) null, countdown);
        }
    }


    private void onThumbnailLoaded(String uniqueId, BitmapHolder thumbnail, CountdownTrigger countdown)
    {
        if (thumbnail != null)
        {
            // The lookup can miss when a later load has cleared the map before this thumbnail
            // arrived. The null check then skips the image while still counting the arrival.
            FollowMediaItem existing = itemsById.get(uniqueId);
            if (existing != null)
            {
                existing.setImage(thumbnail);
            }
        }

        countdown.countArrival();
    }
}
