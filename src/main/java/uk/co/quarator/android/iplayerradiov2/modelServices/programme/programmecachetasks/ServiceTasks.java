/*
 * Wraps a service task that yields a page of programmes. Each programme in every finished page
 * goes into the entity cache before the caller's finish callback runs. Exception and
 * loop-condition settings, and start, pass through to the wrapped task.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.programmecachetasks;

import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.modelServices.NullWhenFinished;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeEntityCache;

public final class ServiceTasks {

    public static ServiceTask<Page<Programme>> wrapProgrammeListTask(ServiceTask<Page<Programme>> task, ProgrammeEntityCache cache) {
        return new ProgrammeListServiceTask(task, cache);
    }

    private static class ProgrammeListServiceTask implements ServiceTask<Page<Programme>> {

        private final ServiceTask<Page<Programme>> task;

        /**
         * A null-object default, so a page that finishes before a callback is set is still cached
         * and then ignored.
         */
        private WhenFinished<Page<Programme>> whenFinished = NullWhenFinished.<Page<Programme>> getNullWhenFinished();;

        public ProgrammeListServiceTask(ServiceTask<Page<Programme>> task, ProgrammeEntityCache cache) {
            this.task = task;
            // The wrapped task's finish callback is set only here, so caching happens for every
            // page whatever callback the caller supplies later.
            this.task.whenFinished(interceptForCache(cache));
        }

        private WhenFinished<Page<Programme>> interceptForCache(final ProgrammeEntityCache cache) {
            WhenFinished<Page<Programme>> whenFinished = new WhenFinished<Page<Programme>>() {
                @Override
                public void whenFinished(Page<Programme> page) {
                    for (Programme programme : page.getModelList()) {
                        cache.put(programme.getId(), programme);
                    }
                    // The qualified name reaches the field rather than the local being declared.
                    // It is read at call time, so the latest callback wins.
                    ProgrammeListServiceTask.this.whenFinished.whenFinished(page);
                }
            };
            return whenFinished;
        }

        @Override
        public ServiceTask<Page<Programme>> whenFinished(WhenFinished<Page<Programme>> whenFinished) {
            this.whenFinished = whenFinished;
            // Returning the wrapper keeps chained calls configuring this wrapper, not the wrapped
            // task.
            return this;
        }

        @Override
        public ServiceTask<Page<Programme>> onException(OnException exception) {
            task.onException(exception);
            return this;
        }

        @Override
        public ServiceTask<Page<Programme>> doWhile(Condition condition) {
            task.doWhile(condition);
            return this;
        }

        @Override
        public void start() {
            // Only the wrapped task is started; the cache is written from its finish callback.
            task.start();
        }
    }

}
