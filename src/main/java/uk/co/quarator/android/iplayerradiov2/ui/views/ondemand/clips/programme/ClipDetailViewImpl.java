/*
 * Shows a clip's detail panel on top of the shared on-demand programme view. After the superclass
 * constructor runs, it looks up three child views and makes the clip label visible. It can swap
 * that label for a video label, and it sets a clip-specific message when the item is marked
 * unavailable.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.ondemand.clips.programme;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.ondemand.clips.ClipDetailView;
import uk.co.quarator.android.iplayerradiov2.ui.views.ondemand.OnDemandProgrammeView;

public final class ClipDetailViewImpl extends OnDemandProgrammeView implements ClipDetailView {
    private final TextView videoLabel;
    private final TextView unavailableMessageText;
    private View clipLabel;

    public ClipDetailViewImpl(final Context context) {
        this(context, null);
    }

    public ClipDetailViewImpl(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipDetailViewImpl(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.videoLabel = (TextView) findViewById(R.id.video_label);
        this.clipLabel = findViewById(R.id.clip_label);
        this.unavailableMessageText = (TextView) findViewById(R.id.unavailable_message_text);
        // The clip label starts visible. showVideoLabel later removes it with GONE, so only the
        // video label remains.
        showClipLabel();
    }

    private void showClipLabel() {
        this.clipLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public void showVideoLabel() {
        this.videoLabel.setVisibility(View.VISIBLE);
        this.clipLabel.setVisibility(View.GONE);
    }

    @Override
    public void setIsAvailable(boolean isAvailable) {
        super.setIsAvailable(isAvailable);
        // The superclass handles availability first. The message text is replaced only when the
        // item is unavailable, and it is left as it was when the item becomes available again.
        if (!isAvailable) {
            this.unavailableMessageText.setText(R.string.unavailable_clip_message);
        }
    }
}
