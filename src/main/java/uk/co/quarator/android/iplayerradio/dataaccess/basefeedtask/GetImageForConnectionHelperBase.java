/*
 * Fetches one image in up to two attempts and picks the network resolution from screen width and
 * connection type. start() queues a cache task, whose result returns through the internal listener
 * to onTestModelResourceLoaded. That method forwards a bitmap or, on a null result, queues one
 * network task. The network result, null or not, goes to onModelResourceLoaded and from there to
 * the caller's listener. setHandler must be called before start(), and subclasses only supply the
 * two task factories.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask;

import android.content.Context;
import android.graphics.Bitmap;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskQueueHandler;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderTask;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Resolution;
import uk.co.quarator.android.iplayerradio.util.Display;
import uk.co.quarator.android.iplayerradio.util.Network;
import uk.co.quarator.android.iplayerradio.util.StorageHint;

public abstract class GetImageForConnectionHelperBase {

    private final static String TAG = GetImageForConnectionHelperBase.class.getCanonicalName();

    protected ModelProviderBgTaskQueueHandler mHandler;
    private ModelProviderTask.ValidityChecker mValidityChecker;

    protected final Network mNetwork;

    /**
     * Set to true when the network task is queued and never cleared, so each helper queues at most
     * one network task.
     */
    protected boolean mTriedCache = false;

    private GetFeedModelTaskBase.OnModelLoadedListener<Bitmap> mOnBitmapLoadedListener;

    private boolean mScreenWidthAboveHiResImageThreshold;

    GetFeedModelTaskBase.OnModelLoadedListener<Bitmap> mInternalOnModelLoadedListener = new GetFeedModelTaskBase.OnModelLoadedListener<Bitmap>() {
        @Override
        public void onModelLoaded(Bitmap model) {
            onTestModelResourceLoaded(model);
        }
    };

    public GetImageForConnectionHelperBase(Context context) {
        mNetwork = new Network(context);
        final int screenWidth = new Display(context).getWidthPx();
        final int hiresImageScreenSizeThreshold = context.getResources().getInteger(R.integer.hiResImageScreenSizeThreshold);
        // Example: a 1080 px wide screen with a threshold of 800 sets the flag to true. A width
        // equal to the threshold also counts as above it.
        mScreenWidthAboveHiResImageThreshold = screenWidth >= hiresImageScreenSizeThreshold;
    }

    public GetImageForConnectionHelperBase(Network network, boolean screenAboveHiResImageThreshold) {
        mNetwork = network;
        mScreenWidthAboveHiResImageThreshold = screenAboveHiResImageThreshold;
    }

    public void setHandler(ModelProviderBgTaskQueueHandler modelProviderHandler) {
        mHandler = modelProviderHandler;
    }

    public void setOnBitmapLoadedListener(GetFeedModelTaskBase.OnModelLoadedListener<Bitmap> onBitmapLoadedListener) {
        mOnBitmapLoadedListener = onBitmapLoadedListener;
    }

    public void setValidityChecker(ModelProviderTask.ValidityChecker validityChecker) {
        mValidityChecker = validityChecker;
    }

    public void start() {
        GetBitmapTaskBase getCached = createCacheTask();

        getCached.setOnBitmapLoadedListener(mInternalOnModelLoadedListener);
        getCached.setRetryable(false);
        // The storage hint goes into the task's params before any request is built, so this cache
        // attempt is limited to OFF_NETWORK storage.
        getCached.setStorageHint(StorageHint.OFF_NETWORK);

        mHandler.addTask(getCached);
    }

    protected void onModelResourceLoaded(Bitmap model) {
        if (mOnBitmapLoadedListener != null) {
            mOnBitmapLoadedListener.onModelLoaded(model);
        }
    }

    protected boolean isValid() {
        // With no checker set, the helper counts as valid.
        return mValidityChecker != null ? mValidityChecker.isValid() : true;
    }

    // A missing bitmap from the first (cache) attempt triggers a single network attempt.
    protected void onTestModelResourceLoaded(Bitmap model) {
        // Example: a cache miss (null model, flag still false) on a wide screen over Wi-Fi queues
        // a high-resolution network task. On a narrow screen or off Wi-Fi it queues a
        // low-resolution one. A cache miss after the helper became invalid delivers nothing at
        // all. A bitmap, or any result once the flag is set, is forwarded.
        if ((model == null) && (!mTriedCache)) {
            if (isValid()) {
                mTriedCache = true;

                Resolution res = Resolution.low;
                if (mScreenWidthAboveHiResImageThreshold && mNetwork.isOnWifi()) {
                    res = Resolution.high;
                }

                GetBitmapTaskBase getCached = createNetworkTask(res);

                getCached.setOnBitmapLoadedListener(mInternalOnModelLoadedListener);
                getCached.setStorageHint(0);

                mHandler.addTask(getCached);
            }
        } else {
            onModelResourceLoaded(model);
        }
    }

    protected abstract GetBitmapTaskBase createCacheTask();

    protected abstract GetBitmapTaskBase createNetworkTask(Resolution res);
}
