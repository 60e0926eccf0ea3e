/*
 * The holding image is set first, and can then be shown or hidden without being replaced.
 */
package uk.co.quarator.smpan.ui.playoutwindow;

import android.graphics.Bitmap;

/**
 * The image shown behind an error.
 */
public interface ErrorMessageView {
    void setHoldingImage(Bitmap image);

    void showHoldingImage();

    void hideHoldingImage();
}
