/*
 * Keeps the circular colour station image in the expanded player in step with the current item.
 * Podcast-episode, programme and station-change notices each compare the station they name with
 * stationId, the station whose image is shown. On a difference, the notice clears the image and
 * runs a station task followed by an image task. setPlayableId must be kept current, because each
 * notice's task condition checks that id against the item that caused the load. A load failure, or
 * an episode or programme without a station, shows the default image.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying2;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;
import uk.co.quarator.android.iplayerradiov2.modelServices.ModelServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask.Condition;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask.OnException;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask.WhenFinished;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationImageType;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac.PacExpandedActions;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;

class StationImageController extends BaseViewController<PacExpandedActions> {

	private final TaskQueue dataSource;
	private final StationsServices stationsServices;
	/**
	 * NULL while the image is cleared or the default one is shown. It is set to a real id only
	 * once an image reaches a view, so a failed or dropped load leaves the next notice free to
	 * retry.
	 */
	private StationId stationId = StationId.NULL;
	private PlayableId playableId = PlayableId.NULL;


	StationImageController(ModelServices modelServices, TaskQueue dataSource) {
		this.dataSource = dataSource;
		stationsServices = modelServices.getStationsServices();
	}

	public void onPodcastEpisodeLoaded(final PodcastEpisode episode) {

		// A station equal to the one shown reloads nothing; e.g. with stationId X, an episode from
		// station X leaves the image as it is.
		if (!episode.hasStationId()) {
			showNoImage();
		} else if (!episode.getStationId().equals(stationId)) {
			clearStation();
			loadStation(episode.getStationId())
			.doWhile(new Condition() {

				@Override
				public boolean isTrue() {
					return hasView() && Playable.matchPodcastEpisode(playableId, episode);
				}

			}).start();
		}
	}

	public void onProgrammeLoaded(final Programme programme) {
		if (!programme.hasStationId()) {
			showNoImage();
		} else if (!programme.getStationId().equals(stationId)) {
			clearStation();
			loadStation(programme.getStationId())
			.doWhile(new Condition() {

				@Override
				public boolean isTrue() {
					return hasView() && Playable.matchProgramme(playableId, programme);
				}

			}).start();
		}	
	}

	public void onStationChanged(final StationId id) {
		if (!stationId.equals(id)) {
			clearStation();
			loadStation(id)
			.doWhile(new Condition() {

				@Override
				public boolean isTrue() {
					return hasView() && Playable.matchStationId(playableId, id);
				}

			}).start();
		}
	}

	public void setPlayableId(PlayableId id) {
		playableId = id;
	}


	/**
	 * Returns the task unstarted so each caller can add its own condition before calling start; a
	 * failed station lookup shows the default image.
	 */
	private ServiceTask<Station> loadStation(final StationId id) {
		return stationsServices.createStationTask(id, dataSource)
		.whenFinished(new WhenFinished<Station>() {

			@Override
			public void whenFinished(Station station) {
				onStationLoaded(station);
			}


			public void onStationLoaded(Station station) {
				loadStationImage(station);
			}

		})
		.onException(new OnException() {

			@Override
			public void onException(Exception exception) {
				showNoImage();
			}
		});
	}


	private void loadStationImage(final Station station) {
		// The image task's condition checks only for a view, not whether the playable id still
		// matches.
		final StationId id = station.getId();
		stationsServices.createStationImageTask(StationImageType.CIRCULAR_COLOUR, id, dataSource).whenFinished(new WhenFinished<BitmapHolder>() {

			@Override
			public void whenFinished(BitmapHolder object) {
				onImageLoaded(object);
			}


			public void onImageLoaded(BitmapHolder image) {
				applyStationImage(image, id);

			}

		})
		.doWhile(new Condition() {

			@Override
			public boolean isTrue() {
				return hasView();
			}
		})
		.onException(new OnException() {

			@Override
			public void onException(Exception exception) {
				showNoImage();
			}
		})
		.start();
	}

	private void applyStationImage(BitmapHolder image, StationId id) {
		if(hasView()) {
			getView().setStationImage(image);
			// The id is recorded only when a view actually received the image.
			stationId = id;
		}
	}

	private void clearStation() {
		if (hasView()) {
			getView().clearStationImage();
			stationId = StationId.NULL;
		}
	}

	private void showNoImage() {
		if (hasView()) {
			getView().setDefaultStationImage();
			stationId = StationId.NULL;
		}
	}
}
