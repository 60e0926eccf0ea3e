/*
 * Shows the track playing on a station in a PlaylistView, with the artist as subtitle and the
 * track title passed to showError. When the track has a record id, it then fetches the track's
 * image. Loads start from setStation, bindView or refresh once a station and a view both exist.
 * Each task's doWhile condition keeps a result only while the view is bound and the station, or
 * for the image the track, that started it is still current.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers;

import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.tracklist.Track;
import uk.co.quarator.android.iplayerradiov2.model.tracklist.TrackUtil;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.TrackServices;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.PlaylistView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

public final class NowPlayingPresenter extends BaseViewController {

	private final TrackServices trackServices;
	private final TaskQueue context;
	private StationId station;
	private Track track;
	private static final String TAG = "e";

	public NowPlayingPresenter(Dependencies dependencies){
		super(dependencies);
		this.context = dependencies.getConfigProvider();
		this.trackServices = dependencies.getModelServices().getTrackServices();
	}

	public void setStation(StationId stationId){
		// A repeat of the current station does nothing, so it neither clears the shown track nor
		// reloads.
		if(!stationId.equals(this.station)){
			this.station = stationId;
			// Empties the view before the new load so the old station's track is not shown under
			// the new station.
			clearTrack();
			if(hasView() && hasStation()){
				loadNowPlaying();
			}
		}
	}

	@Override
	public void onViewInflated(Object view) {
		bindView((PlaylistView) view);
	}

	public void bindView(PlaylistView nowPlaying) {
		super.onViewInflated(nowPlaying);
		if(hasStation()){
			loadNowPlaying();
		}
	}

	public void refresh() {
		if(hasStation() && hasView()){
			loadNowPlaying();
		}
	}

	private void loadNowPlaying() {
		// Captured so the condition can spot a stale result: if the station changes before this
		// task finishes, its track is dropped.
		final StationId stationId = station;
		ServiceTask<Track> nowPlayingFeedTask = trackServices.createNowPlayingTask(stationId, context);

		nowPlayingFeedTask.whenFinished(new ServiceTask.WhenFinished() {
			@Override
			public void whenFinished(Object model) {
				loaded((Track) model);
			}

			public void loaded(Track track) {
				onTrackLoaded(track);
			}
		});

		nowPlayingFeedTask.doWhile(new ServiceTask.Condition() {
			@Override
			public boolean isTrue() {
				return hasView() && stationId.equals(station);
			}
		});

		nowPlayingFeedTask.start();
	}

	private boolean hasStation() {
		return station != null;
	}

	private void onTrackLoaded(Track track){
		// Only a track that has info and is playing gets shown; any other result empties the view.
		if(track.hasTrackInfo() && track.isPlaying()){
			((PlaylistView) getView()).setSubtitle(track.getArtistDisplayTitle());
			((PlaylistView) getView()).showError(track.getTrackDisplayTitle());

			// Stored before the image load because the image task's condition compares against
			// this field.
			this.track = track;
			if(this.track.hasRecordId()){
				loadTrackImage(track);
			}
		}else{
			clearTrack();
		}
	}

	private void clearTrack(){
		this.track = null;
		if(hasView()){
			((PlaylistView) getView()).showEmpty();
		}
	}

	private void loadTrackImage(Track track){
		final Track current = this.track;

		ServiceTask<BitmapHolder> trackImageTask = trackServices.createTrackImageTask(track.getRecordId(), context);
		trackImageTask.whenFinished(new ServiceTask.WhenFinished() {
			@Override
			public void whenFinished(Object model) {
				loaded((BitmapHolder) model);
			}

			public void loaded(BitmapHolder bitmap) {
				((PlaylistView) NowPlayingPresenter.this.getView()).addProgramme(bitmap);
			}
		});
		trackImageTask.doWhile(new ServiceTask.Condition() {
			@Override
			public boolean isTrue() {
				// Drops the image when the track was cleared, or replaced by a different one,
				// while the image loaded.
				return hasView() && hasTrack() && TrackUtil.isSameTrack(current, NowPlayingPresenter.this.track);
			}

		});
		trackImageTask.start();
	}

	private boolean hasTrack() {
		return this.track != null;
	}

}
