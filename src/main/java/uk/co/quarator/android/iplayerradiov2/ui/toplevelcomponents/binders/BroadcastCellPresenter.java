/*
 * Binds a broadcast into a list cell with a start-time label, past or future styling, titles,
 * playback progress and a live footer, then fetches the programme and the image on background
 * tasks. Both tasks keep going only while the cell's position reports active, ignore exceptions,
 * and write to the cell when they finish, so a cell that has gone inactive gets no late result.
 * Loaded bitmaps go into a shared cache under the ImageSource key, so a later bind of the same
 * broadcast sets the image at once.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders;

import android.graphics.Bitmap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.broadcasts.Broadcast;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeServices;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackStateService;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.common.BitmapCache;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListPositionView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListScreenView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders.ImageTaskFactory;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateKey;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ScreenInfo;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.TextPair;

public class BroadcastCellPresenter implements CellBinder<Broadcast> {

	/**
	 * Shared static formatter for 24-hour time, so a 14:05 start gives "14:05" as the display half
	 * of the special label.
	 */
	private static final SimpleDateFormat shortTimeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
	/**
	 * Keeps the 24-hour hour and appends the English marker, so 14:05 becomes "14:05 PM"; this
	 * string is what the past and future label text is built from.
	 */
	private static final SimpleDateFormat timeAmPmFormat = new SimpleDateFormat("HH:mm a", Locale.ENGLISH);
	private final ImageTaskFactory imageLoader;
	private final ImageSource<Broadcast> broadcastRepository;
	private final BitmapCache imageCache;
	private final PlaybackStateService playbackState;
	private final ProgrammeServices programmeTasks;
	private final TaskQueue taskContext;
	private final TopLevelBinder.StatsActionListener<Broadcast> statsListener;
	private final String sourceLabel;
	private final BroadcastTimeLabels labelFormatter;
	private final ScreenInfo capabilities;

	public BroadcastCellPresenter(Dependencies dependencies, ImageTaskFactory imageLoader, TopLevelBinder.StatsActionListener<Broadcast> statsListener, ImageSource<Broadcast> broadcastRepository, String sourceLabel,
								  BroadcastTimeLabels labelFormatter, StatsReporter statsReporter) {
        // The cache, playback state, programme services and task queue all come from the same
        // Dependencies; bind skips progress when the playback state service is null.
        this.capabilities = dependencies.getScreenInfo();
        this.imageLoader = imageLoader;
		this.statsListener = statsListener;
		this.sourceLabel = sourceLabel;
		this.labelFormatter = labelFormatter;
		this.imageCache = dependencies.getUiDelegate();
		this.broadcastRepository = broadcastRepository;
		this.playbackState = dependencies.getPlaybackStateService();
		programmeTasks = dependencies.getModelServices().getProgrammeServices();
		taskContext = dependencies.getConfigProvider();
	}

	@Override
	public void bind(final ListScreenView cell, final Broadcast broadcast, final ListPositionView position) {
		// A cell in a reused slot gets no image area, image or stats click listener.
		if (!position.isReused()) {
			cell.setImageSquarePlaceholder();
			bindImage(cell, broadcast, position);
			cell.setStatsOnClickListener(new ListScreenView.StatsClickListener() {
				@Override
				public void onStatsClicked(boolean clicked) {
					statsListener.onStatsClicked(broadcast);
				}
			});
		}

		final String time = shortTimeFormat.format(broadcast.getStartDate());
		String timeAmPm = timeAmPmFormat.format(broadcast.getStartDate());
		// Compared with the current time on every bind, so the same broadcast flips from future to
		// past styling once its start time has passed.
		// Available style: showImageDim undims the image; unavailable: hideImageDim dims it.
		if (broadcast.getStartDate().before(new Date())) {
			cell.setSpecialLabel(TextPair.of(time, labelFormatter.pastLabel(timeAmPm)));
			cell.showImageDim();
		} else {
			cell.setSpecialLabel(TextPair.of(time, labelFormatter.futureLabel(timeAmPm)));
			cell.hideImageDim();
		}

		// Started before the titles are set; the programme task finishes later and may then
		// replace the dim state chosen above and add a synopsis.
		bindProgrammeDetails(cell, broadcast, position);
		cell.setH1(broadcast.getDisplayTitle());
		cell.setH2(broadcast.getDisplaySubtitle());

		// With no playback service the cell's progress is left as it was.
		if (playbackState != null) {
			cell.setPlaybackProgress(playbackState.getProgress(broadcast.getEpisodePid()).asFloat());
		}

		// Live broadcasts put the source label in the sort slot and reveal the footer.
		if (broadcast.isLive()) {
			cell.setSortLabel(sourceLabel);
			cell.showFooter();
		} else {
			cell.showSort();
			cell.hideSort();
		}
	}

	private void bindProgrammeDetails(final ListScreenView cell, final Broadcast broadcast, final ListPositionView position) {
		final ProgrammeId id = new ProgrammeId(broadcast.getEpisodePid());
		// The doWhile condition checks position.isActive, so a cell whose position turned inactive
		// does not receive this programme; failures are swallowed and leave the cell as already
		// bound.
		programmeTasks.createProgrammeTask(id, taskContext).doWhile(new ServiceTask.Condition() {
			@Override
			public boolean isTrue() {
				return position.isActive();
			}
		}).onException(new ServiceTask.OnException() {
			@Override
			public void onException(Exception e) {
                //failed gracefully
			}
		}).whenFinished(new ServiceTask.WhenFinished<Programme>() {
			@Override
			public void whenFinished(Programme result) {
				onProgramme(result);
			}
			public void onProgramme(Programme programme) {
				bindProgrammeExtras(programme, cell, broadcast);
			}
		}).start();
	}

	private void bindProgrammeExtras(Programme programme, ListScreenView cell, Broadcast broadcast) {
		// The short synopsis goes into H3 only on a large screen in portrait; other layouts leave
		// H3 unchanged.
		if (capabilities.isLargeScreen() && capabilities.isPortrait()) {
			cell.setH3(programme.getShortSynopsis());
		}

		// Replaces the time-based dim choice made in bind: a live broadcast or an available
		// programme calls showImageDim, anything else calls hideImageDim.
		if (broadcast.isLive()|| programme.isAvailable()) {
			cell.showImageDim();
		} else {
			cell.hideImageDim();
		}
	}

	/**
	 * Package-private; sets a cached bitmap synchronously, otherwise starts an image task that
	 * fills the cell later.
	 */
	void bindImage(final ListScreenView cell, final Broadcast broadcast, final ListPositionView position) {
		// This key ties the cache lookup to the later put, so both must use the same key for a hit
		// on the next bind.
		final ControllerStateKey key = broadcastRepository.imageFor(broadcast);
		Bitmap image = imageCache.getBitmap(key);
		if (image != null) {
			cell.setImage(image);
		} else {
			imageLoader.createImageTask(broadcast).doWhile(new ServiceTask.Condition() {
				@Override
				public boolean isTrue() {
					return position.isActive();
				}
			}).onException(new ServiceTask.OnException() {
				@Override public void onException(Exception e) {
					//failed gracefully
				}
			}).whenFinished(new ServiceTask.WhenFinished<BitmapHolder>(){
				@Override
				public void whenFinished(BitmapHolder result) {
					onImage(result);
				}
				public void onImage(BitmapHolder holder) {
					// Caches before showing, so a later bind of this broadcast finds the bitmap
					// without starting another task.
					imageCache.putBitmap(key, holder.getBitmap());
					cell.setImageWithFade(holder.getBitmap());
				}
			}).start();
		}
	}

	/**
	 * Turns the "HH:mm a" start time into label text for broadcasts that have already started or
	 * are still to come.
	 */
	public interface BroadcastTimeLabels {
		String pastLabel(String formattedDate);
		String futureLabel(String formattedDate);
	}
}
