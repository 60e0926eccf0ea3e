/*
 * Lets callers register for reports on favourite programme adds and removes, where each report
 * carries the programme id, whether it was an add or a remove, and success or failure.
 */
package uk.co.quarator.android.iplayerradiov2.application.lists.favourites;

import uk.co.quarator.android.iplayerradiov2.listoperations.ListOperation;
import uk.co.quarator.android.iplayerradiov2.listoperations.ListOperationResult;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;

public interface FavouriteProgrammeObservable {

    void addListener(FavouriteProgrammeListener listener);

    void removeListener(FavouriteProgrammeListener listener);


    public static interface FavouriteProgrammeListener {
        void onFavouriteChanged(ProgrammeId programmeId, ListOperation operation, ListOperationResult result);
    }
}
