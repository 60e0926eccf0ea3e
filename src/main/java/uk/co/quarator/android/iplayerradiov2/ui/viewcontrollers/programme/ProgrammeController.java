/*
 * Controller for a FollowButtonView that also reacts to a new tlec and to the result of a list
 * change for a tlec.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programme;

import uk.co.quarator.android.iplayerradiov2.listchanges.ListChangeResult;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.follows.FollowButtonView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.StatefulViewController;

public interface ProgrammeController extends StatefulViewController<FollowButtonView> {

	/**
	 * Called when the tlec to show changes.
	 */
	void onTlecChanged(TlecId tlecId);

	/**
	 * Carries the outcome of a list change for the given tlec.
	 */
	void onTlecResult(TlecId tlecId, ListChangeResult result);

}
