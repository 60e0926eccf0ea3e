/*
 * Ties a screen's lifecycle to its background work and to the player. onCreate builds the task
 * queue before the model provider helper that takes it. onResume restarts the helper, and onPause
 * stops it and clears the queue, so startup loads that have not yet succeeded must be queued
 * again. onStart binds the player service and onStop unbinds it, while the connection callbacks
 * run the bound and unbound hooks and rebuild the menu. The config and endpoints tasks record
 * success in flags and pass their results to hooks that subclasses override.
 */
package uk.co.quarator.android.iplayerradio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;

import uk.co.quarator.android.iplayerradio.actionbarnav.ActionBarActivity;
import uk.co.quarator.android.iplayerradio.bbcid.BbcIdSignin;
import uk.co.quarator.android.iplayerradio.dataaccess.ModelProvider;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.BackgroundTaskQueue;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskProvider;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskQueueHandler;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderTask;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetEndpointsTaskBase;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.exception.NotConnectedException;
import uk.co.quarator.android.iplayerradio.model.Config;
import uk.co.quarator.android.iplayerradio.model.config.BBCiD;
import uk.co.quarator.android.iplayerradio.model.config.EndPoints;
import uk.co.quarator.android.iplayerradio.model.config.Playlister;
import uk.co.quarator.android.iplayerradio.nativeplayerhls.PlayerService;
import uk.co.quarator.android.iplayerradio.util.ImageCache;
import uk.co.quarator.android.iplayerradio.util.ImageCacheImpl;

/**
 * The base of the screens with the radio's action bar: the navigation drop down (ActionBarActivity),
 * search, the now playing item, and sign out. It binds the screen to the model provider (its
 * background task queue runs while the screen is resumed), loads the config and the endpoints (the
 * sign-in and playlister endpoints) when it starts, and binds to the PlayerService for the now
 * playing item.
 */
public abstract class RadioNavActionBarActivity extends ActionBarActivity {

    private ModelProviderActivityHelper mModelProviderHelper;
    private ModelProviderBgTaskProvider mBgTaskProvider;
    private ModelProviderBgTaskQueueHandler mBgTaskQueueHandler;
    private ImageCache mImageCache;

    private BBCiD mBbciD;
    private Playlister mPlaylister;

    /**
     * The queue made by createTaskQueue; null if a subclass overrides createTaskQueue without
     * calling it. onResume compares it with mBgTaskProvider so startup loads are only re-added to
     * this class's own queue.
     */
    private BackgroundTaskQueue mStartupTaskQueue;
    /**
     * Set by onPause when it clears the queue, which may drop the startup loads before they ran;
     * onResume reads and resets it.
     */
    private boolean mStartupLoadsCleared;
    /**
     * Set by the load tasks only on success, so onResume never loads again what has already
     * arrived.
     */
    private boolean mConfigLoaded;
    private boolean mEndpointsLoaded;

    private PlayerService mPlayerService;
    /**
     * Whether bindService reported the bind as started. onStop only unbinds then, because
     * unbindService throws for a connection that is not registered.
     */
    private boolean mPlayerServiceBinding;
    private final ServiceConnection mPlayerServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the service's binder to be a PlayerServiceBinder; any other binder
            // fails with ClassCastException.
            mPlayerService = ((PlayerService.PlayerServiceBinder) service).getService();
            onPlayerServiceBound(mPlayerService);
            determineNowPlayingIconState();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this only when the service is lost unexpectedly, not after
            // unbindService, which is why onStop also clears the reference itself.
            mPlayerService = null;
            onPlayerServiceUnbound();
            determineNowPlayingIconState();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageCache = new ImageCacheImpl(this);
        // Must run before the helper is built, because the helper takes mBgTaskProvider, which
        // createTaskQueue (or an override calling setBackgroundTaskProvider) assigns.
        createTaskQueue();
        mModelProviderHelper = new ModelProviderActivityHelper(getApplicationContext(), mBgTaskProvider);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE starts the service if it is not running. The result is kept so onStop
        // knows whether there is anything to unbind.
        mPlayerServiceBinding = bindService(new Intent(this, PlayerService.class), mPlayerServiceConnection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a pause cleared the queue, each startup load that has not succeeded is queued
        // again. E.g. config loaded but endpoints not: only GetEndpointsTask is added.
        if (mStartupLoadsCleared) {
            mStartupLoadsCleared = false;
            // A subclass that installed a provider of its own is left to manage its own tasks.
            if (mStartupTaskQueue != null && mStartupTaskQueue == mBgTaskProvider) {
                if (!mConfigLoaded) {
                    mStartupTaskQueue.addTask(new GetConfigTask());
                }
                if (!mEndpointsLoaded) {
                    mStartupTaskQueue.addTask(new GetEndpointsTask());
                }
            }
        }
        mModelProviderHelper.restart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mModelProviderHelper.stopTasks();
        // Only a provider that is also a queue handler can be cleared; otherwise the flag stays
        // false and onResume adds nothing back.
        if (mBgTaskQueueHandler != null) {
            mBgTaskQueueHandler.clearAllTasks();
            mStartupLoadsCleared = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mPlayerServiceBinding) {
            unbindService(mPlayerServiceConnection);
            mPlayerServiceBinding = false;
        }
        // Because unbinding does not deliver onServiceDisconnected, the reference is dropped and
        // the unbound hook is run here. The null check keeps the hook from running twice if the
        // service had already disconnected.
        if (mPlayerService != null) {
            mPlayerService = null;
            onPlayerServiceUnbound();
        }
    }

    /**
     * Creates the screen's background task queue and queues the config and endpoints loads.
     * A screen with its own queue sets it with setBackgroundTaskProvider.
     */
    protected void createTaskQueue() {
        BackgroundTaskQueue taskQueue = new BackgroundTaskQueue();
        mStartupTaskQueue = taskQueue;
        setBackgroundTaskProvider(taskQueue);
        taskQueue.addTask(new GetConfigTask());
        taskQueue.addTask(new GetEndpointsTask());
    }

    protected void setBackgroundTaskProvider(ModelProviderBgTaskProvider taskProvider) {
        mBgTaskProvider = taskProvider;
        // A provider that is not also a queue handler leaves the handler null, so onPause cannot
        // clear it and getTaskQueueHandler returns null.
        mBgTaskQueueHandler = (taskProvider instanceof ModelProviderBgTaskQueueHandler)
                ? (ModelProviderBgTaskQueueHandler) taskProvider : null;
    }

    /**
     * @return the screen's task queue, or null where the screen set a queue of its own kind
     */
    protected ModelProviderBgTaskQueueHandler getTaskQueueHandler() {
        return mBgTaskQueueHandler;
    }

    protected ModelProvider getModelProvider() {
        return mModelProviderHelper.getModelProvider();
    }

    protected ImageCache getImageCache() {
        return mImageCache;
    }

    protected BBCiD getBbciD() {
        return mBbciD;
    }

    protected Playlister getPlaylister() {
        return mPlaylister;
    }

    protected PlayerService getPlayerService() {
        return mPlayerService;
    }

    /**
     * Called with the config once it is loaded.
     */
    public void onConfigLoaded(Config config) {
    }

    /**
     * Called when the config or the endpoints could not be loaded.
     */
    protected void onConfigOrEndpointsFailed() {
    }

    /**
     * Called once the sign-in endpoints are loaded; getBbciD() then returns them.
     */
    protected void onBBCiDLoaded() {
        refreshMenu();
    }

    /**
     * Signs the user out: the sign-in cookies are cleared.
     */
    protected void signOut() {
        // Precondition: the endpoints are loaded, because mBbciD is read here without a null
        // check. The menu is then rebuilt so it reflects the signed-out state.
        new BbcIdSignin(this, mBbciD.getLogin().getUrl()).signOut();
        refreshMenu();
    }

    protected void onPlayerServiceBound(PlayerService playerService) {
    }

    protected void onPlayerServiceUnbound() {
    }

    /**
     * Whether this screen shows a live programme; a screen that does says so.
     */
    protected boolean isLiveProgrammeScreen() {
        return false;
    }

    /**
     * Whether this screen belongs to the podcasts section; a screen that does says so.
     */
    protected boolean isPodcastSection() {
        return false;
    }

    /**
     * The now playing item shows while the player plays.
     */
    protected boolean shouldShowNowPlayingIcon() {
        // False while no service is bound, so the item stays hidden from onStop until the next
        // connection.
        return mPlayerService != null && mPlayerService.isPlaying();
    }

    protected void determineNowPlayingIconState() {
        refreshMenu();
    }

    public void refreshMenu() {
        // Makes Android call onCreateOptionsMenu again, which reads the now playing and signed-in
        // states afresh.
        invalidateOptionsMenu();
    }

    private boolean isSignedIn() {
        // False until the endpoints are loaded, because the login URL comes from them.
        return mBbciD != null && new BbcIdSignin(this, mBbciD.getLogin().getUrl()).isLoggedIn();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The first item carries the navigation action view and is always shown.
        MenuItem nav = menu.add(Menu.NONE, R.id.menu_bar, Menu.NONE, "");
        nav.setActionView(getActionBarHelper().createMenuActionView());
        nav.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, R.id.menu_search, Menu.NONE, R.string.search)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        MenuItem nowPlaying = menu.add(Menu.NONE, R.id.menu_now_playing, Menu.NONE, R.string.now_playing);
        nowPlaying.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // Visibility is fixed when the menu is built, so a change in playing state shows only
        // after refreshMenu.
        nowPlaying.setVisible(shouldShowNowPlayingIcon());
        menu.add(Menu.NONE, R.id.menu_sign_out, Menu.NONE, R.string.sign_out).setVisible(isSignedIn());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onUpPressed();
            return true;
        } else if (id == R.id.menu_search) {
            return onSearchRequested();
        } else if (id == R.id.menu_now_playing) {
            // When no service is bound, or it has no intent, nothing opens, but the selection is
            // still reported as handled.
            Intent nowPlaying = mPlayerService != null ? mPlayerService.getNotificationIntent() : null;
            if (nowPlaying != null) {
                startActivity(nowPlaying);
            }
            return true;
        } else if (id == R.id.menu_sign_out) {
            signOut();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the config and hands it to onConfigLoaded.
     */
    protected class GetConfigTask extends ModelProviderTask {
        private Config mConfig;

        @Override
        protected void getModelProviderResource() throws ModelProviderException {
            if (isValid()) {
                mConfig = getModelProvider().getFeedContext().getConfig(getStorageHint());
            }
        }

        @Override
        protected void onModelResourceLoaded() {
            if (isValid()) {
                // The flag is set only when the config is delivered, so a task cleared by onPause
                // before reaching here is re-added on the next resume.
                mConfigLoaded = true;
                onConfigLoaded(mConfig);
            }
        }

        @Override
        public void onFail(NotConnectedException notConnectedException) {
            // A failure leaves mConfigLoaded false, so the load may be queued again after the next
            // pause and resume.
            onConfigOrEndpointsFailed();
        }

        @Override
        public void onFail(ModelProviderException modelProviderException) {
            onConfigOrEndpointsFailed();
        }
    }

    /**
     * Loads the endpoints, keeps the sign-in and playlister endpoints, and calls onBBCiDLoaded.
     */
    protected class GetEndpointsTask extends GetEndpointsTaskBase {

        @Override
        protected void onEndpointsLoaded(EndPoints endPoints) {
            // Success is marked first so onResume will not re-add this load. The sign-in and
            // playlister endpoints are kept for getBbciD and getPlaylister before the hook runs.
            mEndpointsLoaded = true;
            mBbciD = endPoints.getBbciD();
            mPlaylister = endPoints.getPlaylister();
            onBBCiDLoaded();
        }

        @Override
        public void onFail(NotConnectedException notConnectedException) {
            // As with the config task, a failure leaves the loaded flag false, so a later resume
            // can try again.
            onConfigOrEndpointsFailed();
        }

        @Override
        public void onFail(ModelProviderException modelProviderException) {
            onConfigOrEndpointsFailed();
        }
    }
}
