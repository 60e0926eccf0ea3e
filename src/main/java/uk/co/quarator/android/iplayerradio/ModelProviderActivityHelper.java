/*
 * Fetches the app's ModelProvider for a context and runs a ModelProviderBgTaskHandler that
 * consumes tasks queued on the given ModelProviderBgTaskProvider. The constructor creates the
 * consumer and starts it at once. stopTasks stops it and detaches it from the provider, and
 * restart creates and starts a new one only when none is running.
 */
package uk.co.quarator.android.iplayerradio;

import android.content.Context;

import uk.co.quarator.android.iplayerradio.application.ModelProviderAccessor;
import uk.co.quarator.android.iplayerradio.dataaccess.ModelProvider;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskHandler;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskProvider;

public class ModelProviderActivityHelper {
    private Context mContext;
    private ModelProvider mModelProvider;
    private ModelProviderBgTaskProvider mBgTaskProvider;
    private ModelProviderBgTaskHandler mTaskConsumer;

    public static interface OnModelProviderBoundListener {
        void onModelProviderBound();
    }
    
    public ModelProviderActivityHelper(Context context, ModelProviderBgTaskProvider bgTaskProvider) {
        mContext = context;
        mBgTaskProvider = bgTaskProvider;
        
        mModelProvider = ModelProviderAccessor.fromContext(context);
        
        initBgTaskProvider();
    }

    
    protected void initBgTaskProvider() {
        mTaskConsumer = new ModelProviderBgTaskHandler(mModelProvider, mBgTaskProvider, mContext.getApplicationContext());
        // The provider is given the consumer and starts it in the same call, so queued tasks begin
        // running from construction.
        mBgTaskProvider.setAndStartQueueConsumer(mTaskConsumer);
    }

    public ModelProvider getModelProvider() {
        return mModelProvider;
    }

    public void stopTasks() {
        if (mTaskConsumer != null) {
            mTaskConsumer.stop();
            // Clearing the field makes stopTasks safe to call again and lets restart tell that no
            // consumer is running.
            mTaskConsumer = null;
            mBgTaskProvider.clearTaskConsumer();
        }
    }

    public void restart() {
        // Creates a new consumer only when none is running; call stopTasks first to replace an
        // existing one.
        if (mModelProvider != null && mTaskConsumer == null) {
            initBgTaskProvider();
        }
    }

}
