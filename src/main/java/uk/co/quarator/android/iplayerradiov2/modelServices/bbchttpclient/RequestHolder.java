/*
 * Tracks the one request in flight and the callbacks waiting on equal requests, so those share one
 * network call. addRequest makes a new request active together with its task. If the request
 * equals the active one, it appends the task to a list keyed by that request instead. When the
 * response or a failure arrives, the caller notifies the active task itself.
 * onActiveRequestFinished or onActiveRequestException then notifies the queued tasks and clears
 * the active request.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.bbchttpclient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.http.request.Request2;

public final class RequestHolder<MODEL_TYPE> {
    /**
     * Tasks waiting on a request equal to the active one. Keys rely on Request2 equality and
     * hashing, and an entry is removed once its request settles.
     */
    private Map<Request2<MODEL_TYPE>, List<QueuedTask<MODEL_TYPE>>> queuedRequests = new HashMap<>();
    /**
     * Null means no request is in flight; a request that is not equal to this one replaces it in
     * addRequest.
     */
    private Request2<MODEL_TYPE> activeRequest;
    private QueuedTask<MODEL_TYPE> activeTask;

    static class QueuedTask<MODEL_TYPE> {
        ServiceTask.OnException onException;
        ServiceTask.Condition continueCondition;
        ServiceTask.WhenFinished<MODEL_TYPE> whenFinished;

        QueuedTask(ServiceTask.OnException onException, ServiceTask.Condition continueCondition,
                ServiceTask.WhenFinished<MODEL_TYPE> whenFinished) {
            this.onException = onException;
            this.continueCondition = continueCondition;
            this.whenFinished = whenFinished;
        }
    }

    public boolean contains(QueuedTask<MODEL_TYPE> task) {
        return this.queuedRequests.containsKey(task);
    }

    // A request equal to the one in flight is queued and served by that response; returns true if it must be sent.
    synchronized boolean addRequest(Request2<MODEL_TYPE> request, QueuedTask<MODEL_TYPE> queuedTask) {
        if (request.equals(this.activeRequest)) {
            if (!this.queuedRequests.containsKey(request)) {
                this.queuedRequests.put(request, new ArrayList<>());
            }
            this.queuedRequests.get(request).add(queuedTask);
            return false;
        }
        setActiveRequest(request, queuedTask);
        return true;
    }

    QueuedTask<MODEL_TYPE> getActiveTask() {
        return this.activeTask;
    }

    Request2<MODEL_TYPE> getActiveRequest() {
        return this.activeRequest;
    }

    void onActiveRequestFinished(MODEL_TYPE model) {
        synchronized (this) {
            if (this.queuedRequests.containsKey(this.activeRequest)) {
                for (QueuedTask<MODEL_TYPE> queuedTask : this.queuedRequests.get(this.activeRequest)) {
                    // Each queued task is checked against its own continue condition; those that
                    // fail it are dropped with no callback.
                    if (queuedTask.continueCondition.isTrue()) {
                        queuedTask.whenFinished.whenFinished(model);
                    }
                }
                this.queuedRequests.remove(this.activeRequest);
            }
            // The reset happens even with no queued tasks, so the next equal request sends a new
            // network call instead of queuing.
            setActiveRequest(null, null);
        }
    }

    void onActiveRequestException(BaseDataException exception) {
        synchronized (this) {
            if (this.queuedRequests.containsKey(this.activeRequest)) {
                for (QueuedTask<MODEL_TYPE> queuedTask : this.queuedRequests.get(this.activeRequest)) {
                    // Failures reach every queued task regardless of its continue condition.
                    queuedTask.onException.onException(exception);
                }
                this.queuedRequests.remove(this.activeRequest);
            }
            setActiveRequest(null, null);
        }
    }

    /**
     * Counts distinct requests that have queued tasks, not the tasks themselves.
     */
    int getSize() {
        return this.queuedRequests.size();
    }

    private void setActiveRequest(Request2<MODEL_TYPE> request, QueuedTask<MODEL_TYPE> queuedTask) {
        this.activeRequest = request;
        this.activeTask = queuedTask;
    }
}
