/*
 * Podcast variant of the shared player view. It adds a way to size the view and its programme
 * image together, and a way to set how that image is scaled.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.podcasts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradiov2.ui.views.BasePlayerView;

public final class PodcastPlayerViewImpl extends BasePlayerView {
    public PodcastPlayerViewImpl(Context context) {
        this(context, null, 0);
    }

    public PodcastPlayerViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PodcastPlayerViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageSize(int width, int height) {
        // Replaces this view's layout params with RelativeLayout ones, so its parent is expected
        // to be a RelativeLayout. It then resizes the programme image to the same width and
        // height.
        setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        resizeProgrammeImage(width, height);
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        // The scale type applies to the image view returned by the inherited
        // getProgrammeImageView.
        super.getProgrammeImageView().setScaleType(scaleType);
    }
}
