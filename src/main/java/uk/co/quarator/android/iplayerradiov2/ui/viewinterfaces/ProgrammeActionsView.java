/*
 * Action-button contract for follow and favourite. Clicks arrive through platform
 * View.OnClickListener instances, while the presenter pushes the followed or favourited state back
 * separately.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces;

import android.view.View;

public interface ProgrammeActionsView {
    void setFollowClickListener(View.OnClickListener listener);

    void setFollowed(boolean followed);

    void setFavouriteClickListener(View.OnClickListener listener);

    void setFavourited(boolean favourite);

    void setLabels(String markAsHeard, String remindMe);

    void setFollowVisibility(boolean visible);
}
