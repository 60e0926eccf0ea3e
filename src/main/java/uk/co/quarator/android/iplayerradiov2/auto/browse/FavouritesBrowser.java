/*
 * Fetches the user's favourite programmes in the sort order chosen in settings and keeps only
 * those that are available, not video, and free of guidance when parental control is on. For each
 * programme left it stores a ProgrammeItem and starts a thumbnail load. When the trigger
 * completes, the listener gets a play queue built from those programmes and then the items in
 * fetch order. itemsById is shared by queueProgrammes and onThumbnailLoaded: each load clears and
 * refills it, and each thumbnail result finds its item there by programme id. A failed fetch calls
 * listener.refresh instead.
 */
package uk.co.quarator.android.iplayerradiov2.auto.browse;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.SettingsReader;
import uk.co.quarator.android.iplayerradiov2.auto.BrowserListener;
import uk.co.quarator.android.iplayerradiov2.auto.CountdownTrigger;
import uk.co.quarator.android.iplayerradiov2.auto.MediaItemProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.id.downloadcontrol.DownloadQueue;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.modelServices.ModelServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme.FavouriteProgrammeService;
import uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme.SortOrder;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeServices;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueContextImpl;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueEntryCreator;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueType;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.FavouritesSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.favourites.FavouritesSortOrder;

/**
 * Browse programmes that the user has marked as favourites.
 */
public class FavouritesBrowser {

	/**
	 * Read again on every load for the sort order and parental-control state, so a changed setting
	 * takes effect on the next load.
	 */
	private final SettingsReader settings;
	private final FavouriteProgrammeService favouriteProgrammeService;
	private final ProgrammeServices programmeServices;
	private final TaskQueue taskQueue;

	/**
	 * Insertion-ordered, so the items handed to onItemsLoaded keep the order of the fetched page;
	 * keyed by programme id string so thumbnail callbacks can find their item.
	 */
	private final LinkedHashMap<String, ProgrammeItem> itemsById;

	public FavouritesBrowser(SettingsReader settings, DownloadQueue downloadQueue, ModelServices modelServices, TaskQueue taskQueue) {
		this.settings = settings;
		this.favouriteProgrammeService = modelServices.getFavouriteProgrammeService(downloadQueue);
		this.programmeServices = modelServices.getProgrammeServices();
		this.taskQueue = taskQueue;
		itemsById = new LinkedHashMap<String, ProgrammeItem>();
	}

	/**
	 * Returns at once; results reach the listener later, through handlePage on success or refresh
	 * on failure.
	 */
	public void loadFavourites(final Resources resources, String parentId, final BrowserListener listener) {
		final FavouritesSortOrder sortOrder = settings.getFavouriteProgrammesSort();
		// SortOrder.get converts the settings enum into the sort type the service takes.
		final ServiceTask<Page<Programme>> task = favouriteProgrammeService.createAllFavouriteProgrammesTask(taskQueue, 1, SortOrder.get(sortOrder));
		task
				.whenFinished(new ServiceTask.WhenFinished<Page<Programme>>() {
					@Override
					public void whenFinished(Page<Programme> page) {
						handlePage(page, resources, listener);
					}
				})
				.onException(new ServiceTask.OnException() {
					@Override
					public void onException(Exception ex) {
						listener.refresh();
					}
				})
				.doWhile(ServiceTask.alwaysTrue);

		task.start();
	}

	private void handlePage(Page<Programme> page, Resources resources, BrowserListener listener) {
		List<Programme> programmes = filterPlayable(page.getModelList());
		// With nothing playable, an empty list is reported and onQueueChanged is not called, so
		// the current play queue is left untouched.
		if (programmes.isEmpty()) {
			listener.onItemsLoaded(Collections.<MediaItemProvider>emptyList());
		} else {
			queueProgrammes(programmes, resources, listener);
		}
	}

	private List<Programme> filterPlayable(List<Programme> programmes) {
		List<Programme> filtered = new ArrayList<Programme>();

		for (Programme programme : programmes) {
			// Example: an available video programme gives true && false, so it is dropped whatever
			// the parental setting.
			boolean playable = programme.isAvailable() && !programme.isVideo();

			if (playable) {
				// Programmes with guidance are dropped only while parental control is enabled.
				if (settings.isParentalControlEnabled()) {
					if (!programme.hasGuidance()) {
						filtered.add(programme);
					}
				} else {
					// Parental controls are off - no need to filter
					filtered.add(programme);
				}
			}
		}

		return filtered;
	}

	private void queueProgrammes(final List<Programme> programmes, final Resources resources, final BrowserListener listener) {

		// A fresh trigger per call, sized to the programmes of this load only.
		final CountdownTrigger trigger = new CountdownTrigger();
		// Reset happens before the loop because loadThumbnail can report an arrival synchronously
		// when no task is created, and that arrival must count toward this trigger.
		trigger.reset(programmes.size(), new CountdownTrigger.CompletionCallback() {
			@Override
			public void onComplete() {
				// The entry creator gets the parental setting as it is when the last thumbnail
				// arrives, not when loading began.
				final PlayQueueEntryCreator entryCreator = new PlayQueueEntryCreator(settings.isParentalControlEnabled(), false);
				final List queue = entryCreator.createPlayQueue(programmes);
				final PlayQueueContextImpl context = new PlayQueueContextImpl(
						resources.getString(R.string.favourites_play_queue_context_label),
						new FavouritesSelectedMsg(),
						PlayQueueType.AUTOPLAY,
						false);
				// The queue is reported before the items, from the full filtered programme list.
				listener.onQueueChanged(queue, context);

				// Copies the map values into a new list, in insertion order.
				listener.onItemsLoaded(new ArrayList<MediaItemProvider>(itemsById.values()));
			}
		});

		// Cleared so items from an earlier load are not reported with this one.
		itemsById.clear();
		for (Programme programme : programmes) {
			final String id = programme.getId().stringValue();
			// Each item starts without an image and shows the programme title rather than its
			// subtitle.
			itemsById.put(id, new ProgrammeItem(programme, null, false));
			// If two programmes share an id the map keeps only the later item, but both still load
			// a thumbnail, so arrivals still match programmes.size().
			loadThumbnail(id, programme.getImageTemplateUrl(), trigger);
		}
	}

	private void loadThumbnail(final String id, String imageUrl, final CountdownTrigger trigger) {
		final ServiceTask<BitmapHolder> task = programmeServices.createProgrammeThumbnailImageTask(imageUrl, taskQueue);
		// With no task, the programme is handled as a failed thumbnail load.
		if (task != null) {
			task
					.whenFinished(new ServiceTask.WhenFinished<BitmapHolder>() {
						@Override
						public void whenFinished(BitmapHolder bitmapHolder) {
							onThumbnailLoaded(id, bitmapHolder, trigger);
						}
					})
					.onException(new ServiceTask.OnException() {
						@Override
						public void onException(Exception ex) {
							// A failure still counts an arrival, so one bad image does not hold
							// back completion.
							onThumbnailLoaded(id, null, trigger);
						}
					})
					.doWhile(ServiceTask.alwaysTrue);
			task.start();
		} else {
			onThumbnailLoaded(id, null, trigger);
		}
	}

	private void onThumbnailLoaded(String programmeId, BitmapHolder bitmapHolder, CountdownTrigger trigger) {
		if (bitmapHolder != null) {
			final ProgrammeItem item = itemsById.get(programmeId);
			// An id may be missing if a later load cleared the map before this result arrived.
			if (item != null) {
				item.setImage(bitmapHolder);
			}
		}
		// Counted whether or not an image was attached.
		trigger.countArrival();
	}
}
