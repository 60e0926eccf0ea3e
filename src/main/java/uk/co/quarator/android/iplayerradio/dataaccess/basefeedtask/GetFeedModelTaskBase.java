/*
 * Generic background task that fetches one model of type T from a ModelFeed looked up by class.
 * The background step resolves the feed, builds a Request once from the stored params, and asks
 * the feed for the model. The completion step hands that model, possibly null, to onModelLoaded,
 * which subclasses override or which forwards to a listener. The request and its TryToken persist,
 * so a rerun reuses them until reset() clears the request.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask;

import uk.co.quarator.android.iplayerradio.dataaccess.TryToken;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderTask;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.ModelFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;

public class GetFeedModelTaskBase<T> extends ModelProviderTask {

    public interface OnModelLoadedListener<T> {
        void onModelLoaded(T model);
    }

    private ModelFeed<T> mFeed;
    private T mModelObject;

    private Class<?> mFeedClass;
    private ModelFeed.Params mParams;
    
    private OnModelLoadedListener<T> mOnModelLoadedListener;

    private Request mRequest = null;
    private TryToken mTryToken = null;

    public GetFeedModelTaskBase(Class<?> feedClazz, ModelFeed.Params params) {
        mFeedClass = feedClazz;
        mParams = params;

        // setStorageHint writes into mParams. Hints set after construction, such as the
        // OFF_NETWORK hint the image helper sets, therefore change what prepareRequest reads, as
        // long as the request has not yet been built.
        setStorageHint(mParams.storageHint);
    }

    public void setOnModelLoadedListener(OnModelLoadedListener<T> onModelLoadedListener) {
        mOnModelLoadedListener = onModelLoadedListener;
    }

    protected ModelFeed<T> getModelFeed() {
        //noinspection unchecked
        return (ModelFeed<T>) getModelProvider().getModelFeed(mFeedClass);
    }

    @Override
    protected final void getModelProviderResource() throws ModelProviderException {
        mFeed = getModelFeed();

        // The request is built only on the first run or after reset(). A default try token is
        // created first, so getTryToken has a value even if prepareRequest throws or returns null.
        // When a request is built, its own token replaces the default.
        if (mRequest == null) {
            if (mTryToken == null) {
                mTryToken = this.getModelProvider().createDefaultTryToken();
            }

            mRequest = prepareRequest();
            if (mRequest != null) {
                mTryToken = mRequest.getTryToken();
            }
        }

        // With no request, nothing is fetched and mModelObject keeps its previous value, which is
        // null on a first run.
        if (mRequest != null) {
            mModelObject = mFeed.getModel(mRequest);
        }
    }

    public final Request getRequestForTests() {
        return mRequest;
    }

    @Override
    protected final void onModelResourceLoaded() {
        onModelLoaded(mModelObject);
    }

    @Override
    protected final TryToken getTryToken() {
        return mTryToken;
    }

    public final void reset() {
        mRequest = null;
    }

    // Can be subclassed - if you override you won't need to set an OnModelLoadedListener.
    protected void onModelLoaded(T modelObject) {
        if (mOnModelLoadedListener != null) {
            mOnModelLoadedListener.onModelLoaded(modelObject);
        }
    }

    public void onModelLoadedForTest(T modelObject) {
        onModelLoaded(modelObject);
    }

    protected Request prepareRequest() throws ModelProviderException {
        //noinspection unchecked
        return mFeed.prepareRequest(mParams);
    }

    public void setStorageHint(int hint) {
        mParams.storageHint = hint;
    }

    protected static ModelFeed.Params createModelFeedParams(int storageHint) {
        ModelFeed.Params params = new ModelFeed.Params();
        params.storageHint = storageHint;

        return params;
    }

    public ModelFeed.Params getParams() {
        return mParams;
    }
}
