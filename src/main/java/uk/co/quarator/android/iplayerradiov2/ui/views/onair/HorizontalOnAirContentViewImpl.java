/*
 * Resizes the on-air content view for a horizontal layout. Once the parent constructor has built
 * the view tree, it looks up the live programme view and the place holder image. It then gives
 * both new widths from LayoutSizeProvider, with one shared height.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.onair;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.LayoutSizeProvider;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.LayoutSizes;

/**
 * Extends {@link OnAirContentViewImpl} changing the size of the programme and place holder images
 * to be suitable for the horizontal layout.
 */
public final class HorizontalOnAirContentViewImpl extends OnAirContentViewImpl{
    
    private static final String TAG = HorizontalOnAirContentViewImpl.class.getSimpleName();

    public HorizontalOnAirContentViewImpl(Context context) {
        this(context, null);
    }

    public HorizontalOnAirContentViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalOnAirContentViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutSizes sizes = LayoutSizeProvider.getLayoutSizes(getContext());
        // Both lookups need the superclass constructor to have inflated these ids. The new
        // RelativeLayout params replace any margins or positioning rules the inflated layout gave
        // these two views.
        findViewById(R.id.live_programme_view).setLayoutParams(
                new RelativeLayout.LayoutParams(sizes.programmeWidth, sizes.height));
        findViewById(R.id.place_holder_image).setLayoutParams(
                new RelativeLayout.LayoutParams(sizes.placeHolderWidth, sizes.height));
    }

}
