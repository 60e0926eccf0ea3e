/*
 * Builds the app-wide objects when the process starts and hands them out through getters. One
 * CacheDataSource is created and given to both the feed compatibility layer and the model provider
 * context, so both work on the same cache. Logging is configured from a boolean resource before
 * those objects exist, and a debug broadcast receiver is registered only when AllowDebugIntents
 * reports it enabled.
 */
package uk.co.quarator.android.iplayerradio.application;

import android.app.Application;

import co.uk.miraria.downloader.log.LogHelper;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.dataaccess.ModelProvider;
import uk.co.quarator.android.iplayerradio.dataaccess.ModelProviderContext;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.FeedSupportCompat;
import uk.co.quarator.android.iplayerradio.util.AllowDebugIntents;
import uk.co.quarator.android.iplayerradio.util.Bitmaps;
import uk.co.quarator.android.iplayerradio.util.DebugIntentReceiver;
import uk.co.quarator.android.iplayerradio.util.Log;
import uk.co.quarator.android.iplayerradiov2.dataaccess.filecache.CacheDataSource;
import uk.co.quarator.android.iplayerradiov2.dataaccess.filecache.CacheDataSourceImpl;

public class BBCiPlayerRadioApp extends Application {

    private ModelProvider mModelProvider;
    private ModelProviderContext mModelProviderContext;
    private FeedSupportCompat mFeedSupportCompat;
    private boolean mAllowDebugIntents;
    private DebugIntentReceiver mDebugReceiver;

    @Override
    public void onCreate() {
        super.onCreate();

        // Read first so later steps can rely on it; in this class it gates only the debug
        // receiver.
        mAllowDebugIntents = AllowDebugIntents.isEnabled(this);

        Bitmaps.setupUiThread();
        initLogging();

        CacheDataSource cacheDataSource = new CacheDataSourceImpl(this);

        createFeedSupportCompat(cacheDataSource);
        createModelProvider(cacheDataSource);

        // The debug receiver needs the model provider, so it is set up afterwards
        initDebugIntentReceiver();
    }

    private void createFeedSupportCompat(CacheDataSource cacheDataSource) {
        mFeedSupportCompat = new FeedSupportCompat(this, cacheDataSource);
    }

    private void initDebugIntentReceiver() {
        if (mAllowDebugIntents) {
            createDebugReceiver();
            // Registered once, from onCreate, with a receiver built around the model provider that
            // already exists.
            mDebugReceiver.register();
        }
    }

    private void createDebugReceiver() {
        mDebugReceiver = new DebugIntentReceiver(this, mModelProvider);
    }

    private void createModelProvider(CacheDataSource cacheDataSource) {
        mModelProviderContext = new ModelProviderContext(this, cacheDataSource);
        mModelProvider = new ModelProvider(mModelProviderContext);
    }

    public ModelProviderContext getModelProviderContext() {
        return mModelProviderContext;
    }

    public ModelProvider getModelProvider() {
        // Null until onCreate has run createModelProvider.
        return mModelProvider;
    }

    private void initLogging() {
        boolean logEnabled = getResources().getBoolean(R.bool.log_enabled);
        Log.setEnabled(logEnabled);
        // With logging enabled, only the app Log is switched on; the LogHelper level and the media
        // player Log are left as they are.
        if (!logEnabled) {
            LogHelper.setLevel(6);
            uk.co.quarator.android.iplayerradio.mediaplayer.Log.setEnabled(false);
        }
    }

    public FeedSupportCompat getFeedSupportCompat() {
        return mFeedSupportCompat;
    }
}
