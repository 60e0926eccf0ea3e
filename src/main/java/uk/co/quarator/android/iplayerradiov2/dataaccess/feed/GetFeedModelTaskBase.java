/*
 * Adapts a ModelFeed into a queueable background task. It owns a ModelServiceTaskImpl whose loader
 * calls back into getModelProviderResource. That method asks the feed to prepare a Request from
 * the shared params once, caches it across retries, and then fetches the model with it. Listener,
 * validity, retry, cancel and enqueue calls all pass straight through to the inner task. reset
 * discards the cached request so that the next load prepares it again from the current params.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.feed;

import uk.co.quarator.android.iplayerradiov2.backgroundtask.BackgroundTask;
import uk.co.quarator.android.iplayerradiov2.backgroundtask.BackgroundTaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.ModelLoader;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.ModelServiceTaskImpl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.TryToken;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.ValidityChecker;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.TryTokenFactory;
import uk.co.quarator.android.iplayerradiov2.util.NotNull;

public class GetFeedModelTaskBase<T> implements ModelProviderLoaderTask<T> {
    private static final String TAG = GetFeedModelTaskBase.class.getName();

    private final ModelServiceTaskImpl<T> mModelProviderTask;
    private final TryTokenFactory mTryTokenFactory;
    private Request mRequest = null;
    private TryToken mTryToken = null;

    private ModelFeed.Params mParams;
    private ModelFeed<T> mFeed;

    public
    GetFeedModelTaskBase(ModelFeed<T> feed, ModelFeed.Params params, TryTokenFactory tryTokenFactory) {
        mFeed = feed;
        mParams = params;
        mTryTokenFactory = tryTokenFactory;
        mModelProviderTask = new ModelServiceTaskImpl<T>();
        // The anonymous loader calls back into this object, so a subclass's prepareRequest
        // override is the one used when the background task runs.
        mModelProviderTask.setModelLoader(new ModelLoader<T>() {
            @Override
            public T getModelProviderResource() throws ModelProviderException {
                return GetFeedModelTaskBase.this.getModelProviderResource();
            }
        });
        // This writes the params' own storage hint back through setStorageHint, so a subclass
        // override of that method runs during construction.
        setStorageHint(mParams.storageHint);
    }

    /**
     * @param onModelLoadedListener
     * @see OnModelLoadedListener
     */
    @Override
    public void setOnModelLoadedListener(OnModelLoadedListener<T> onModelLoadedListener) {
        mModelProviderTask.setOnModelLoadedListener(onModelLoadedListener);
    }

    /**
     * Prepares the request on first use and loads the model for it from the feed.
     *
     * @return a model object of type T
     */
    final protected T getModelProviderResource() throws ModelProviderException {
        // The request is prepared only when none is cached. If preparation throws, mRequest stays
        // null and the next retry tries again. The token factory's default token is stored only if
        // no token was recorded yet.
        if (mRequest == null) {
            try {
                mRequest = prepareRequest();
            } catch (ModelProviderException e) {
                if (mTryToken == null) {
                    mTryToken = mTryTokenFactory.createDefaultTryToken();
                }
                throw e;
            }
            mTryToken = mRequest.getTryToken();
        }
        final T model = mFeed.getModel(mRequest);
        // A null model is reported as an IllegalStateException rather than a
        // ModelProviderException, and the message includes the feed class and the request URL.
        if (model == null) {
            throw new IllegalStateException("getModel has returned null for feed "+mFeed.getClass().getSimpleName()+" and url "+mRequest.getUrl().toExternalForm());
        }
        return model;
    }

    final public Request getRequestForTests() {
        return mRequest;
    }

    /**
     * The cached request is cleared, so the next load calls prepareRequest again and picks up any
     * params changed since.
     */
    final public void reset() {
        mRequest = null;
    }

    @NotNull
    protected Request prepareRequest() throws ModelProviderException {
        return mFeed.prepareRequest(mParams);
    }

    /**
     * Only the params are changed; an already cached request keeps its old hint until reset is
     * called.
     */
    public void setStorageHint(int storageHint) {
        this.mParams.storageHint = storageHint;
    }

    /**
     * A helper that gives subclasses a plain params object carrying only a storage hint.
     */
    protected static ModelFeed.Params createModelFeedParams(int storageHint) {
        ModelFeed.Params params = new ModelFeed.Params();
        params.storageHint = storageHint;
        return params;
    }

    public ModelFeed.Params getParams() {
        return mParams;
    }

    @Override
    public BackgroundTask getRetryableBgTask() {
        return mModelProviderTask.getRetryableBgTask();
    }

    /**
     * Sets whether this task should be retried if it appears to fail.
     *
     * @param retryable
     */
    public void setRetryable(boolean retryable) {
        mModelProviderTask.setRetryable(retryable);
    }

    @Override
    public void setOnErrorListener(OnErrorListener onErrorListener) {
        mModelProviderTask.setOnErrorListener(onErrorListener);
    }

    @Override
    public void setValidityChecker(ValidityChecker validityChecker) {
        mModelProviderTask.setValidityChecker(validityChecker);
    }

    /**
     * Adds the task at the front of the queue.
     *
     * @param handler - the queue to add the task to
     */
    @Override
    public void enqueueAtFront(BackgroundTaskQueue handler) {
        handler.addTaskAtFront(getRetryableBgTask());
    }

    /**
     * Adds the task to the queue.
     *
     * @param handler - the queue to add the task to
     */
    @Override
    public void enqueue(BackgroundTaskQueue handler) {
        handler.addTask(getRetryableBgTask());
    }

    public void cancel() {
        mModelProviderTask.cancel();
    }

    public void callOnModelLoadedForTest(T result) {
        mModelProviderTask.callOnModelLoadedForTest(result);
    }

    public void callOnErrorForTest(ModelProviderException e) {
        mModelProviderTask.callOnErrorForTest(e);
    }
}
