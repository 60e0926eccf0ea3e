/*
 * Declares one station picker item that shows a colour and an image, sets image alpha from an
 * ItemState defined on StationPickerItemViewImpl, holds an untyped controller, and reports clicks
 * through a listener.
 */
package uk.co.quarator.android.iplayerradiov2.ui.e.stationpicker;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.model.Colour;
import uk.co.quarator.android.iplayerradiov2.ui.views.station.picker.StationPickerItemViewImpl;

public interface StationPickerItemView {

    void setBackgroundColour(Colour colour);

    void setImage(BitmapHolder image);

    void setImageAlpha(StationPickerItemViewImpl.ItemState state);

    void reset();

    /**
     * The controller is stored as Object, so callers of getController must cast it.
     */
    void setController(Object controller);

    Object  getController();

    void setOnStationClickedListener(StationPickerItemClickListener listener);

    boolean isSelected();

    void setContentDescriptorText(String text);

    interface StationPickerItemClickListener {
        void onStationClicked();
    }
}
