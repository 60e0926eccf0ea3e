/*
 * Header cell for the downloads list that shows one warning line, either a full-storage or a
 * no-wifi message, or hides it. The owner should call setNoWifiClickListener before a tap can
 * happen, because the tap handler installed by showNoWifiWarning reads the stored listener only at
 * tap time.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.downloads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.download.NoWifiView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.TapListener;

public final class DownloadsListHeaderViewImpl extends RelativeLayout implements NoWifiView {

    private TextView warningTextView;
    private TapListener noWifiClickListener;

    public DownloadsListHeaderViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadsListHeaderViewImpl(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        // Inflates the layout into this view itself (attach is true), so the warning text view is
        // already a child and can be looked up on the next line.
        LayoutInflater.from(context).inflate(R.layout.m_downloads_list_header, this, true);
        this.warningTextView = (TextView) findViewById(R.id.download_list_header_warning_text);
    }

    @Override
    public void showFullStorageWarning() {
        warningTextView.setVisibility(VISIBLE);
        warningTextView.setText(R.string.full_storage_message);
    }

    @Override
    public void showNoWifiWarning() {
        warningTextView.setVisibility(VISIBLE);
        warningTextView.setText(R.string.no_wifi_message);
        // A new handler is set on each call, and it forwards to whatever listener is stored when
        // the tap happens, not when the warning was shown.
        warningTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                noWifiClickListener.onTap();
            }
        });

    }

    @Override
    public void setNoWifiClickListener(TapListener noWifiClickListener) {
        this.noWifiClickListener = noWifiClickListener;
    }

    @Override
    public void hideWarning() {
        // GONE takes the text out of layout so it uses no space; its text and click handler stay
        // set for the next show call.
        warningTextView.setVisibility(GONE);
    }
}
