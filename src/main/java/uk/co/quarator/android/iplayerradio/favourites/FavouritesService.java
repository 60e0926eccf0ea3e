/*
 * Holds the FavouritesApi for the clients bound to it. onCreate builds one task queue, shared by
 * the API and a ModelProviderActivityHelper, and onDestroy calls that helper's stopTasks. Clients
 * get the instance through LocalBinder, and its request and listener methods pass straight through
 * to the API.
 */
package uk.co.quarator.android.iplayerradio.favourites;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;

import uk.co.quarator.android.iplayerradio.ModelProviderActivityHelper;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.BackgroundTaskQueue;
import uk.co.quarator.android.iplayerradio.model.favourites.Favourites;

public class FavouritesService extends Service{
    private static final String TAG = FavouritesService.class.getName();

    private FavouritesApi mFavouritesApi;
    /**
     * In-process binder created with the service and returned by every onBind call, so all
     * bindings share it.
     */
    private final IBinder mBinder = new LocalBinder();
    ModelProviderActivityHelper mModelProviderActivityHelper;

    /**
     * Needs mFavouritesApi, which onCreate builds; Android runs onCreate before onBind, so bound
     * clients see it already set.
     */
    public void addResponseListener(FavouritesApi.FavouriteResponseListener addResponseListener) {
        mFavouritesApi.addResponseListener(addResponseListener);
    }

    public void removeResponseListener(FavouritesApi.FavouriteResponseListener addResponseListener) {
        mFavouritesApi.removeResponseListener(addResponseListener);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The same queue goes to both the API and the helper, so the helper that is stopped in
        // onDestroy is built over the queue holding the API's requests.
        BackgroundTaskQueue backgroundTaskQueue = new BackgroundTaskQueue();
        mFavouritesApi = new FavouritesApi(backgroundTaskQueue);
        mModelProviderActivityHelper = new ModelProviderActivityHelper(getApplicationContext(), backgroundTaskQueue);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mModelProviderActivityHelper!=null)
            mModelProviderActivityHelper.stopTasks();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * getService hands out the service object itself, which works only when client and service
     * share a process.
     */
    public class LocalBinder extends Binder {
        FavouritesService getService() {
            return FavouritesService.this;
        }
    }

    public void addFavourite(String recordId){
        mFavouritesApi.addFavourite(recordId);
    }

    public void deleteFavourite(String recordId){
        mFavouritesApi.deleteFavourite(recordId);
    }

    public void deleteAllFavourites(List<String> recordIds) {
        mFavouritesApi.deleteAllFavourites(recordIds);
    }

    public void getFavourite(String recordId){
        mFavouritesApi.getFavourite(recordId);
    }

    /**
     * Returns the API's result, a new empty list; the real list comes through the response
     * listeners.
     */
    public List<Favourites> getAllFavourites(){
        return mFavouritesApi.getAllFavourites();
    }
}
