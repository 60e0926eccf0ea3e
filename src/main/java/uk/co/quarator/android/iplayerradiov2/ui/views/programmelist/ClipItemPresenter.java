/*
 * Looks up the row's image view once, then sets, fades in or clears its bitmap; reset prepares a
 * reused row for new content.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.programmelist;

import android.view.View;
import android.widget.ImageView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

/**
 * Shows the image of a clip row, with or without a fade.
 */
public final class ClipItemPresenter {

    private final ImageView imageView;

    public ClipItemPresenter(View itemView) {
        // The row must contain an ImageView with this id, or the cast fails.
        imageView = (ImageView) itemView.findViewById(R.id.image);
    }

    public void setImage(BitmapHolder image) {
        // The image must be non-null, since its bitmap is read without a check.
        imageView.setImageBitmap(image.getBitmap());
    }

    public void setImageWithFade(BitmapHolder image) {
        setImage(image);
        ViewUtils.fadeIn(imageView);
    }

    public void reset() {
        // Cancels any fade still running so it cannot finish over the cleared image, then restores
        // the full alpha that a fade may have left lower.
        imageView.animate().cancel();
        imageView.setAlpha(1f);
        imageView.setImageBitmap(null);
    }
}
