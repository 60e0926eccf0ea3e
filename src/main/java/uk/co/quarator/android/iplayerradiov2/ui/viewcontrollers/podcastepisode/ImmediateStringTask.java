/*
 * A ServiceTask that completes synchronously: start hands the stored string straight to the
 * callback set by whenFinished. doWhile and onException are accepted but ignored, and both return
 * this for chaining.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.podcastepisode;

import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;

public class ImmediateStringTask implements ServiceTask<String> {

    private String value;
    private WhenFinished<String> whenFinishedCallback;

    public ImmediateStringTask(String value) {
        this.value = value;
    }

    @Override
    public ServiceTask<String> whenFinished(WhenFinished<String> callback) {
        this.whenFinishedCallback = callback;
        return this;
    }

    /**
     * whenFinished must have been called first; start calls the callback directly on the caller's
     * thread.
     */
    @Override
    public void start() {
        whenFinishedCallback.whenFinished(value);
    }

    @Override
    public ServiceTask<String> doWhile(Condition condition) {
        return this;
    }

    @Override
    public ServiceTask<String> onException(OnException exceptionHandler) {
        return this;
    }

}
