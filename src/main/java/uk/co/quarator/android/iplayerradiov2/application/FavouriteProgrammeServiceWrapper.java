/*
 * Decorates a favourite-programme service so that the tasks it creates report lost sign-in to an
 * optional listener. Each create method asks the delegate for a task and wraps it. The wrapper
 * passes calls straight through except onException, where it inspects the exception first. A
 * NotLoggedInException, or an HttpStatusException with status 401 or 403, triggers the listener's
 * autoLogOut before the caller's own handler runs.
 */
package uk.co.quarator.android.iplayerradiov2.application;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.HttpStatusException;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme.FavouriteProgrammeService;
import uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme.SortOrder;
import uk.co.quarator.android.iplayerradiov2.modelServices.follows.exceptions.NotLoggedInException;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

public final class FavouriteProgrammeServiceWrapper implements FavouriteProgrammeService {

    private FavouriteProgrammeService delegate;

    /**
     * Null until setLogOutListener is called; while null, detected logouts are simply not
     * reported.
     */
    private FavouriteAutoLogOutListener listener;

    public FavouriteProgrammeServiceWrapper(FavouriteProgrammeService delegate) {
        this.delegate = delegate;
    }

    public void setLogOutListener(FavouriteAutoLogOutListener listener) {
        this.listener = listener;
    }

    private void notifyAutoLogOut() {
        // Read into a local so the null check and the call use the same reference even if the
        // field is replaced in between.
        FavouriteAutoLogOutListener l = listener;
        if (l != null) {
            l.autoLogOut();
        }
    }

    @Override
    public ServiceTask<FavouriteProgrammeState> createIsFavouriteProgrammeTask(ProgrammeId programmeId, TaskQueue callbackTaskQueue) {
        ServiceTask<FavouriteProgrammeState> task = delegate.createIsFavouriteProgrammeTask(programmeId, callbackTaskQueue);
        return new FavouriteLogoutTask<FavouriteProgrammeState>(task);
    }

    @Override
    public ServiceTask<Page<Programme>> createAllFavouriteProgrammesTask(TaskQueue callbackTaskQueue, int page, SortOrder sortOrder) {
        ServiceTask<Page<Programme>> task = delegate.createAllFavouriteProgrammesTask(callbackTaskQueue, page, sortOrder);
        return new FavouriteLogoutTask<Page<Programme>>(task);
    }

    private class FavouriteLogoutTask<T> implements ServiceTask<T> {
        ServiceTask<T> task;

        FavouriteLogoutTask(ServiceTask<T> task) {
            this.task = task;
        }

        @Override
        public ServiceTask<T> whenFinished(WhenFinished<T> whenFinished) {
            task.whenFinished(whenFinished);
            // Returning the wrapper rather than the inner task keeps chained calls, such as a
            // later onException, going through the logout check.
            return this;
        }

        @Override
        public ServiceTask<T> onException(final OnException exceptionHandler) {
            OnException delegatedExceptionHandler = new OnException() {
                @Override
                public void onException(Exception exception) {
                    // The two checks are separate ifs, not else-if, and neither stops the
                    // exception reaching the caller's handler below.
                    if (exception instanceof NotLoggedInException) {
                        notifyAutoLogOut();
                    }
                    if (exception instanceof HttpStatusException) {
                        HttpStatusException statusException = ((HttpStatusException) exception);
                        // For example a 401 or 403 status notifies the listener, while a 404 or
                        // 500 is only passed on.
                        if (statusException.getStatusCode() == 401
                                || statusException.getStatusCode() == 403) {
                            notifyAutoLogOut();
                        }
                    }
                    // Runs for every exception, logout or not, after any listener notification.
                    exceptionHandler.onException(exception);
                }
            };
            // Only the adapted handler is registered on the inner task; the original is reached
            // through it.
            task.onException(delegatedExceptionHandler);
            return this;
        }

        @Override
        public ServiceTask<T> doWhile(Condition condition) {
            task.doWhile(condition);
            return this;
        }

        @Override
        public void start() {
            task.start();
        }
    }


    /**
     * Listens for auto-logout notifications.
     */
    public interface FavouriteAutoLogOutListener {
        void autoLogOut();
    }

}
