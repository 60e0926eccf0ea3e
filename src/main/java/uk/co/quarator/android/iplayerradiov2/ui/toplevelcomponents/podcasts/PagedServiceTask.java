/*
 * Lets a task that yields a plain list stand in where a task yielding a Page is expected.
 * Exception, loop-condition and start calls pass straight to the inner task; only the finish
 * handler is wrapped, so the list reaches the caller as one page.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.podcasts;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;

/**
 * Adapts a task returning a plain list into a task returning a single page holding the whole list.
 */
public class PagedServiceTask<MODEL_TYPE> implements ServiceTask<Page<MODEL_TYPE>> {

    private ServiceTask<List<MODEL_TYPE>> listTask;

    public PagedServiceTask(final ServiceTask<List<MODEL_TYPE>> listServiceTask) {
        this.listTask = listServiceTask;
    }

    @Override
    public ServiceTask<Page<MODEL_TYPE>> whenFinished(final WhenFinished<Page<MODEL_TYPE>> handler) {

        WhenFinished<List<MODEL_TYPE>> wrapperListener = new WhenFinished<List<MODEL_TYPE>>() {

            @Override
            public void whenFinished(final List<MODEL_TYPE> result) {
                Page<MODEL_TYPE> page = new Page<>(result);
                // A 12-item list becomes one page with a total count of 12; a null list throws
                // here before the handler runs.
                page.setTotalCount(result.size());
                handler.whenFinished(page);
            }
        };

        listTask.whenFinished(wrapperListener);
        // Returning this rather than the inner task keeps chained calls typed as a page task.
        return this;
    }

    @Override
    public ServiceTask<Page<MODEL_TYPE>> onException(final OnException handler) {
        listTask.onException(handler);
        return this;
    }

    @Override
    public ServiceTask<Page<MODEL_TYPE>> doWhile(final Condition condition) {
        listTask.doWhile(condition);
        return this;
    }

    @Override
    public void start() {
        listTask.start();
    }

}
