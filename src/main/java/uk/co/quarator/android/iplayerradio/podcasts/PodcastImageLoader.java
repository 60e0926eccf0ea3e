/*
 * Picks where a podcast's image comes from and chains background tasks until one of them yields a
 * bitmap. start queues a high-resolution GetPodcastImageTaskBase. On WiFi that task reports
 * straight to the loaded listener; off WiFi it is limited to storage without retry, and a null
 * result leads to a low-resolution request. An EndpointNotFoundException from either
 * high-resolution attempt falls back to downloading the backup URL. The setters have to be called
 * before start, because start and the fallbacks read the listener and checker fields when they
 * build each task, and start calls addTask on the task handler.
 */
package uk.co.quarator.android.iplayerradio.podcasts;

import android.content.Context;
import android.graphics.Bitmap;

import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskQueueHandler;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderTask;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetFeedModelTaskBase;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetPodcastImageTaskBase;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetUrlBitmapTaskBase;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Resolution;
import uk.co.quarator.android.iplayerradio.exception.EndpointNotFoundException;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.util.Network;
import uk.co.quarator.android.iplayerradio.util.StorageHint;

public class PodcastImageLoader {
    
    /**
     * Used only as the size argument of the backup-URL download.
     */
    private static final int MAX_SIZE = 300;

    private String mPodcastId;
    private String mBackupImageUrl;
    private Network mNetwork;

    private ModelProviderTask.OnErrorListener mOnErrorListener = null;
    /**
     * The default checker accepts everything, so if setValidityChecker is never called, no
     * callback is ever suppressed.
     */
    private ModelProviderTask.ValidityChecker mValidityChecker = new ModelProviderTask.ValidityChecker() {
        @Override public boolean isValid() { return true; }
    };
    private ModelProviderBgTaskQueueHandler mTaskHandler = null;
    private GetFeedModelTaskBase.OnModelLoadedListener<Bitmap> mOnBitmapLoadedListener = null;

    public PodcastImageLoader(String podcastId, String backupImageUrl, Context context) {
        mPodcastId = podcastId;
        mBackupImageUrl = backupImageUrl;
        mPodcastId = podcastId;
        mBackupImageUrl = backupImageUrl;
        mNetwork = new Network(context);
    }
    
    /**
     * Lets a test supply a Network whose isOnWifi answer it controls; start reads mNetwork, so
     * this must be called before start.
     */
    public void setNetworkForTesting(Network network) {
        mNetwork = network;
    }
    
    public void setOnErrorListener(ModelProviderTask.OnErrorListener onErrorListener) {
        mOnErrorListener = onErrorListener;
    }
    
    public void setValidityChecker(ModelProviderTask.ValidityChecker validityChecker) {
        mValidityChecker = validityChecker;
    }
    
    public void setTaskHandler(ModelProviderBgTaskQueueHandler taskHandler) {
        mTaskHandler = taskHandler;
    }
    
    public void setBitmapLoadedListener(GetFeedModelTaskBase.OnModelLoadedListener<Bitmap> bitmpaLoadedListener) {
        mOnBitmapLoadedListener = bitmpaLoadedListener;
    }

    public void start() {
        // 1.) If we are in WiFi, call the API for high resolution image and return.
        // 2.) Otherwise call the API for the cached high resolution image.
        // 3.) If no image was found, call the API for low resolution image.

        GetPodcastImageTaskBase imageTask = new GetPodcastImageTaskBase(mPodcastId, Resolution.high);
        // Set before the branch, so both the WiFi and the cached request carry the caller's
        // checker.
        imageTask.setValidityChecker(mValidityChecker);

        // If we are on WiFi, load and return the high-resolution image
        if (mNetwork.isOnWifi()) {
            imageTask.setOnBitmapLoadedListener(mOnBitmapLoadedListener);
            imageTask.setOnErrorListener(new ModelProviderTask.OnErrorListener() {
                @Override
                public void onError(ModelProviderException exception) {
                    onWiFiError(exception);
                };
            });
        }
        // If we are not on WiFi, we at least want to pull up the high-resolution cached version
        else {
            // Off WiFi, the result goes through onCachedHiBitmapLoaded rather than straight to the
            // caller, so that a missing cached image can be retried at low resolution.
            imageTask.setOnBitmapLoadedListener(new GetFeedModelTaskBase.OnModelLoadedListener<Bitmap>() {
                @Override
                public void onModelLoaded(Bitmap bitmap) {
                    onCachedHiBitmapLoaded(bitmap);
                }
            });
            // Off-network together with no retry is what makes this a cached-image request off
            // WiFi.
            imageTask.setStorageHint(StorageHint.OFF_NETWORK);
            imageTask.setRetryable(false);
            imageTask.setOnErrorListener(new ModelProviderTask.OnErrorListener() {
                @Override
                public void onError(ModelProviderException exception) {
                    onCachedHiError(exception);
                }
            });
        }
        mTaskHandler.addTask(imageTask);
    }

    /**
     * Errors are ignored once the checker reports invalid. EndpointNotFoundException switches to
     * the backup URL. Any other error goes to the error listener, or is dropped if none was set.
     */
    protected void onWiFiError(ModelProviderException exception) {
        if (mValidityChecker.isValid()) {
            if (exception instanceof EndpointNotFoundException) {
                // fall back to downloading from the backup url
                onEndpointNotFoundError();
            } else {
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(exception);
                }
            }
        }
    }
    
    /**
     * Handles cached-request errors the same way onWiFiError handles network errors.
     */
    protected void onCachedHiError(ModelProviderException exception) {
        if (mValidityChecker.isValid()) {
            if (exception instanceof EndpointNotFoundException) {
                // fall back to downloading from the backup url
                onEndpointNotFoundError();
            } else {
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(exception);
                }
            }
        }
    }

    private void onCachedHiBitmapLoaded(Bitmap bitmap) {
        if (mValidityChecker.isValid()) {
            // A null bitmap means no cached high-resolution image was available. The
            // low-resolution task is queued without the storage hint and retry setting of the
            // cached request, and its errors go straight to mOnErrorListener, with no backup-URL
            // fallback.
            if (bitmap == null) {
                GetPodcastImageTaskBase imageTask = new GetPodcastImageTaskBase(mPodcastId, Resolution.low);
                imageTask.setOnBitmapLoadedListener(mOnBitmapLoadedListener);
                imageTask.setValidityChecker(mValidityChecker);
                imageTask.setOnErrorListener(mOnErrorListener);
                mTaskHandler.addTask(imageTask);
            } else {
                mOnBitmapLoadedListener.onModelLoaded(bitmap);
            }
        }
    }

    /**
     * Checks validity again, so a direct call made after the view has moved on queues nothing.
     */
    protected void onEndpointNotFoundError() {
        if (mValidityChecker.isValid()) {
            // cacheable is passed as false: this download is only a fallback
            GetUrlBitmapTaskBase task = new GetUrlBitmapTaskBase(mBackupImageUrl, MAX_SIZE, false);
            task.setOnBitmapLoadedListener(mOnBitmapLoadedListener);
            task.setValidityChecker(mValidityChecker);
            task.setOnErrorListener(mOnErrorListener);
            mTaskHandler.addTask(task);
        }
    }
}
