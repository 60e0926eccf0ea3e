/*
 * Two wrappers that fill the programme entity cache from loaded results: one for a single
 * programme and one for a page of programmes. Each wrapper installs an intercepting listener on
 * the wrapped task when it is built. The interceptor puts every loaded programme into the cache
 * and then forwards the result to whatever listener the caller set last. The single-programme
 * wrapper also reads the cache first when enqueued and only queues the wrapped task on a miss. The
 * list wrapper never reads the cache and passes enqueue calls straight through.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.programmecachetasks;

import uk.co.quarator.android.iplayerradiov2.dataaccess.objectcache.ObjectCache;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ModelListeners;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ValidityCheck;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.TopLevelProgrammeIdentifier;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeEntityCache;

@SuppressWarnings({"CheckReturnValue", "ReturnValueIgnored"})
public final class ModelLoaderTasks {

    // The returned task caches every programme in each page it loads, but each enqueue still runs
    // the source task.
    public static TaskQueue<Page<Programme>> wrapProgrammeListTask(TaskQueue<Page<Programme>> task, ProgrammeEntityCache cache) {
        return new ProgrammeListModelLoaderTask(task, cache);
    }

    // The returned task answers from the cache when the identifier is present and runs the wrapped
    // task only on a miss.
    public static TaskQueue<Programme> wrapProgrammeTask(TopLevelProgrammeIdentifier identifier, TaskQueue<Programme> task, ProgrammeEntityCache cache) {
        return new ProgrammeModelLoaderTask(identifier, task, cache);
    }

    private static class ProgrammeModelLoaderTask implements TaskQueue<Programme> {

        private final ProgrammeEntityCache cache;
        private final TaskQueue<Programme> task;
        private final TopLevelProgrammeIdentifier programmeId;

        /**
         * A no-op default means a result delivered before a caller sets its own listener is
         * dropped rather than hitting a null reference.
         */
        private ModelLoadedListener<Programme> onModelLoadedListener = ModelListeners.getNoOpListener();
        /**
         * Cache hits are delivered unless the caller installs a stricter check.
         */
        private ValidityCheck validityChecker = ValidityCheck.ALWAYS_VALID;

        public ProgrammeModelLoaderTask(TopLevelProgrammeIdentifier programmeId, TaskQueue<Programme> task, ProgrammeEntityCache cache) {
            this.programmeId = programmeId;
            this.task = task;
            this.cache = cache;
            // The interceptor reads the onModelLoadedListener field at call time, so a listener
            // set after construction still gets fetched results.
            this.task.setOnModelLoadedListener(interceptForCache(cache));
        }

        private ModelLoadedListener<Programme> interceptForCache(final ProgrammeEntityCache cache) {
            ModelLoadedListener<Programme> modelLoadedListener = new ModelLoadedListener<Programme>() {
                @Override
                public void onModelLoaded(Programme programme) {
                    // The programme is cached under its own getId() before the caller hears of it,
                    // so code run from the listener can already find it in the cache.
                    cache.put(programme.getId(), programme);
                    onModelLoadedListener.onModelLoaded(programme);
                }
            };
            return modelLoadedListener;
        }

        @Override
        public void setOnModelLoadedListener(ModelLoadedListener<Programme> onModelLoadedListener) {
            // Only the local field changes; the wrapped task keeps the interceptor registered in
            // the constructor.
            this.onModelLoadedListener = onModelLoadedListener;
        }

        @Override
        public void setOnErrorListener(ErrorListener errorListener) {
            task.setOnErrorListener(errorListener);
        }

        @Override
        public void setValidityChecker(ValidityCheck validityChecker) {
            this.validityChecker = validityChecker;
            // The checker is kept here to gate cache hits and is also passed on to gate the
            // wrapped task's own results.
            task.setValidityChecker(validityChecker);
        }

        @Override
        public void enqueueAtFront(final uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue taskQueue) {
            // Serve the programme from the cache when present, otherwise fall back to the wrapped task
            cache.lookUp(programmeId)
                    .withCallback(passToListener())
                    .withOnMiss(enqueueFallbackTaskAtFront(taskQueue))
                    .execute();
        }

        @Override
        public void enqueue(final uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue taskQueue) {
            // This matches enqueueAtFront except that on a miss the wrapped task is queued at the
            // back.
            cache.lookUp(programmeId)
                    .withCallback(passToListener())
                    .withOnMiss(enqueueFallbackTask(taskQueue))
                    .execute();
        }

        private ObjectCache.ValueCallback<Programme> passToListener() {
            return new ObjectCache.ValueCallback<Programme>() {
                @Override
                public void perform(Programme programme) {
                    // A cache hit that fails the check is discarded silently; no error listener is
                    // called.
                    if (validityChecker.isValid()) {
                        onModelLoadedListener.onModelLoaded(programme);
                    }
                }
            };
        }

        private ObjectCache.Action enqueueFallbackTask(final uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue handler) {
            return new ObjectCache.Action() {
                @Override
                public void perform() {
                    // The wrapped task's result comes back through the interceptor, which caches
                    // it and then notifies the caller.
                    task.enqueue(handler);
                }
            };
        }

        private ObjectCache.Action enqueueFallbackTaskAtFront(final uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue handler) {
            return new ObjectCache.Action() {
                @Override
                public void perform() {
                    task.enqueueAtFront(handler);
                }
            };
        }

    }

    private static class ProgrammeListModelLoaderTask implements TaskQueue<Page<Programme>> {

        private final TaskQueue<Page<Programme>> sourceTask;

        private ModelLoadedListener<Page<Programme>> onModelLoadedListener = ModelListeners.getNoOpListener();

        public ProgrammeListModelLoaderTask(TaskQueue<Page<Programme>> sourceTask, ProgrammeEntityCache cache) {
            this.sourceTask = sourceTask;
            // Registration happens once, in the constructor, so every page the source task loads
            // is cached, whatever listener is set later.
            this.sourceTask.setOnModelLoadedListener(interceptForCache(cache));
        }

        private ModelLoadedListener<Page<Programme>> interceptForCache(final ProgrammeEntityCache cache) {
            ModelLoadedListener<Page<Programme>> modelLoadedListener = new ModelLoadedListener<Page<Programme>>() {
                @Override
                public void onModelLoaded(Page<Programme> page) {
                    // Each programme is cached on its own. An empty page caches nothing but is
                    // still forwarded.
                    for (Programme programme : page.getModelList()) {
                        cache.put(programme.getId(), programme);
                    }
                    onModelLoadedListener.onModelLoaded(page);
                }
            };
            return modelLoadedListener;
        }

        @Override
        public void setOnModelLoadedListener(ModelLoadedListener<Page<Programme>> onModelLoadedListener) {
            this.onModelLoadedListener = onModelLoadedListener;
        }

        @Override
        public void setOnErrorListener(ErrorListener errorListener) {
            sourceTask.setOnErrorListener(errorListener);
        }

        @Override
        public void setValidityChecker(ValidityCheck validityChecker) {
            // The checker is only forwarded, not stored, because this wrapper never delivers a
            // result itself.
            sourceTask.setValidityChecker(validityChecker);
        }

        @Override
        public void enqueueAtFront(uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue taskQueue) {
            // The source task is queued with no cache lookup, unlike the single-programme wrapper.
            sourceTask.enqueueAtFront(taskQueue);
        }

        @Override
        public void enqueue(uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue taskQueue) {
            sourceTask.enqueue(taskQueue);
        }

    }

}
