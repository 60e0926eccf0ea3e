/*
 * Contract for a follow button that shows a programme image and title, exposes its ViewGroup, and
 * reports taps through the nested FollowButtonListener.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.follows;

import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;

public interface FollowButtonView {
    ViewGroup getFollowButton();

    void setProgrammeImage(BitmapHolder image);

    void setProgrammeTitle(String title);

    void show();

    void setTlecClickListener(FollowButtonListener clicker);

    interface FollowButtonListener {
        void onTlecClicked();
    }
}
