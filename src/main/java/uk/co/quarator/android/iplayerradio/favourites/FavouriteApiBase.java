/*
 * Builds background feed tasks for favourites operations: add, delete, delete-all, fetch one and
 * fetch all. Each static create*Params helper fills the Params type of the matching feed class,
 * and each inner task passes that feed class and those params to GetFeedModelTaskBase. The tasks
 * are inner, non-static classes, so they can only be created through an enclosing FavouriteApiBase
 * instance. GetTask changes failure handling so that a not-found result becomes a false answer.
 */
package uk.co.quarator.android.iplayerradio.favourites;

import java.util.List;

import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetFeedModelTaskBase;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.FavouritesAddFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.FavouritesDeleteAllFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.FavouritesDeleteFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.FavouritesGetAllFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.FavouritesGetFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.ModelFeed;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.exception.NotFoundException;
import uk.co.quarator.android.iplayerradio.model.favourites.Favourite;

public class FavouriteApiBase {

    private static ModelFeed.Params createAddParams(String recordId) {
        FavouritesAddFeed.Params params = new FavouritesAddFeed.Params();
        params.recordId = recordId;

        return params;
    }

    private static ModelFeed.Params createDeleteParams(String recordId) {
        FavouritesDeleteFeed.Params params = new FavouritesDeleteFeed.Params();
        params.recordId = recordId;
        return params;
    }

    /**
     * The list goes in a field named tlecIds, not recordId as in the single-item helpers.
     */
    private static ModelFeed.Params createDeleteAllParams(List<String> recordIds) {
        FavouritesDeleteAllFeed.Params params = new FavouritesDeleteAllFeed.Params();
        params.tlecIds = recordIds;
        return params;
    }

    private static ModelFeed.Params createGetParams(String recordId) {
        FavouritesGetFeed.Params params = new FavouritesGetFeed.Params();
        params.recordId = recordId;
        return params;
    }

    /**
     * Fetching every favourite needs no record id, so the plain base ModelFeed.Params is used.
     */
    private static ModelFeed.Params createGetAllParams() {
        return new ModelFeed.Params();
    }

    protected class AddTask extends GetFeedModelTaskBase<FavouriteResponse> {
        public AddTask(String recordId) {
            super(FavouritesAddFeed.class, createAddParams(recordId));
        }
    }

    protected class DeleteTask extends GetFeedModelTaskBase<FavouriteResponse> {
        public DeleteTask(String recordId) {
            super(FavouritesDeleteFeed.class, createDeleteParams(recordId));
        }
    }

    protected class DeleteAllTask extends GetFeedModelTaskBase<FavouriteResponse> {

        public DeleteAllTask(List<String> recordIds) {
            super(FavouritesDeleteAllFeed.class, createDeleteAllParams(recordIds));
        }
    }

    protected class GetAllTask extends GetFeedModelTaskBase<List<Favourite>> {

        public GetAllTask() {
            super(FavouritesGetAllFeed.class, createGetAllParams());
        }
    }

    public class GetTask extends GetFeedModelTaskBase<Boolean> {

        public GetTask(String recordId) {
            super(FavouritesGetFeed.class, createGetParams(recordId));
        }

        /**
         * A NotFoundException is delivered as onModelLoaded(false), meaning the record is not a
         * favourite, rather than as an error; any other failure goes to the base class handling.
         */
        @Override
        public void onFail(ModelProviderException exception) {
            if (exception instanceof NotFoundException) {
                onModelLoaded(false);
            } else {
                super.onFail(exception);
            }
        }
    }
}
