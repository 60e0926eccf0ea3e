/*
 * A determinate progress bar that shows how much of an item has been listened to. It starts hidden
 * and is only shown while setPlaybackProgress receives a positive completion value, which also
 * sets the matching accessibility description.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.programme;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.e.progress.PlaybackProgressView;

public final class ListenedToIndicatorViewImpl extends ProgressBar implements PlaybackProgressView {

    public ListenedToIndicatorViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListenedToIndicatorViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setIndeterminate(false);
        this.setProgressDrawable(getResources().getDrawable(R.drawable.listened_to_progress));
        this.setBackgroundColor(getResources().getColor(R.color.transparent));
        // The bar starts GONE, so nothing shows until setPlaybackProgress reports a positive
        // value.
        this.setVisibility(GONE);
    }

    @Override
    public void setPlaybackProgress(float completion) {
        if (completion > 0f) {
            // The value is multiplied by 100 and truncated, so 0.456 becomes 45. This suits the
            // ProgressBar's default maximum of 100, and the same number fills the description
            // text.
            int totalProgress = (int)(completion * 100);
            setProgress(totalProgress);
            setVisibility(VISIBLE);
            setContentDescription(getResources().getString(R.string.you_have_already_listened_to, totalProgress));
        } else {
            // A completion of zero or less hides the bar and clears the description, so screen
            // readers announce nothing for it.
            setVisibility(GONE);
            setContentDescription(null);
        }
    }

}
