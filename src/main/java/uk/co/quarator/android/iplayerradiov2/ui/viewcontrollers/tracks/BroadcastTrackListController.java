/*
 * Shows the tracks of a single broadcast in a track list view. It fetches the live track list for
 * the broadcast's episode, with track times filled in from the broadcast start date. Binding
 * resets the count to zero, installs a delegate that creates or reuses a TrackItemController for
 * each row, starts the load, and wires "see all" to a live resume message. When tracks arrive, the
 * row count is updated. A BroadcastTracksLoadedMsg is sent once, for the first non-empty result.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.tracks;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.broadcasts.Broadcast;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.tracklist.Track;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.TrackServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.BroadcastTracksLoadedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeResumeMsg;
import uk.co.quarator.android.iplayerradiov2.ui.e.tracklist.TrackListPresenter;
import uk.co.quarator.android.iplayerradiov2.ui.e.tracklist.TrackListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.util.PlayMode;

public final class BroadcastTrackListController extends BaseViewController {
	private static final String TAG = "b";
	/**
	 * Starts empty and is replaced as a whole on each load; the delegate indexes it by the row
	 * position.
	 */
	private List<Track> tracks = new ArrayList<Track>();
	private MessageHandler messageBus;
	private Dependencies context;
	private final TrackServices trackServices;
	private final TaskQueue analytics;
	private StationId stationId;
	private ProgrammeId programmeId;
    private final Broadcast broadcast;
    
    public BroadcastTrackListController(Dependencies context,
			MessageHandler messageBus, StationId stationId, Broadcast broadcast) {
		this.context = context;
		this.messageBus = messageBus;
		this.stationId = stationId;
		// Derived from the broadcast's episode pid; in this class it is set only here.
		this.programmeId = new ProgrammeId(broadcast.getEpisodePid());
		this.trackServices = context.getModelServices().getTrackServices();
        this.analytics = context.getConfigProvider();
        this.broadcast = broadcast;
	}
    
    @Override
    public void onViewInflated(Object view) {
    	bindView((TrackListView) view);
    }
    
	public void bindView(TrackListView trackListView) {
		super.onViewInflated(trackListView);
		// A zero count clears rows left over from an earlier bind until the new load finishes.
		trackListView.setTrackCount(0);
		// For each row, the delegate rebuilds the item controller if the row holds a different
		// Track object. For example, a row recycled from position 3 to position 7 gets a new
		// controller for track 7. If the row holds the same track, only its on-air status is
		// refreshed. If the row has no controller, one is created.
		trackListView.setItemControllerDelegate(new TrackListView.ItemControllerDelegate() {
			public void onItemAction(TrackListPresenter view,
					int position) {
				Track selectedTrack = tracks.get(position);
				TrackItemController item = (TrackItemController) view.getTrack();
				if (item != null) {
					// Compares by identity, so an equal but newly loaded Track still causes a
					// rebuild.
					if (item.getTrack() != selectedTrack) {
						item.onViewDestroyed();
						showTrack(view, selectedTrack);	
					}
					else {
						item.updateOnAirStatus();
					}
				} else {
					showTrack(view, selectedTrack);
				}
			}
		});
		// Runs on every bind, so rebinding fetches the tracks again.
		loadTracks();
		bindSeeAll();
	}
	
	private void bindSeeAll() {
		((TrackListView) getView()).setTrackListSeeAllPressedListener(new TrackListView.SeeAllListener() {

			@Override
			public void onSeeAllPressed() {
				// Resumes in LIVE mode, while TrackListController's see-all uses ONDEMAND.
				messageBus.handle(new ProgrammeResumeMsg(stationId, programmeId, PlayMode.LIVE));
				
			}
		});
	}

	private void showTrack(TrackListPresenter trackView, Track track) {
		// The three-argument constructor sets showNowPlaying to true, so these rows show on-air
		// timing.
		TrackItemController trackController = new TrackItemController(this.context, this.messageBus, this.programmeId);
		trackController.setTrack(track);
		trackController.bindView(trackView);
	}

	private void loadTracks() {
		final ProgrammeId currentProgrammeId = programmeId;
		final ProgrammeId id = new ProgrammeId(this.broadcast.getEpisodePid());
		// The doWhile condition becomes false once the view is unbound, which ties the delivery of
		// results to the view's lifetime.
		trackServices.createLiveTrackListTaskWithTimePopulatedFromBroadcast(stationId, id, this.broadcast.getStartDate(), analytics)
					.doWhile(new ServiceTask.Condition() {				
						public boolean isTrue() {
							return hasView() && currentProgrammeId.equals(programmeId);
						}
					})
					.whenFinished(new ServiceTask.WhenFinished() {
						
						public void whenFinished(Object data) {
							// Unchecked cast: the task must produce a List<Track>.
							onLoaded((List<Track>) data);
						}

						void onLoaded(List<Track> data) {
							onTracksLoaded(data);
						}
					}).start();
	}

	/**
	 * Never reset. A reload therefore sends no second message, but an empty first result leaves it
	 * false, so a later non-empty reload still notifies.
	 */
	private boolean hasNotifiedLoaded = false;

	
	private void onTracksLoaded(List<Track> data) {
		tracks = data;
		((TrackListView) getView()).setTrackCount(tracks.size());
		// For example, loads returning 0 tracks and then 5 tracks send one message on the second
		// load; loads returning 5 and then 5 send one message on the first.
		if (data.size() > 0 && !hasNotifiedLoaded ) {
			messageBus.handle(new BroadcastTracksLoadedMsg());
			hasNotifiedLoaded = true;
		}
	}
	
	@Override
	public void onViewDestroyed() {
		// Guarded because this can run without a bound view; clearing the delegate stops the view
		// from calling back into this controller.
		if (hasView()) {
			((TrackListView) getView()).setItemControllerDelegate(null);
		}
		super.onViewDestroyed();
	}

	public void reloadTracks(){
		loadTracks();
	}

	/**
	 * Casts getView() directly, so call it only while a view is bound.
	 */
	public void setTitle(String title) {
		((TrackListView) getView()).setTitle(title);
		
	}

    public void showProgress() {
    	((TrackListView) getView()).updateOnAirStatus();
    }

    public void hideProgress() {
        ((TrackListView) getView()).hide();
    }
}
