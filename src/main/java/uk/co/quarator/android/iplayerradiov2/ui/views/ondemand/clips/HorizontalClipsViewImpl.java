/*
 * Resizes the clips content for a horizontal layout. Once the parent constructor has inflated the
 * clip layout, it fetches sizes from LayoutSizeProvider. It then gives the detail view and the
 * place holder image new widths sharing one height.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.ondemand.clips;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.LayoutSizeProvider;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.LayoutSizes;

/**
 * Extends {@link ClipsContentViewImpl} changing the height and width of the programme view
 * and place holder image.
 */
public final class HorizontalClipsViewImpl extends ClipsContentViewImpl {

    public HorizontalClipsViewImpl(Context context) {
        this(context, null);
    }

    public HorizontalClipsViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalClipsViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutSizes sizes = LayoutSizeProvider.getLayoutSizes(getContext());
        // The detail view gets LinearLayout params and the place holder gets RelativeLayout
        // params. Each params class must match the parent that view sits in within the inflated
        // layout.
        findViewById(R.id.on_demand_programme_view).setLayoutParams(
                new LinearLayout.LayoutParams(sizes.programmeWidth, sizes.height));
        findViewById(R.id.place_holder_image).setLayoutParams(
                new RelativeLayout.LayoutParams(sizes.placeHolderWidth, sizes.height));
    }

}
