/*
 * Turns a Playable into a PlayableListItem by chaining asynchronous ServiceTasks from
 * ModelServices, each created on the TaskQueue given to the constructor. On-demand items load the
 * programme, then its image. Podcasts load the episode, then its image. Live items load the
 * station with a circular colour image URL, then its now/next broadcasts. A failed first step
 * reports onItemError. A failed second step still reports onItemReady, with a null image or no
 * subtitle.
 */
package uk.co.quarator.android.iplayerradiov2.auto;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ConflictDataException;
import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.model.broadcasts.Broadcast;
import uk.co.quarator.android.iplayerradiov2.model.broadcasts.NowNext;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;
import uk.co.quarator.android.iplayerradiov2.modelServices.ModelServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationImageType;
import uk.co.quarator.android.iplayerradiov2.playback.service.chromecast.player.StationWithImageUrl;
import uk.co.quarator.android.iplayerradiov2.auto.browse.MediaId;
import uk.co.quarator.android.iplayerradiov2.auto.browse.PlayableMediaItem;
import uk.co.quarator.android.iplayerradiov2.auto.browse.ProgrammeItem;
import uk.co.quarator.android.iplayerradiov2.auto.browse.StationItem;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadQueueItem;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

class PlayableLoader {

    /**
     * onItemError carries the original Playable because no list item could be built.
     */
    public interface LoadCallback {
        void onItemReady(PlayableListItem item);
        void onItemError(Playable item);
    }

    /**
     * Every task this loader creates is queued on this TaskQueue.
     */
    private TaskQueue dataAccess;
    private final ModelServices modelServices;

    public PlayableLoader(TaskQueue dataAccess, ModelServices modelServices) {
        this.dataAccess = dataAccess;
        this.modelServices = modelServices;
    }

    /**
     * The switch has no default, so a type outside these three cases gets neither callback.
     */
    public void loadPlayable(
            final Playable playable,
            LoadCallback callback) {

        switch (playable.getType()) {

            case ON_DEMAND:
                loadProgramme(playable, callback);
                break;

            case PODCAST:
                loadPodcast(playable, callback);
                break;

            case LIVE:
                loadStation(playable, callback);
                break;
        }
    }

    /**
     * The episode is looked up by the playable's podcast id. Failure ends the chain with
     * onItemError; success continues to the episode image.
     */
    private void loadPodcast(final Playable playable, final LoadCallback callback) {

        ServiceTask<PodcastEpisode> task = modelServices.getPodcastServices().createPodcastEpisodeTask(playable.getPodcastId(), dataAccess);
        task.doWhile(ServiceTask.alwaysTrue).onException(new ServiceTask.OnException() {
            @Override
            public void onException(Exception exception) {
                callback.onItemError(playable);
            }
        }).whenFinished(new ServiceTask.WhenFinished<PodcastEpisode>() {
            @Override
            public void whenFinished(PodcastEpisode episode) {
                onEpisodeLoaded(episode);
            }

            public void onEpisodeLoaded(final PodcastEpisode episode) {
                loadPodcastImage(episode, callback);
            }
        }).start();
    }

    /**
     * A failed image load is not fatal; the episode is reported with a null image.
     */
    private void loadPodcastImage(final PodcastEpisode episode, final LoadCallback callback) {

        ServiceTask<BitmapHolder> imageTask = modelServices.getPodcastServices().createPodcastEpisodeImageTask(episode.getId(), dataAccess);
        imageTask.doWhile(ServiceTask.alwaysTrue).onException(new ServiceTask.OnException() {
            @Override
            public void onException(Exception exception) {
                callback.onItemReady(buildPodcastItem(null, episode));
            }
        }).whenFinished(new ServiceTask.WhenFinished<BitmapHolder>() {
            @Override
            public void whenFinished(BitmapHolder holder) {
                onImageLoaded(holder);
            }

            void onImageLoaded(final BitmapHolder holder) {
                callback.onItemReady(buildPodcastItem(holder, episode));
            }
        }).start();
    }

    /**
     * Failure to resolve the station ends the chain with onItemError; success continues to the
     * now/next lookup for the station's id.
     */
    private void loadStation(final Playable station, final LoadCallback callback) {

        ServiceTask<StationWithImageUrl> locatorTask = modelServices.getStationsServices().createStationWithImageUrlTask(StationImageType.CIRCULAR_COLOUR, station.getStationId(), dataAccess);
        locatorTask.doWhile(ServiceTask.alwaysTrue).onException(new ServiceTask.OnException() {
            @Override
            public void onException(Exception exception) {
                callback.onItemError(station);
            }
        }).whenFinished(new ServiceTask.WhenFinished<StationWithImageUrl>() {
            @Override
            public void whenFinished(StationWithImageUrl station) {
                onStationLoaded(station);
            }

            void onStationLoaded(final StationWithImageUrl currentStation) {
                loadNowNext(currentStation, callback);
            }
        }).start();
    }

    /**
     * Failure here still yields a station item, just without the current broadcast as subtitle.
     */
    private void loadNowNext(final StationWithImageUrl currentStation, final LoadCallback callback) {

        ServiceTask<NowNext> broadcastTask = modelServices.getBroadcastsServices().createNowNextTask(currentStation.getStation().getId(), dataAccess);
        broadcastTask.doWhile(ServiceTask.alwaysTrue).onException(new ServiceTask.OnException() {
            @Override
            public void onException(Exception exception) {
                // Return what we can
                callback.onItemReady(buildStationItem(currentStation, (NowNext) null));
            }
        }).whenFinished(new ServiceTask.WhenFinished<NowNext>() {
            @Override
            public void whenFinished(NowNext next) {
                onNowNextLoaded(next);
            }

            void onNowNextLoaded(NowNext next) {
                callback.onItemReady(buildStationItem(currentStation, next));
            }
        }).start();
    }

    /**
     * The programme is looked up by the playable's programme id; failure reports onItemError,
     * success continues to the programme image.
     */
    private void loadProgramme(final Playable playable, final LoadCallback callback) {

        ServiceTask<Programme> task = modelServices.getProgrammeServices().createProgrammeTask(playable.getProgrammeId(), dataAccess);
        task.doWhile(ServiceTask.alwaysTrue).onException(new ServiceTask.OnException() {
            @Override
            public void onException(Exception exception) {
                callback.onItemError(playable);
            }
        }).whenFinished(new ServiceTask.WhenFinished<Programme>() {
            @Override
            public void whenFinished(Programme programme) {
                onProgrammeLoaded(programme);
            }

            void onProgrammeLoaded(final Programme programme) {
                loadProgrammeImage(programme, callback);
            }
        }).start();
    }

    /**
     * As with podcasts, a failed image load still reports the programme, with a null bitmap.
     */
    private void loadProgrammeImage(final Programme programme, final LoadCallback callback) {

        ServiceTask<BitmapHolder> imageTask = modelServices.getProgrammeServices().createProgrammeImageTask(programme.getId(), dataAccess);
        imageTask.doWhile(ServiceTask.alwaysTrue).onException(new ServiceTask.OnException() {
            @Override
            public void onException(Exception exception) {
                callback.onItemReady(buildProgrammeItem(null, programme));
            }
        }).whenFinished(new ServiceTask.WhenFinished<BitmapHolder>() {
            @Override
            public void whenFinished(BitmapHolder bitmap) {
                onImageLoaded(bitmap);
            }

            void onImageLoaded(final BitmapHolder bitmap) {
                callback.onItemReady(buildProgrammeItem(bitmap, programme));
            }
        }).start();
    }

    private ProgrammeItem buildProgrammeItem(BitmapHolder holder, Programme programme) {
        // The false flag is passed as it stands to ProgrammeItem.
        return new ProgrammeItem(programme, holder, false);
    }

    /**
     * Every podcast item is built with DownloadStatus.Completed and MediaId.DOWNLOADS, whichever
     * list the episode came from; the series title and episode title are passed in that order.
     */
    private PlayableMediaItem buildPodcastItem(BitmapHolder image, PodcastEpisode episode) {
        return PlayableMediaItem.createPodcast(
                episode.getId(),
                episode.getSeriesTitle(),
                episode.getEpisodeTitle(),
                image,
                DownloadQueueItem.DownloadStatus.Completed,
                episode.getDurationInMillis(),
                MediaId.DOWNLOADS);
    }

    /**
     * The subtitle is the current broadcast's display title. It stays null when nowNext is null,
     * when there is no current broadcast, or when getDisplayTitle throws ConflictDataException.
     * The station id's string value serves as the item key, alongside the id itself and the large
     * image URL.
     */
    private StationItem buildStationItem(StationWithImageUrl station, NowNext nowNext) {
        Station stationModel = station.getStation();
        String subtitle = null;
        try {
            Broadcast now = nowNext == null? null : nowNext.getNow();
            if (now != null) {
                subtitle = now.getDisplayTitle();
            }
        } catch (ConflictDataException e) {
            // Swallow, return null.
        }
        return new StationItem(
                stationModel.getId().stringValue(),
                stationModel.getId(),
                stationModel.getLongTitle(),
                subtitle,
                station.getLargeImageUrl());
    }
}
