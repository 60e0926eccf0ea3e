/*
 * Adapts an already-known episode, or a failure, to the task interface used by the loaders, so it
 * can be passed where a queued task is expected. Nothing is queued: enqueue and enqueueAtFront
 * deliver the stored result at once on the calling thread, so listeners must be set before either
 * is called.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.podcasts;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.DetailedDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ErrorListeners;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ValidityCheck;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

class PodcastEpisodeWrapperTask implements uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<PodcastEpisode> {

    private final PodcastEpisode episode;
    private final Exception exception;
    private ModelLoadedListener listener;
    /**
     * The defaults let a task with only a model listener run. A null checker set later is treated
     * as valid by sendResult.
     */
    private ErrorListener onErrorListener = ErrorListeners.noOpErrorListener;
    private ValidityCheck validityChecker = ValidityCheck.ALWAYS_VALID;

    private PodcastEpisodeWrapperTask(Exception e) {
        exception = e;
        // The failure constructor leaves episode null, which is what sendResult uses to choose the
        // error path.
        episode = null;
    }

    private PodcastEpisodeWrapperTask(PodcastEpisode podcastEpisode) {
        episode = podcastEpisode;
        exception = null;
    }

    /**
     * A null episode here also ends in onError, with a null cause, since sendResult tests episode
     * and not exception.
     */
    public static PodcastEpisodeWrapperTask createSuccessTask(PodcastEpisode episode) {
        return new PodcastEpisodeWrapperTask(episode);
    }

    public static PodcastEpisodeWrapperTask createFailureTask(Exception exception) {
        return new PodcastEpisodeWrapperTask(exception);
    }

    @Override
    public void setOnModelLoadedListener(ModelLoadedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setOnErrorListener(ErrorListener listener) {
        this.onErrorListener = listener;
    }

    @Override
    public void setValidityChecker(ValidityCheck checker) {
        this.validityChecker = checker;
    }

    @Override
    public void enqueueAtFront(TaskQueue handler) {
        sendResult();
    }

    @Override
    public void enqueue(TaskQueue handler) {
        sendResult();
    }

    private void sendResult() {
        // When the check returns false, nothing is delivered and no listener runs.
        if (validityChecker == null || validityChecker.isValid()) {
            if (episode == null) {
                // The stored exception becomes the cause; for a success task built from null it is
                // null.
                onErrorListener.onError(new DetailedDataException("Episode not found in store", exception));
            } else {
                listener.onModelLoaded(episode);
            }
        }
    }
}
