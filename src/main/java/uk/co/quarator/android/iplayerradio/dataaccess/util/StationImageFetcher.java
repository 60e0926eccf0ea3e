package uk.co.quarator.android.iplayerradio.dataaccess.util;

import android.content.Context;
import android.graphics.Bitmap;

import uk.co.quarator.android.iplayerradio.ModelProviderActivityHelper;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.BackgroundTaskQueue;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderTask;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetStationUIImageTaskBase;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;

/**
 * Helper class that loads a station's image in the background for a given station ID.
 */
public class StationImageFetcher {
    
    Context mContext;
    public StationImageFetcher(Context _context) {
        mContext = _context;
    }
    
    public void loadStationImage(String _stationId, String _serviceName, OnStationImageLoadedListener _listener) {
        BackgroundTaskQueue backgroundTaskQueue = new BackgroundTaskQueue(); 
        // Constructed only for its side effects; the instance is not kept.
        new ModelProviderActivityHelper(mContext, backgroundTaskQueue);
        GetStationImageTask task = new GetStationImageTask(_stationId, _serviceName, _listener);
        backgroundTaskQueue.addTask(task);
        
        final OnStationImageLoadedListener listener = _listener;
        
        // Set after the task is queued, so an error raised before this line would not reach the
        // listener.
        task.setOnErrorListener(new ModelProviderTask.OnErrorListener() {
            
            @Override
            public void onError(ModelProviderException _error) {
                // Errors are reported to the listener as a null bitmap.
                listener.onStationImageLoaded(null);
            }
        });
    }
    
    /**
     * Interface for classes using this fetcher to receive image loaded events from the fetcher 
     */
    public interface OnStationImageLoadedListener {
        /**
         * On station image loaded, or null if it was not loaded successfully
         * @param _image
         */
        void onStationImageLoaded(Bitmap _image);
    }
    
    private class GetStationImageTask extends GetStationUIImageTaskBase {

        OnStationImageLoadedListener mListener;
        
        public GetStationImageTask(String _stationId, String _serviceName, OnStationImageLoadedListener _listener) {
            super(_stationId, _serviceName);
            
            mListener = _listener;
        }

        @Override
        protected void onBitmapLoaded(Bitmap _bitmap) {
            mListener.onStationImageLoaded(_bitmap);
        }

    }
}
