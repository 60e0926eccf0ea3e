/*
 * A TextView that shows service status text in one of two modes. setUserAnnouncement shows text
 * and ignores taps. showAnnouncement makes a tap hide the view and then notify the dismiss
 * listener.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.servicestatus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradiov2.ui.e.announcement.AnnouncementView;

/**
 * Banner for the service status message. A plain announcement stays until the next one; one
 * shown with a dismiss listener is hidden by a tap, and the listener is then told.
 */
public final class ServiceStatusViewImpl extends TextView implements AnnouncementView {

    public ServiceStatusViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setUserAnnouncement(String title) {
        setText(title);
        setOnClickListener(null);
        // Clearing the click listener does not undo clickability, so it is turned off separately
        // to stop the view taking taps.
        setClickable(false);
    }

    @Override
    public void showAnnouncement(String message, final AnnouncementDismissListener listener) {
        setText(message);
        // Setting a click listener makes the view clickable again. The listener passed in must not
        // be null; it is called after the view is already GONE.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
                listener.onDismissed();
            }
        });
    }
}
