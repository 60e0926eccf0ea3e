/*
 * Turns a Programme service task into a String task that yields the programme's display title.
 * Calls are forwarded to the wrapped task, and each method returns this wrapper so callers keep
 * working with the String-typed task.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.allprogrammes;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;

public class ProgrammeTitleTask implements ServiceTask<String> {

    private ServiceTask<Programme> task;

    public ProgrammeTitleTask(ServiceTask<Programme> programmeServiceTask) {
        this.task = programmeServiceTask;
    }

    @Override
    public ServiceTask<String> whenFinished(final WhenFinished<String> listener) {

        task.whenFinished(new WhenFinished<Programme>() {
            @Override
            public void whenFinished(final Programme programme) {
                // Only the display title is passed on, whatever its value.
                listener.whenFinished(programme.getDisplayTitle());
            }
        });

        // Returns the wrapper, not the inner task, so chained calls keep the String result type.
        return this;
    }

    @Override
    public ServiceTask<String> onException(final OnException exception) {
        task.onException(exception);
        return this;
    }

    @Override
    public ServiceTask<String> doWhile(final Condition condition) {
        task.doWhile(condition);
        return this;
    }

    @Override
    public void start() {
        // Starting simply starts the wrapped task; listeners attached earlier stay on the inner
        // task.
        task.start();
    }


}
