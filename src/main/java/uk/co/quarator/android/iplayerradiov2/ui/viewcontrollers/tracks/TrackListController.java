/*
 * Loads and shows a programme's track list in on-demand or live mode; the mode is fixed by the
 * PlayMode given at construction. The programme id may arrive before or after the view:
 * setProgrammeId loads at once if a view is bound, and otherwise bindView loads or reuses tracks
 * restored from saved state. Each load is tied to the programme id that was current when it
 * started. It stops delivering results if that id changes or the view goes away. Results update
 * the row count, send TracksLoadedMsg and fire the optional loaded listener; failures fire the
 * error listener.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.tracks;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.tracklist.Track;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.TrackServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeResumeMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.TracksLoadedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.EventHandler;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.Refreshable;
import uk.co.quarator.android.iplayerradiov2.ui.e.tracklist.TrackListPresenter;
import uk.co.quarator.android.iplayerradiov2.ui.e.tracklist.TrackListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.util.PlayMode;

public final class TrackListController extends BaseViewController {
	private static final String TAG = "c";
	private final PlayMode mode;
	private ProgrammeId programmeId;
	private final StationId stationId;
	/**
	 * Null means nothing has been loaded or restored yet; bindView uses this to choose between
	 * loading and reuse.
	 */
	private List<Track> tracks;
	private final TrackServices trackServices;
	private Refreshable loadedListener;
	/**
	 * Defaults to NO_OP so the exception callbacks can call it without a null check.
	 */
	private EventHandler errorListener = EventHandler.NO_OP;
	private boolean showNowPlaying = true;
	private Dependencies context;
	private MessageHandler messageBus;
	private final TaskQueue analytics;
	
	public TrackListController(Dependencies context, MessageHandler messageBus, PlayMode playMode, StationId id) {
		// The public constructor turns on now-playing status for the rows.
		this(context, messageBus, playMode, id, true);
	}
	
	TrackListController(Dependencies context,
			MessageHandler messageBus, PlayMode playMode, StationId id, boolean showNowPlaying) {
		this.context = context;
		this.messageBus = messageBus;
		this.mode = playMode;
		this.stationId = id;
		this.trackServices = context.getModelServices().getTrackServices();
        this.analytics = context.getConfigProvider();
		this.showNowPlaying  = showNowPlaying;
	}

	@Override
	public void onViewInflated(Object view) {
		bindView((TrackListView) view);
	}

	
	public void bindView(TrackListView trackListView) {
		super.onViewInflated(trackListView);
		// Unlike the broadcast list, a row that already shows the same track is left untouched.
		trackListView.setItemControllerDelegate(new TrackListView.ItemControllerDelegate() {
			public void onItemAction(TrackListPresenter view,
					int position) {
				// tracks must be non-null here; this class sets the view's count only from
				// tracks.size().
				Track selectedTrack = tracks.get(position);
				TrackItemController item = (TrackItemController) view.getTrack();
				if (item != null) {
					if (item.getTrack() != selectedTrack) {
						item.onViewDestroyed();
						showTrack(view, selectedTrack);	
					}
				} else {
					showTrack(view, selectedTrack);
				}
			}
		});
		// Without a programme id nothing loads until setProgrammeId is called; restored tracks are
		// shown without a new fetch.
		if(programmeId != null){
			if (tracks != null) {
				((TrackListView) getView()).setTrackCount(tracks.size());
			}
			else {
				loadTracks();
			}
		}
		bindSeeAll();
	}
	
	private void bindSeeAll() {
		((TrackListView) getView()).setTrackListSeeAllPressedListener(new TrackListView.SeeAllListener() {

			@Override
			public void onSeeAllPressed() {
				messageBus.handle(new ProgrammeResumeMsg(stationId, programmeId, PlayMode.ONDEMAND));
				
			}
		});
	}

	private void showTrack(TrackListPresenter trackView, Track track) {
		// Passes this list's showNowPlaying flag, so each row follows the flag set at
		// construction.
		TrackItemController trackController = new TrackItemController(this.context, this.messageBus, this.showNowPlaying, this.programmeId);
		trackController.setTrack(track);
		trackController.bindView(trackView);
	}

	public void setProgrammeId(ProgrammeId programmeId) {
		this.programmeId = programmeId;
		if (hasView()) {
			// If no view is bound, the load is left to bindView.
			loadTracks();
		}
	}
	
	private void loadTracks() {
		if (this.mode == PlayMode.ONDEMAND) {
			loadOnDemandTracks();
		} else {
			loadLiveTracks();
		}
	}

	private void loadLiveTracks() {
		// Snapshot used by the condition. For example, if setProgrammeId(B) is called while A is
		// loading, A's condition turns false and its result is not delivered.
		final ProgrammeId currentProgrammeId = programmeId;
		trackServices.createLiveTrackListTask(stationId, currentProgrammeId, analytics)
					.doWhile(new ServiceTask.Condition() {				
						public boolean isTrue() {
							return hasView() && currentProgrammeId.equals(programmeId);
						}
					})
					.whenFinished(new ServiceTask.WhenFinished() {						
						public void whenFinished(Object data) {
							onLoaded((List<Track>) data);
						}

						void onLoaded(List<Track> data) {
							// Live loads fire the listener before updating the rows; on-demand
							// loads (see loadOnDemandTracks) fire it after.
							if (loadedListener != null) {
								loadedListener.refresh();
							}
							onTracksLoaded(data);
						}
					})
					.onException(new ServiceTask.OnException() {
						
						public void onException(Exception e) {
							errorListener.onEvent();
						}
					})
					.start();
	}
	
	private void loadOnDemandTracks() {
		final ProgrammeId currentProgrammeId = programmeId;
		trackServices.createTrackListTask(currentProgrammeId, analytics)
					.doWhile(new ServiceTask.Condition() {				
						public boolean isTrue() {
							return hasView() && currentProgrammeId.equals(programmeId);
						}
					})
					.whenFinished(new ServiceTask.WhenFinished() {
						
						public void whenFinished(Object data) {
							onLoaded((List<Track>) data);
						}

						void onLoaded(List<Track> data) {
							onTracksLoaded(data);
							if (loadedListener != null) {
								loadedListener.refresh();
							}
						}
					}).onException(new ServiceTask.OnException() {
						
						public void onException(Exception e) {
							errorListener.onEvent();
						}
					}).start();
	}

	/**
	 * Casts getView() without a check, so it relies on the task's condition that a view is still
	 * bound.
	 */
	private void onTracksLoaded(List<Track> data) {
		tracks = data;
		((TrackListView) getView()).setTrackCount(tracks.size());
		messageBus.handle(new TracksLoadedMsg());
	}
	
	@Override
	public void onViewDestroyed() {
		super.onViewDestroyed();
	}
	
	@Override
	public Object getState() {
		// Saves references to the current id and list; State copies neither of them.
		return new State(this);
	}

	@Override
	public void restoreState(Object state) {
		// A null state is ignored. A restored state triggers no load; the next bindView shows the
		// restored tracks.
		if (state != null) {
			State castState = (State) state;
			programmeId = castState.programmeId;
			tracks = castState.tracks;
		}
	}
	
	/**
	 * A title set while no view is bound is dropped, not stored.
	 */
	public void setTitle(final String category) {
		if (hasView()) {
			((TrackListView) getView()).setTitle(category);
		}
	}

	/**
	 * Package-private; AllTracksController uses these two setters to switch its content view's
	 * state.
	 */
	void setErrorListener(EventHandler eventHandler) {
		this.errorListener = eventHandler;
	}

	void setLoadedListener(Refreshable refreshable) {
		this.loadedListener = refreshable;
	}
	
	private static class State {
		ProgrammeId programmeId;
		List<Track> tracks;
		public State(TrackListController item) {
			this.programmeId = item.programmeId;
			this.tracks = item.tracks;
		}
	}

	/**
	 * Reruns the mode's load with the current id; the doWhile condition still checks whether a
	 * view is bound.
	 */
	public void reloadTracks(){
		loadTracks();
	}
}
