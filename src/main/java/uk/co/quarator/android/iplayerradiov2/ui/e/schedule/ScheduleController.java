/*
 * Declares a controller that refreshes, selects stations by string id, exposes untyped data and
 * accepts an image.
 */
package uk.co.quarator.android.iplayerradiov2.ui.e.schedule;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;

public interface ScheduleController {

    void refresh();

    void selectStation(String id);

    Object getData();

    void setImageSource(BitmapHolder imageSource);
}
