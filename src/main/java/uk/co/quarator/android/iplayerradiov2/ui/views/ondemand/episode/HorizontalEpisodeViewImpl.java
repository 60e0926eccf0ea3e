/*
 * Sizes episode content for a horizontal layout. After the superclass builds its views, it reads
 * dimensions from LayoutSizeProvider for this context and applies them to the programme view and
 * the placeholder image.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.ondemand.episode;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.LayoutSizes;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.LayoutSizeProvider;

public final class HorizontalEpisodeViewImpl extends EpisodeContentViewImpl {

    public HorizontalEpisodeViewImpl(Context context) {
        this(context, null);
    }

    public HorizontalEpisodeViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalEpisodeViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutSizes layoutSizes = LayoutSizeProvider.getLayoutSizes(context);
        // Each LayoutParams type follows the container of that child: a LinearLayout for the
        // programme view and a RelativeLayout for the placeholder. Both children share the same
        // height, while the placeholder uses its own width.
        findViewById(R.id.on_demand_programme_view).setLayoutParams(new LinearLayout.LayoutParams(layoutSizes.width, layoutSizes.height));
        findViewById(R.id.place_holder_image).setLayoutParams(new RelativeLayout.LayoutParams(layoutSizes.placeHolderWidth, layoutSizes.height));
    }
}
