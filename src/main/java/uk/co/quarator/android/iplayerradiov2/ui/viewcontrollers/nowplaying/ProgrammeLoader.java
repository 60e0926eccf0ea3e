/*
 * Loads one programme by id through a programme service task on the shared task queue, and hands
 * the result or the exception to the callback. A flag taken from the scope for each load is the
 * task's doWhile condition, and cancel resets the scope. NowPlayingLoader uses an instance of this
 * for its second step.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programmedetails.ModelViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.filtering.Flag;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.filtering.FlagHolder;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

public class ProgrammeLoader implements ModelViewController.ModelLoader<Programme, ProgrammeId> {

    private final ProgrammeServices programmeServices;
    private final TaskQueue taskExecutor;
    private FlagHolder scope = new FlagHolder();

    public ProgrammeLoader(Dependencies dependencies) {
        programmeServices = dependencies.getModelServices().getProgrammeServices();
        this.taskExecutor = dependencies.getConfigProvider();
    }

    @Override
    public void load(ProgrammeId programmeId, final ModelViewController.ModelLoader.LoadCallback<Programme> callback) {
        // Each load gets its own flag, which the condition below captures, so the condition
        // follows the scope the flag came from.
        final Flag flag = scope.flag();
        programmeServices.createProgrammeTask(programmeId, taskExecutor)
                .doWhile(new ServiceTask.Condition() {
                    @Override
                    public boolean isTrue() {
                        return flag.isActive();
                    }
                })
                .onException(new ServiceTask.OnException() {
                    @Override
                    public void onException(Exception ex) {
                        // Errors are passed on unchanged through onError.
                        callback.onError(ex);
                    }
                })
                .whenFinished(new ServiceTask.WhenFinished<Programme>() {

                    @Override
                    public void whenFinished(Programme programme) {
                        deliver(programme);
                    }

                    void deliver(Programme programme) {
                        // The programme from the service is passed through as is.
                        callback.onLoaded(programme);
                    }
                })
                .start();
    }

    @Override
    public void cancel() {
        // Resetting the scope is the only cancel step; the task is not removed from the queue
        // here.
        scope.reset();
    }
}
