/*
 * Setters that fill one clip row, a slot that attaches a controller object, and a reset that
 * clears the row for reuse.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.clips;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;

/**
 * One clip in a list of clips: its texts, image and how much of it has been played.
 */
public interface ClipView {

    void setVideoMediaType();

    void setOnItemSelectedListener(ClipItemSelectedListener listener);

    void setTitle(String title);

    void setSubTitle(String subTitle);

    void setSynopsis(String synopsis);

    void setDuration(long duration);

    void setImage(BitmapHolder image);

    /**
     * This is the alternative to setImage that fades the image in.
     */
    void setImageWithFade(BitmapHolder image);

    void setPlaybackProgress(float playbackProgress);

    /**
     * The controller is untyped, so any object can be attached and the caller casts it on
     * retrieval.
     */
    Object getController();

    void setController(Object controller);

    void reset();
}
