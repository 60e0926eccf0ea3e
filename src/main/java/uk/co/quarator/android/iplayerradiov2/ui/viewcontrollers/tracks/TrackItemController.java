/*
 * Drives one row of a track list: it shows the artist and title, loads the track image, and shows
 * on-air state as playing now, minutes ago, or neither. For the image, it first tries a
 * synchronous lookup. If that throws ReasonDataException, the row is refreshed and a background
 * task fetches the image, delivering it only while the row still holds the same track. Card show
 * and hide events become TrackMessage2 and TrackMessage on the bus. setTrack may come before or
 * after bindView; details are shown once both a track and a view exist.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.tracks;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ReasonDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.tracklist.OnAirElapsedTimeInfo;
import uk.co.quarator.android.iplayerradiov2.model.tracklist.Track;
import uk.co.quarator.android.iplayerradiov2.model.tracklist.TrackUtil;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.TrackServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.TrackMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.TrackMessage2;
import uk.co.quarator.android.iplayerradiov2.ui.e.tracklist.TrackListPresenter;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.listeners.VisibilityListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.trackfollows.TrackPanelController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.util.Logger;

public final class TrackItemController extends BaseViewController {
	
	private static final String TAG = "d";
	private final TrackServices trackServices;
	private Track track;
	private MessageHandler messageBus;
	private final TaskQueue analytics;
	private TrackPanelController trackDetailController;
	private final ProgrammeId programmeId;
	/**
	 * Copied from showNowPlaying; when false, updateOnAirStatus always takes its else branch.
	 */
	private boolean isOnAir;
	
	TrackItemController(Dependencies context, MessageHandler messageBus, ProgrammeId programmeId) {
		// Defaults showNowPlaying to true.
		this(context, messageBus, true, programmeId);
	}
	
	TrackItemController(Dependencies context, MessageHandler messageBus , boolean showNowPlaying, ProgrammeId programmeId) {
		this.messageBus = messageBus;
		this.isOnAir = showNowPlaying;
		this.trackServices = context.getModelServices().getTrackServices();
        this.analytics = context.getConfigProvider();
		// Created once per item and rebound on each bindView.
		this.trackDetailController = new TrackPanelController(context, this.messageBus);
		this.programmeId = programmeId;
	}
	
	@Override
	public void onViewInflated(Object view) {
		bindView((TrackListPresenter) view);
	}

	public void bindView(TrackListPresenter trackView) {
		super.onViewInflated(trackView);
		
		// Hands this controller to the row; the list delegates cast the row's getTrack() back to
		// TrackItemController to decide whether to reuse it.
		trackView.onItemSelected(this);
		trackView.setCardActionListener(new VisibilityListener() {
			@Override
			public void onShow() {
				// Both messages read the track field when the event fires, so they carry whichever
				// track is current at that moment.
				messageBus.handle(new TrackMessage2(track, programmeId));				
			}
			@Override
			public void onHide() {
				messageBus.handle(new TrackMessage(track));								
			}
		});
		trackDetailController.bindView(trackView.getAddTrackButton());
		
		// The track may still be null when the row is bound before setTrack is called.
		if (track != null) {
			trackDetailController.setTrack(track);
		}
		if (track != null) {
			showTrackDetails();
		}
	}
	
	public void setTrack(Track track) {
		this.track = track;
		// If no view is bound yet, the details are shown later by bindView.
		if (hasView()) {
			showTrackDetails();
		}
	}

	private void showTrackDetails() {
		((TrackListPresenter)getView()).onContributorsSelected(this.track.getArtistDisplayTitle());
		((TrackListPresenter)getView()).onTrackIdSelected(this.track.getTrackDisplayTitle());
		// A track without a record id has no image to load, so the row is just refreshed.
		if (track.hasRecordId()) {
			loadTrackImage();
		}
		else {
			((TrackListPresenter)getView()).refresh();
		}
		updateOnAirStatus();
	}
	
	/**
	 * Requires a non-null track. A track that is on air and has times either shows as now playing
	 * or gets stop() plus its getMinsAgo() value. Otherwise the row gets start() and
	 * onRetryPressed().
	 */
	public void updateOnAirStatus() {
		if (isOnAir && track.hasOnAirTimeInfo()) {
			OnAirElapsedTimeInfo timeInfo = new OnAirElapsedTimeInfo(track.getStartTime(), track.getEndTime());
			if (timeInfo.isNowPlaying()) {
				((TrackListPresenter)getView()).onAddTrackPressed();
			}
			else {
				((TrackListPresenter)getView()).stop();
				((TrackListPresenter)getView()).onPositionSelected(timeInfo.getMinsAgo());
			} 
		}
		else {
			((TrackListPresenter)getView()).start();
			((TrackListPresenter)getView()).onRetryPressed();
		}
	}

	private void loadTrackImage() {
		try {
			if (this.track.hasRecordId()) {
				String recordId = this.track.getRecordId();
				
				BitmapHolder image;
				// Synchronous lookup on the calling thread; a ReasonDataException moves the load
				// to the background task below.
				image = trackServices.getTrackImageOnUiThread(recordId);
				((TrackListPresenter)getView()).onImageRequested(image);
			}
		}
		catch (ReasonDataException e) {
			((TrackListPresenter)getView()).refresh();
			if (this.track.hasRecordId()) {
				fetchTrackImage();
			}
		}
	}

	private void fetchTrackImage() {
		// Captures the track at the start of the request, so the condition can compare it with
		// whatever track the controller holds when the result arrives. If the row has been given
		// another track by then, the stale image is not delivered.
		final Track track = this.track;
		trackServices.createTrackImageTask(track.getRecordId(), analytics)
			.doWhile(new ServiceTask.Condition() {				
				public boolean isTrue() {
					return hasView() && TrackUtil.isSameTrack(track, TrackItemController.this.track);
				}
			})
			.whenFinished(new ServiceTask.WhenFinished() {
				
				public void whenFinished(Object data) {
					onLoaded((BitmapHolder) data);
				}

				void onLoaded(BitmapHolder data) {
					((TrackListPresenter)getView()).onImageLoaded(data);
				}
				
			}).onException(new ServiceTask.OnException() {
				@Override
				public void onException(Exception e) {
					// Failures are only logged, so the row stays in its refreshed state without an
					// image.
					Logger.error(TAG, "Exception loading track image for : " + track.getRecordId(), e);
				}
			}).start();
	}

	@Override
	public void onViewDestroyed() {
		super.onViewDestroyed();
	}
	
	public Track getTrack() {
		return track;
	}

	/**
	 * The title goes to the panel controller as a programme change.
	 */
	public void setTitle(String title) {
		trackDetailController.onProgrammeChanged(title);
	}
}
