/*
 * Carousel cell that shows a placeholder until a programme bitmap arrives, then fades the image in
 * over it and removes the placeholder. While attached to a window it registers a pre-draw listener
 * that slides the image sideways by a sixteenth of the cell's window x position, giving a parallax
 * shift as the carousel scrolls. Clicks go to the ProgrammeSelectedListener, and an arbitrary
 * controller object can be stored and read back.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.stations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.ui.e.home.HomeProgrammeCellView;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class StationCarouselImageView extends RelativeLayout implements HomeProgrammeCellView {
    private final ImageView placeholder;
    private final ImageView image;
    /**
     * Reused buffer for getLocationInWindow, so the per-frame listener allocates nothing.
     */
    private final int[] location = new int[2];
    private final ViewTreeObserver.OnPreDrawListener preDrawListener = new ParallaxListener();
    /**
     * Set on the first image so later images replace the bitmap without repeating the fade.
     */
    private boolean imageShown = false;
    private Object controller;

    public StationCarouselImageView(final Context context) {
        this(context, null);
    }

    public StationCarouselImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StationCarouselImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        final LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.station_carousel_image_view, this);

        placeholder = (ImageView)findViewById(R.id.image_placeholder);
        image = (ImageView)findViewById(R.id.image_view);

        setClickable(true);
    }

    public Object getController() {
        return controller;
    }

    @Override
    public void setController(final Object controller) {
        this.controller = controller;
    }

    @Override
    public void setProgrammeImage(final BitmapHolder imageBitmapHolder) {
        setProgrammeImageViewBitmap(imageBitmapHolder);
        if (!imageShown) {
            imageShown = true;
            hidePlaceholder();
        }
    }

    private void hidePlaceholder() {
        ViewUtils.fadeIn(image, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animator) {
                placeholder.setVisibility(GONE);
            }
        });
    }

    private void setProgrammeImageViewBitmap(final BitmapHolder bitmapHolder) {
        image.setImageBitmap(bitmapHolder.getBitmap());
    }

    @Override
    public void setOnSelectedListener(final ProgrammeSelectedListener listener) {
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                listener.onSelected();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal on detach, so a discarded cell does not keep running the
        // parallax code through a view tree it has left.
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
    }

    private class ParallaxListener implements ViewTreeObserver.OnPreDrawListener {
        @Override
        public boolean onPreDraw() {
            getLocationInWindow(location);

            // Shift the image by a fraction of the view's horizontal position for a parallax effect
            final int screenPositionX = location[0] / 16;
            final int width = image.getWidth();
            // Setting left and right directly moves the image without a layout pass and keeps its
            // width; the next layout of the parent repositions it, and the following pre-draw
            // shifts it again.
            image.setLeft(-screenPositionX);
            image.setRight(width - screenPositionX);
            // True lets the frame continue drawing.
            return true;
        }
    }
}
