/*
 * Two kinds of followed-programme list: favourites and follows.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programme;

public enum FollowsListType {
    FAVOURITES, FOLLOWS
}
