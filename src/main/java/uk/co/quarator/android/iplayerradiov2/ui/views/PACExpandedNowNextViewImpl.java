/*
 * An expanded now-and-next panel showing a programme title and subtitle. setDetails keeps the
 * subtitle in a field. After showCasting has replaced the subtitle line with casting text,
 * restoreSubtitle can put the last subtitle back. Time ranges are ignored, and clear and
 * showLoading write fixed placeholder words.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.ScheduleView;

public final class PACExpandedNowNextViewImpl extends RelativeLayout implements ScheduleView {
    private static final String TAG = PACExpandedNowNextViewImpl.class.getCanonicalName();
    private TextView titleView;
    private TextView subtitleView;
    /**
     * The last subtitle given to setDetails, or null before setDetails first runs.
     */
    private String subtitle;

    public PACExpandedNowNextViewImpl(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PACExpandedNowNextViewImpl(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.m_expanded_pac_now_next_view, this, true);
        titleView = (TextView) findViewById(R.id.display_title);
        subtitleView = (TextView) findViewById(R.id.display_subtitle);
    }

    @Override
    public void setTimeRange(final Date start, final Date end) {
        // Do nothing
    }

    @Override
    public void setDetails(final String title, final String subtitle) {
        this.subtitle = subtitle;
        titleView.setText(title);
        subtitleView.setText(subtitle);
    }

    /**
     * Only the subtitle line changes. The stored subtitle is kept for restoreSubtitle.
     */
    public void showCasting(final String deviceFriendlyName) {
        String castText = getResources().getString(R.string.casting_to_device, deviceFriendlyName);
        subtitleView.setText(castText);
    }

    public void restoreSubtitle() {
        subtitleView.setText(subtitle);
    }

    /**
     * clear and showLoading leave the stored subtitle alone, so a later restoreSubtitle brings
     * back the last real subtitle.
     */
    @Override
    public void clear() {
        titleView.setText("Error");
        subtitleView.setText("Message");
    }

    @Override
    public void showLoading() {
        titleView.setText("Loading");
        subtitleView.setText("Message");
    }
}
