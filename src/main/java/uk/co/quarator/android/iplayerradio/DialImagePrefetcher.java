package uk.co.quarator.android.iplayerradio;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import java.util.List;

import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskQueueHandler;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderTask;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetStationUIImageTaskBase;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;

/**
 * Helper class for prefetching the dial images of a list of stations.
 * <p>
 * A background task is queued for each station at once, and the listener is
 * called back once every task has finished, whether it loaded or failed.
 */
public class DialImagePrefetcher {
    private static final String TAG = DialImagePrefetcher.class.getName();

    private final List<String> mStationIds;
    private final ModelProviderBgTaskQueueHandler mTaskHandler;
    private final Listener mListener;

    /**
     * -1 means prefetching has not started; the prefetch call sets it to 0 and each finished task
     * adds one.
     */
    private int mLoadedCount = -1;
    private boolean mUseXHDpiAssets;

    public interface Listener {
        void prefetchComplete();
    }

    public DialImagePrefetcher(List<String> stationIds, ModelProviderBgTaskQueueHandler taskHandler,
            Listener listener, boolean useXHDpiAssets) {
        mUseXHDpiAssets = useXHDpiAssets;
        mStationIds = stationIds;
        mTaskHandler = taskHandler;
        mListener = listener;
    }

    /**
     * Call this method to kick all the tasks off. You'll get called back in
     * your listener when the tasks are complete, but this call
     * <em>does not</em> block. It may only be called once.
     * 
     * @see Listener#prefetchComplete()
     */
    public void prefetchStationDialImages() {
        if (mLoadedCount != -1) {
            throw new IllegalStateException("prefetchStationDialImages can only be called once!");
        }
        mLoadedCount = 0;
        // With no stations no task is queued, so the listener has to be called here or it would
        // never fire.
        if (mStationIds.size() > 0) {
            for (String stationId : mStationIds) {
                ModelProviderTask task;
                if (mUseXHDpiAssets) {
                    // On extra-high-density screens the 320 dpi asset is requested instead of the
                    // default.
                    task = new StationDialImageGetterTask(stationId, DisplayMetrics.DENSITY_XHIGH);
                } else {
                    task = new StationDialImageGetterTask(stationId);
                }
                mTaskHandler.addTask(task);
            }
        } else if (mListener != null) {
            mListener.prefetchComplete();
        }
    }

    private void loadComplete(final String stationId) {
        mLoadedCount++;
        // Fires once, when the count reaches the number of stations; the loaded and failed
        // callbacks both count, so one failure does not stall completion.
        if (mListener != null && mLoadedCount == mStationIds.size()) {
            mListener.prefetchComplete();
        }
    }

    private class StationDialImageGetterTask extends GetStationUIImageTaskBase {
        private String mStationId;

        public StationDialImageGetterTask(String stationId) {
            super(stationId, "dial-logo");
            mStationId = stationId;
        }

        public StationDialImageGetterTask(String stationId, int dpiToLoad) {
            super(stationId, "dial-logo", dpiToLoad);
            mStationId = stationId;
        }

        @Override
        protected void onBitmapLoaded(Bitmap bitmap) {
            loadComplete(mStationId);
        }

        @Override
        public void onFail(ModelProviderException e) {
            loadComplete(mStationId);
        }

    }

}
