/*
 * Declares a view that shows a user announcement title and a dismissible message, with dismissal
 * reported through a listener.
 */
package uk.co.quarator.android.iplayerradiov2.ui.e.announcement;

public interface AnnouncementView {

    void setUserAnnouncement(String title);

    void showAnnouncement(String message, AnnouncementDismissListener listener);

    interface AnnouncementDismissListener {

        void onDismissed();
    }

}
