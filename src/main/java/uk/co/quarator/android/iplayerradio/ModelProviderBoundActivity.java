/*
 * Ties an activity's lifecycle to a background task queue and a helper that runs model-provider
 * tasks. onCreate builds the queue and gives it to the helper, onPause stops the helper's tasks
 * and empties the queue, and onResume restarts the helper.
 */
package uk.co.quarator.android.iplayerradio;

import android.os.Bundle;

import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.BackgroundTaskQueue;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskProvider;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskQueueHandler;

public class ModelProviderBoundActivity extends OrientationChangeActivity {

    private ModelProviderActivityHelper mModelProviderHelper;
    private ModelProviderBgTaskQueueHandler mBgTaskQueueHandler;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ModelProviderBgTaskProvider taskQueue = createTaskQueue();
        mModelProviderHelper = new ModelProviderActivityHelper(getApplicationContext(), taskQueue);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops work while paused; onResume calls restart to pick it up again.
        mModelProviderHelper.stopTasks();
        if (mBgTaskQueueHandler != null) {
            mBgTaskQueueHandler.clearAllTasks();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mModelProviderHelper.restart();
    }

    /**
     * The default queue fills both roles: the same BackgroundTaskQueue is stored as the handler
     * and returned as the provider. An override that skips setBackgroundTaskQueue leaves the
     * handler null, and onPause allows for that.
     */
    protected ModelProviderBgTaskProvider createTaskQueue() {
        BackgroundTaskQueue taskQueue = new BackgroundTaskQueue();
        setBackgroundTaskQueue(taskQueue);
        return taskQueue;
    }

    protected void setBackgroundTaskQueue(
            final ModelProviderBgTaskQueueHandler taskQueue) {
        mBgTaskQueueHandler = taskQueue;
    }

    protected ModelProviderBgTaskQueueHandler getTaskQueueHandler() {
        return mBgTaskQueueHandler;
    }


}
