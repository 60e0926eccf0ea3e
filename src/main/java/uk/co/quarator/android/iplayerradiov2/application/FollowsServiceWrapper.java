/*
 * Wraps a follows service so that the tasks it returns, including follow-status, paged follow
 * lists and thumbnail image tasks, notify an optional listener when the user appears signed out.
 * Each create method gets a task from the delegate and wraps it in an inner class that forwards
 * whenFinished, doWhile and start unchanged. Only onException is altered: it installs a handler
 * that calls autoLogOut for a NotLoggedInException or an HTTP 401 or 403, then hands the exception
 * on.
 */
package uk.co.quarator.android.iplayerradiov2.application;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.HttpStatusException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.favourites.Follow;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.follows.FollowsService;
import uk.co.quarator.android.iplayerradiov2.modelServices.follows.SortOrder;
import uk.co.quarator.android.iplayerradiov2.modelServices.follows.exceptions.NotLoggedInException;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

public final class FollowsServiceWrapper implements FollowsService {

    private FollowsService delegate;
    /**
     * Package-private and possibly null; it is set through setLogOutListener, and replacing it
     * affects tasks already created, since they read it only when an exception arrives.
     */
    FollowsAutoLogOutListener listener;

    public FollowsServiceWrapper(FollowsService delegate) {
        this.delegate = delegate;
    }

    public void setLogOutListener(FollowsAutoLogOutListener listener) {
        this.listener = listener;
    }

    private void notifyAutoLogOut() {
        // Copied to a local so a change to the field between the null check and the call cannot
        // lead to a null dereference.
        FollowsAutoLogOutListener l = listener;
        if (l != null) {
            l.autoLogOut();
        }
    }

    @Override
    public ServiceTask<FollowState> createIsFollowingTask(TlecId tlecId, TaskQueue callbackTaskQueue) {
        ServiceTask<FollowState> task = delegate.createIsFollowingTask(tlecId, callbackTaskQueue);
        return new FollowsLogoutTask<FollowState>(task);
    }

    @Override
    public ServiceTask<Page<Follow>> createAllFollowingTask(TaskQueue callbackTaskQueue, int page, SortOrder sortOrder) {
        ServiceTask<Page<Follow>> task = delegate.createAllFollowingTask(callbackTaskQueue, page, sortOrder);
        return new FollowsLogoutTask<Page<Follow>>(task);
    }

    @Override
    public ServiceTask<BitmapHolder> createFollowThumbnailImageTask(String imageUrl, TaskQueue callbackTaskQueue) {
        ServiceTask<BitmapHolder> task = delegate.createFollowThumbnailImageTask(imageUrl, callbackTaskQueue);
        // Image loading also goes through the logout check, so an auth failure while fetching a
        // thumbnail reports a logout too.
        return new FollowsLogoutTask<BitmapHolder>(task);
    }

    private class FollowsLogoutTask<T> implements ServiceTask<T> {

        ServiceTask<T> task;

        public FollowsLogoutTask(ServiceTask<T> task) {
            this.task = task;
        }

        @Override
        public ServiceTask<T> whenFinished(WhenFinished<T> whenFinished) {
            task.whenFinished(whenFinished);
            // Returns this wrapper so further chained calls stay wrapped.
            return this;
        }

        @Override
        public ServiceTask<T> onException(final OnException exceptionHandler) {
            OnException delegatedExceptionHandler = new OnException() {
                @Override
                public void onException(Exception exception) {
                    if (exception instanceof NotLoggedInException) {
                        notifyAutoLogOut();
                    }
                    if (exception instanceof HttpStatusException) {
                        HttpStatusException statusException = ((HttpStatusException) exception);
                        // Only these two codes count; any other status, such as 404, reaches the
                        // handler without a logout notice.
                        if (statusException.getStatusCode() == 401
                                || statusException.getStatusCode() == 403) {
                            notifyAutoLogOut();
                        }
                    }
                    // Called whether or not a logout was reported, so the caller still sees every
                    // failure.
                    exceptionHandler.onException(exception);
                }
            };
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
    public interface FollowsAutoLogOutListener {
        void autoLogOut();
    }
}
