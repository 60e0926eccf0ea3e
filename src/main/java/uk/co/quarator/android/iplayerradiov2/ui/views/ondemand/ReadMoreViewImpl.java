/*
 * Shows the detail panel for an on-demand programme. The constructor inflates the detail layout
 * and keeps its views, and each setter writes one field and then reveals it. setTitle writes to
 * the tleo_name view and setSubtitle to the title view, so the interface's title lands in the
 * first line. Optional parts such as dates, the first broadcast, the video label and the duration
 * stay as the layout left them until their setter is called.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.ondemand;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.formatting.DateRangeFormatter;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.readmore.ReadMoreView;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.DurationText;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class ReadMoreViewImpl extends RelativeLayout implements ReadMoreView {

    private final TextView tleoNameView;
    private final TextView titleView;
    private final TextView synopsisView;
    private final TextView startEndTimesView;
    private final TextView firstBroadcastView;
    private final TextView videoLabel;
    private final TextView durationLabel;
    private final View labelArea;

    public ReadMoreViewImpl(Context context) {
        this(context, null);
    }

    public ReadMoreViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReadMoreViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.m_programme_detail, this, true);
        
        tleoNameView = (TextView) findViewById(R.id.tleo_name);
        titleView = (TextView) findViewById(R.id.title);
        synopsisView = (TextView) findViewById(R.id.synopsis);
        startEndTimesView = (TextView) findViewById(R.id.start_end_times);
        firstBroadcastView = (TextView) findViewById(R.id.first_broadcast);
        videoLabel = (TextView) findViewById(R.id.video_label);
        durationLabel = (TextView) findViewById(R.id.duration_label);
        labelArea = findViewById(R.id.label_area);
    }

    @Override
    public void setDateRange(long start, long end) {
        // DateRangeFormatter builds the text; the view is then shown at once, without the fade the
        // text setters use.
        startEndTimesView.setText(DateRangeFormatter.format(getContext(), start, end));
        startEndTimesView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(String title) {
        tleoNameView.setText(title);
        ViewUtils.fadeIn(tleoNameView);
    }

    @Override
    public void setSubtitle(String subtitle) {
        titleView.setText(subtitle);
        ViewUtils.fadeIn(titleView);
    }

    @Override
    public void setLongSynopsis(String synopsis) {
        synopsisView.setText(synopsis);
        ViewUtils.fadeIn(synopsisView);
    }

    @Override
    public void setBroadcastDate(Date firstBroadcastDate) {
        // A null date is ignored and leaves the first-broadcast line as it was, so this method
        // cannot clear it.
        if (firstBroadcastDate != null) {
            // Locale.ENGLISH keeps month abbreviations in English whatever the device language.
            // The result has a two-digit day, an abbreviated month and a four-digit year, and is
            // then put into the first_broadcast string.
            SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
            String date = format.format(firstBroadcastDate);
            firstBroadcastView.setText(getContext().getResources().getString(R.string.first_broadcast, date));
            firstBroadcastView.setVisibility(View.VISIBLE);
            ViewUtils.fadeIn(firstBroadcastView);
        }
    }

    @Override
    public void showVideoLabel() {
        videoLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public void setDuration(long duration) {
        // The raw duration is passed straight to DurationText, and only its display form is used.
        String durationString = DurationText.format(getResources(), duration).getDisplay();
        durationLabel.setText(durationString);
        // The label area as a whole is shown and faded in, rather than the duration text itself.
        labelArea.setVisibility(View.VISIBLE);
        ViewUtils.fadeIn(labelArea);
    }
}
