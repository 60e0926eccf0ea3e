/*
 * Turns favourite requests into tasks on a BackgroundTaskQueue and passes each task's outcome to
 * every registered FavouriteResponseListener. Add, delete and delete-all share one handler setup,
 * which maps an authentication-failure response to unauthorised and any other response to success.
 * Get reports a Boolean through onFavouriteGet, and get-all reports the list through
 * onFavouritesListReceived. A task error reports onFavouriteFailed with the request's type.
 * Request methods return a running counter, but outcomes carry a record id and a type rather than
 * that counter.
 */
package uk.co.quarator.android.iplayerradio.favourites;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.BackgroundTaskQueue;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderTask;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetFeedModelTaskBase;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.model.favourites.Favourite;
import uk.co.quarator.android.iplayerradio.model.favourites.Favourites;

public class FavouritesApi extends FavouriteApiBase {

    /**
     * Tags each outcome with the kind of request that produced it, so one listener can tell
     * results apart.
     */
    public enum ResponseType {
        ADD,
        DELETE,
        DELETEALL,
        GET,
        GETALL
    }
    public interface FavouriteResponseListener {
        public void onFavouritesListReceived(List<Favourite> favourites);
        public void onFavouriteFailed(String recordId, ResponseType responseType);
        public void onFavouriteSuccess(String recordId, ResponseType responseType);
        public void onFavouriteGet(String recordId, Boolean favouriteAdded);
        public void onFavouriteUnauthorised(String recordId, ResponseType responseType);
    }

    private static final String TAG = FavouritesApi.class.getCanonicalName();

    private BackgroundTaskQueue mBackgroundTaskQueue;
    /**
     * One counter for every request type, starting at 0; each request method takes the current
     * value and then increments it.
     */
    private int mAddTaskId = 0;
    private ArrayList<FavouriteResponseListener> mResponseListeners;

    public FavouritesApi(BackgroundTaskQueue backgroundTaskQueue) {
        mResponseListeners = new ArrayList<FavouriteResponseListener>();
        mBackgroundTaskQueue = backgroundTaskQueue;
    }

    /**
     * Adding the same listener twice has no effect, so each listener receives each outcome once.
     */
    public void addResponseListener(FavouriteResponseListener listener) {
        if (!mResponseListeners.contains(listener)) {
            mResponseListeners.add(listener);
        }
    }

    public void removeResponseListener(FavouriteResponseListener listener) {
        mResponseListeners.remove(listener);
    }

    /**
     * Returns the counter value before the increment; for example, the first request returns 0 and
     * the next returns 1.
     */
    public int addFavourite(String recordId) {
        final int taskId = mAddTaskId++;
        final ResponseType responseType = ResponseType.ADD;
        AddTask addTask = new AddTask(recordId);
        setUpListeners(addTask, recordId, responseType);
        mBackgroundTaskQueue.addTask(addTask);
        return taskId;
    }

    public int deleteFavourite(String recordId) {
        final int taskId = mAddTaskId++;
        final ResponseType responseType = ResponseType.DELETE;
        DeleteTask deleteTask = new DeleteTask(recordId);
        setUpListeners(deleteTask, recordId, responseType);
        mBackgroundTaskQueue.addTask(deleteTask);
        return taskId;
    }

    /**
     * recordIds must be non-empty, because its first id is the record id reported with the outcome
     * and get(0) throws on an empty list.
     */
    public int deleteAllFavourites(List<String> recordIds) {
        final int taskId = mAddTaskId++;
        final ResponseType responseType = ResponseType.DELETEALL;
        DeleteAllTask deleteAllTask = new DeleteAllTask(recordIds);
        setUpListeners(deleteAllTask, recordIds.get(0), responseType);
        mBackgroundTaskQueue.addTask(deleteAllTask);
        return taskId;
    }

    /**
     * Has its own handlers because its model is a Boolean rather than a FavouriteResponse; it
     * reports through onFavouriteGet and never through onFavouriteUnauthorised.
     */
    public int getFavourite(final String recordId) {
        final int taskId = mAddTaskId++;
        final ResponseType responseType = ResponseType.GET;
        GetTask getTask = new GetTask(recordId);

        getTask.setOnModelLoadedListener(new GetFeedModelTaskBase.OnModelLoadedListener<Boolean>() {
            @Override
            public void onModelLoaded(Boolean favouriteAdded) {
                for (FavouriteResponseListener l : mResponseListeners) {
                    l.onFavouriteGet(recordId, favouriteAdded);
                }
            }
        });

        getTask.setOnErrorListener(new ModelProviderTask.OnErrorListener() {
                @Override
                public void onError(ModelProviderException e) {
                    for (FavouriteResponseListener l : mResponseListeners) {
                        l.onFavouriteFailed(recordId, responseType);
                    }
                }
            });
        mBackgroundTaskQueue.addTask(getTask);
        return taskId;
    }

    /**
     * Uses up a counter value, but every call returns a new empty list; the favourites arrive only
     * through onFavouritesListReceived.
     */
    public List<Favourites> getAllFavourites() {
        mAddTaskId++;
        final ResponseType responseType = ResponseType.GETALL;
        GetAllTask getAllTask = new GetAllTask();

        getAllTask.setOnModelLoadedListener(new GetFeedModelTaskBase.OnModelLoadedListener<List<Favourite>>() {
            @Override
            public void onModelLoaded(List<Favourite> favourites) {
                // A null list notifies no listener at all, neither as received nor as failed.
                if(favourites != null) {
                    for (FavouriteResponseListener l : mResponseListeners) {
                        l.onFavouritesListReceived(favourites);
                    }
                }
            }
        });

        getAllTask.setOnErrorListener(new ModelProviderTask.OnErrorListener() {
            @Override
            public void onError(ModelProviderException e) {
                for (FavouriteResponseListener l : mResponseListeners) {
                    l.onFavouriteFailed("", responseType);
                }
            }
        });

        mBackgroundTaskQueue.addTask(getAllTask);

        return new ArrayList<Favourites>();
    }

    /**
     * A task error always reports failure with the record id and type given here.
     */
    private void setUpListeners(GetFeedModelTaskBase<FavouriteResponse> task, final String recordId, final ResponseType responseType) {
        task.setOnModelLoadedListener(new GetFeedModelTaskBase.OnModelLoadedListener<FavouriteResponse>() {
            @Override
            public void onModelLoaded(FavouriteResponse response) {
                if (FavouriteResponse.AUTHENTICATION_FAILURE.equals(response)) {
                    for (FavouriteResponseListener l : mResponseListeners) {
                        l.onFavouriteUnauthorised(recordId, responseType);
                    }
                } else {
                    for (FavouriteResponseListener l : mResponseListeners) {
                        l.onFavouriteSuccess(recordId, responseType);
                    }
                }
            }
        });

        task.setOnErrorListener(new ModelProviderTask.OnErrorListener() {
            @Override
            public void onError(ModelProviderException e) {
                for (FavouriteResponseListener l : mResponseListeners) {
                    l.onFavouriteFailed(recordId, responseType);
                }
            }
        });
    }
}
