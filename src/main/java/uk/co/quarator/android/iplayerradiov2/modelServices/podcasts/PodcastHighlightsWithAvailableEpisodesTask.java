/*
 * Builds the list of featured podcasts that currently have episodes available. The constructor
 * creates the featured-ids task, and enqueue stores the queue and runs it. When the ids arrive, an
 * all-podcasts task is created, given this task's error listener and validity check, and enqueued
 * on the stored queue. Its result is filtered against the ids and passed to the model listener.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.podcasts;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ValidityCheck;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.Podcast;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

class PodcastHighlightsWithAvailableEpisodesTask implements uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<List<Podcast>> {
    private PodcastHighlightsTaskProvider taskProvider;

    private ModelLoadedListener<List<Podcast>> onModelLoadedListener;
    private ErrorListener onErrorListener;
    private ValidityCheck validityChecker;
    private uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<List<String>> featuredPodcastIdsTask;

    public PodcastHighlightsWithAvailableEpisodesTask(PodcastHighlightsTaskProvider taskProvider) {
        this.taskProvider = taskProvider;
        loadFeaturedPodcasts();
    }

    private void loadFeaturedPodcasts() {
        // Created from the constructor so setOnErrorListener and setValidityChecker, which forward
        // to it, can be called before enqueue.
        featuredPodcastIdsTask = taskProvider.getFeaturedPodcastIdsTask();
        featuredPodcastIdsTask.setOnModelLoadedListener(new ModelLoadedListener<List<String>>() {
            @Override
            public void onModelLoaded(List<String> model) {
                loadAllPodcasts(model);
            }
        });
    }

    private void loadAllPodcasts(final List<String> featuredPodcastIds) {
        uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<List<Podcast>> allPodcastsTask = taskProvider.getAllPodcastsTask();

        // Read here, when the ids arrive, so values set before enqueue apply to the second stage
        // as well.
        allPodcastsTask.setOnErrorListener(onErrorListener);
        allPodcastsTask.setValidityChecker(validityChecker);
        allPodcastsTask.setOnModelLoadedListener(new ModelLoadedListener<List<Podcast>>() {
            @Override
            public void onModelLoaded(List<Podcast> allPodcastsList) {
                // Output order follows featuredPodcastIds, not the full list: ids ["b","a"] put
                // b's podcast before a's. A featured id with no matching podcast, or whose podcast
                // has no available episodes, is left out. Two podcasts sharing an id are both
                // added, and a repeated featured id adds its podcast twice.
                List<Podcast> featuredPodcastsWithAvailableEpisodes = new ArrayList<Podcast>();

                for (String id : featuredPodcastIds) {
                    for (Podcast podcast : allPodcastsList) {
                        if (id.equals(podcast.getId()) && podcast.hasAvailableEpisodes()) {
                            featuredPodcastsWithAvailableEpisodes.add(podcast);
                        }
                    }
                }

                // An empty list is still delivered when nothing matches; it is not treated as an
                // error.
                onModelLoadedListener.onModelLoaded(featuredPodcastsWithAvailableEpisodes);
            }
        });

        // Uses the handler stored by enqueue or enqueueAtFront.
        allPodcastsTask.enqueue(handler);
    }

    @Override
    public void setOnModelLoadedListener(ModelLoadedListener<List<Podcast>> listener) {
        onModelLoadedListener = listener;
    }

    @Override
    public void setOnErrorListener(ErrorListener listener) {
        onErrorListener = listener;
        featuredPodcastIdsTask.setOnErrorListener(onErrorListener);
    }

    @Override
    public void setValidityChecker(ValidityCheck checker) {
        validityChecker = checker;
        featuredPodcastIdsTask.setValidityChecker(validityChecker);
    }

    @Override
    public void enqueueAtFront(TaskQueue handler) {
        this.handler = handler;
        featuredPodcastIdsTask.enqueueAtFront(handler);
    }

    /**
     * Set by enqueue or enqueueAtFront; the all-podcasts task always goes on it with plain
     * enqueue, even after enqueueAtFront.
     */
    private TaskQueue handler;

    @Override
    public void enqueue(TaskQueue handler) {
        this.handler = handler;
        featuredPodcastIdsTask.enqueue(handler);
    }

    /**
     * getFeaturedPodcastIdsTask is called once, from the constructor, and getAllPodcastsTask once
     * each time the featured ids load.
     */
    interface PodcastHighlightsTaskProvider {
        uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<List<String>> getFeaturedPodcastIdsTask();

        uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<List<Podcast>> getAllPodcastsTask();
    }
}
