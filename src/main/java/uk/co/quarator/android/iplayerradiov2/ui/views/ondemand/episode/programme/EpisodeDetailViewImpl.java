/*
 * Fills in the episode-specific parts of the on-demand programme view: a first-broadcast line, a
 * video label and an unavailable message. Each is found among the child views after the superclass
 * constructor runs. The broadcast date is formatted and placed into a string resource before being
 * faded in, and a null date leaves the line untouched. The download button area comes straight
 * from the superclass.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.ondemand.episode.programme;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.download.DownloadButtonAreaView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.ondemand.episode.EpisodeProgrammeView;
import uk.co.quarator.android.iplayerradiov2.ui.views.ondemand.OnDemandProgrammeView;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class EpisodeDetailViewImpl extends OnDemandProgrammeView implements EpisodeProgrammeView {
    private static final String TAG = EpisodeDetailViewImpl.class.getSimpleName();
    private final TextView firstBroadcastText;
    private final TextView unavailableMessageText;
    private final TextView videoLabel;

    public EpisodeDetailViewImpl(Context context) {
        this(context, null);
    }

    public EpisodeDetailViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EpisodeDetailViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.unavailableMessageText = (TextView) findViewById(R.id.unavailable_message_text);
        this.firstBroadcastText = (TextView) findViewById(R.id.first_broadcast);
        this.videoLabel = (TextView) findViewById(R.id.video_label);
    }

    @Override
    public void setBroadcastDate(Date broadcastDate) {
        if (broadcastDate != null) {
            // Pattern dd gives a two-digit day, MMM an abbreviated month name and yyyy a
            // four-digit year. Locale.ENGLISH fixes the month names whatever the device language
            // is, and a new formatter is built on each call.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
            String formattedFirstBroadcastDate = sdf.format(broadcastDate);
            // The formatted date is substituted into the first_broadcast string resource as its
            // format argument.
            this.firstBroadcastText.setText(getContext().getResources().getString(R.string.first_broadcast,
                    formattedFirstBroadcastDate));
            this.firstBroadcastText.setVisibility(View.VISIBLE);
            ViewUtils.fadeIn(this.firstBroadcastText);
        }
    }

    @Override
    public void showVideoLabel() {
        // Only shows the label. Unlike the clip detail view, there is no other label to hide here.
        this.videoLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public DownloadButtonAreaView getDownloadButtonAreaView() {
        return super.getDownloadButtonAreaView();
    }

    @Override
    public void setIsAvailable(boolean isAvailable) {
        super.setIsAvailable(isAvailable);
        // The superclass handles availability first. The episode message is written only when the
        // item is unavailable and is not cleared when it becomes available again.
        if (!isAvailable) {
            this.unavailableMessageText.setText(R.string.unavailable_episode_message);
        }
    }
}
