/*
 * Loads every episode of one podcast series in two stages. The constructor asks the provider for
 * the task that loads all podcasts. enqueue or enqueueAtFront stores the queue and starts that
 * task. When its list arrives, each podcast whose id equals seriesId gets a series task built from
 * its feed URL, enqueued on the same queue. Each loaded series has its episodes stamped with the
 * podcast's image, station, series id, title and an id from the file link, handed to
 * addAllEpisodesToMap, then passed to the model listener. The error listener and validity check
 * are shared by both stages.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.podcasts;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.DetailedDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ValidityCheck;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.Podcast;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastIdFactory;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastSeries;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

public final class PodcastAllEpisodesTask implements uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<List<PodcastEpisode>> {

    private final PodcastEpisodeTaskProvider podcastEpisodeTaskProvider;
    private final String seriesId;
    private final uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<List<Podcast>> podcastJsonTask;
    /**
     * Must be set before any series finishes loading, as onPodcastSeriesLoaded calls it without a
     * null check.
     */
    private ModelLoadedListener<List<PodcastEpisode>> modelLoadedListener;
    /**
     * onErrorListener, validityChecker and handler are read when the podcast list arrives, so they
     * must be set before then; the setters also forward the first two to podcastJsonTask straight
     * away.
     */
    private ErrorListener onErrorListener;
    private ValidityCheck validityChecker;
    private TaskQueue handler;

    public PodcastAllEpisodesTask(String seriesId, PodcastEpisodeTaskProvider podcastEpisodeTaskProvider) {
        this.seriesId = seriesId;
        this.podcastEpisodeTaskProvider = podcastEpisodeTaskProvider;
        // Created up front so the setters can forward to it before it is enqueued.
        podcastJsonTask = podcastEpisodeTaskProvider.createAllPodcastsTask();
        podcastJsonTask.setOnModelLoadedListener(new ModelLoadedListener<List<Podcast>>() {
            @Override
            public void onModelLoaded(List<Podcast> model) {
                onPodcastListLoaded(model);
            }
        });
    }

    private void onPodcastListLoaded(List<Podcast> podcastList) {
        boolean found = false;
        for (Podcast podcast : podcastList) {
            // Every podcast with a matching id starts its own series load; the listener is called
            // once per match, and the error listener when no podcast matches.
            if (podcast.getId().equals(seriesId)) {
                found = true;
                final String stationId = podcast.getStationId();
                // Copied into finals so the anonymous listener below can capture them. This local
                // seriesId shadows the field but equals it, since the branch only runs on a
                // matching id.
                final String seriesId = podcast.getId();
                final String feedUrl = podcast.getFeedUrl();
                final String imageUrl = podcast.getImageUrl();

                uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<PodcastSeries> podcastSeriesTask = podcastEpisodeTaskProvider.createPodcastSeriesTask(feedUrl);
                podcastSeriesTask.setOnModelLoadedListener(new ModelLoadedListener<PodcastSeries>() {
                    @Override
                    public void onModelLoaded(PodcastSeries model) {
                        onPodcastSeriesLoaded(model, imageUrl, stationId, seriesId);
                    }
                });

                podcastSeriesTask.setValidityChecker(validityChecker);
                podcastSeriesTask.setOnErrorListener(onErrorListener);
                // Uses the queue stored by the last enqueue or enqueueAtFront, so the series loads
                // on the same queue as the podcast list, at the back even when the list went to
                // the front.
                podcastSeriesTask.enqueue(handler);
            }
        }
        // With no error listener set, an unmatched id ends with no callback at all.
        if (!found && onErrorListener != null) {
            onErrorListener.onError(new DetailedDataException("Series not found in podcast list"));
        }
    }

    /**
     * Copies the podcast entry's image URL, station and series id, plus the series title, onto
     * every episode before the map or the listener sees them.
     */
    private void onPodcastSeriesLoaded(PodcastSeries podcastSeries, String imageUrl, String stationId, String seriesId) {
        for (PodcastEpisode podcastEpisode : podcastSeries.getEpisodes()) {
            podcastEpisode.setImageUrl(imageUrl);
            podcastEpisode.setStationId(new StationId(stationId));
            podcastEpisode.setSeriesId(seriesId);
            podcastEpisode.setSeriesTitle(podcastSeries.getTitle());
            // The id is derived from the episode's file link by PodcastIdFactory, replacing
            // whatever id the parsed episode carried.
            podcastEpisode.setId(PodcastIdFactory.createId(podcastEpisode.getFileLink()));
        }
        // Done before the listener is called, so the provider already holds these episodes by the
        // time any listener code runs.
        podcastEpisodeTaskProvider.addAllEpisodesToMap(podcastSeries.getEpisodes());

        modelLoadedListener.onModelLoaded(podcastSeries.getEpisodes());
    }

    @Override
    public void setOnModelLoadedListener(ModelLoadedListener<List<PodcastEpisode>> listener) {
        modelLoadedListener = listener;
    }

    @Override
    public void setOnErrorListener(ErrorListener listener) {
        onErrorListener = listener;
        // Forwarded at once to the list task; the series tasks get the stored value when they are
        // created.
        podcastJsonTask.setOnErrorListener(onErrorListener);
    }

    @Override
    public void setValidityChecker(ValidityCheck checker) {
        validityChecker = checker;
        podcastJsonTask.setValidityChecker(validityChecker);
    }

    @Override
    public void enqueueAtFront(TaskQueue handler) {
        this.handler = handler;
        // Kept so that the series tasks go on the same queue as the list task.
        podcastJsonTask.enqueueAtFront(handler);
    }

    @Override
    public void enqueue(TaskQueue handler) {
        this.handler = handler;
        podcastJsonTask.enqueue(handler);
    }

    /**
     * Supplies the tasks this class chains and receives the finished episodes.
     * createAllPodcastsTask is called once, in the constructor, and createPodcastSeriesTask once
     * per matching podcast.
     */
    public interface PodcastEpisodeTaskProvider {

        uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<List<Podcast>> createAllPodcastsTask();

        uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<PodcastSeries> createPodcastSeriesTask(String feedUrl);

        void addAllEpisodesToMap(List<PodcastEpisode> podcastEpisodes);
    }

}
