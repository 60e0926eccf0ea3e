/*
 * Lets callers register for reports on follows being added or removed, where each report gives the
 * TlecId, the ADD or REMOVE change and its success or failure.
 */
package uk.co.quarator.android.iplayerradiov2.application.lists.follows;

import uk.co.quarator.android.iplayerradiov2.listchanges.ListChange;
import uk.co.quarator.android.iplayerradiov2.listchanges.ListChangeResult;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;

public interface FollowsObservable {

    void addListener(FollowsListener listener);

    void removeListener(FollowsListener listener);


    public static interface FollowsListener {
        void onFollowChanged(TlecId tlecId, ListChange operation, ListChangeResult result);
    }
}
