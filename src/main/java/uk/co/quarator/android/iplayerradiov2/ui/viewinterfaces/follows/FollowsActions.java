/*
 * Contract for a follows control. Callers register an action listener and a callback, signal when
 * follows have loaded, and can enable, show or hide the control.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.follows;

public interface FollowsActions {
    void setFollowsActionListener(FollowsActionListener followsActionListener);

    void setFollowsCallback(FollowsCallback followsCallback);

    void onFollowsLoaded();

    void setFollowsEnabled(boolean enabled);

    void showFollows();

    void hideFollows();

    interface FollowsCallback {
        void onCallback();
    }

    interface FollowsActionListener {
        void onFollowsAction();
    }
}
