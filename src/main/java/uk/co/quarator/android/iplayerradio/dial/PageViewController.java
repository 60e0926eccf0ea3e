/*
 * Declares the calls a page view controller answers: notice of recycling, delivery of a loaded
 * image with its URL, and getting or setting its view.
 */
package uk.co.quarator.android.iplayerradio.dial;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

public interface PageViewController {
    public void onViewRecycled();
    public void onImageLoaded(Drawable image, String imageUrl, boolean hasImage);
    public View getView();
    void setView(RelativeLayout pageContainer);
}
