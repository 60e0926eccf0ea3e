/*
 * One station tile in the picker: an inflated layout whose image view shows the station bitmap,
 * with its alpha and background colour set by the caller. It keeps an opaque controller object for
 * whoever drives it, and it forwards clicks anywhere on the tile to a single station-click
 * listener.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.station.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.model.Colour;
import uk.co.quarator.android.iplayerradiov2.ui.e.stationpicker.StationPickerItemView;
import uk.co.quarator.android.iplayerradiov2.ui.e.stationpicker.StationPickerItemView.StationPickerItemClickListener;

public final class StationPickerItemViewImpl extends RelativeLayout implements StationPickerItemView {

    /**
     * Selection state of a tile, used only to choose the image alpha.
     */
    public enum ItemState {
        ACTIVE,
        INACTIVE,
        NONE_SELECTED
    }

    private final ImageView imageView;
    /**
     * Opaque object held for the caller; this view only stores and returns it.
     */
    private Object controller;

    public StationPickerItemViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StationPickerItemViewImpl(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot true adds the layout's views under this RelativeLayout, which is why
        // station_image can be found on this view next.
        LayoutInflater.from(context).inflate(R.layout.m_station_picker_item_view, this, true);

        imageView = (ImageView) findViewById(R.id.station_image);
    }

    public boolean hasController() {
        return controller != null;
    }

    @Override
    public Object getController() {
        return controller;
    }

    @Override
    public void setController(Object controller) {
        this.controller = controller;
    }

    @Override
    public void setImage(BitmapHolder image) {
        // A null holder clears the picture rather than leaving the previous station's bitmap.
        if (image == null) {
            imageView.setImageBitmap(null);
        } else {
            imageView.setImageBitmap(image.getBitmap());
        }
    }

    @Override
    public void setImageAlpha(ItemState itemState) {
        // ACTIVE keeps full opacity, NONE_SELECTED fades to 0.6 and INACTIVE fades to 0.4.
        float alpha = 1;
        switch (itemState) {
            case NONE_SELECTED:
                alpha = .6f;
                break;
            case INACTIVE:
                alpha = .4f;
                break;
        }
        imageView.setAlpha(alpha);
    }

    @Override
    public void setBackgroundColour(Colour backgroundColour) {
        // A null colour leaves whatever background was set before; reset is what clears it.
        if (backgroundColour != null) {
            imageView.setBackgroundColor(backgroundColour.getRGBAValue());
        }
    }

    @Override
    public void reset() {
        imageView.setBackgroundDrawable(null);
    }

    @Override
    public void setContentDescriptorText(final String contentDescriptorText) {
        setContentDescription(contentDescriptorText);
    }

    @Override
    public void setOnStationClickedListener(final StationPickerItemClickListener listener) {
        // Replaces any earlier click listener on the tile, so only the last listener passed in is
        // called.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onStationClicked();
            }
        });
    }

}
