/*
 * Compound view wrapping a Switch that shows and sets whether downloads are enabled on the queue
 * wrapper. Until setDownloadQueueHelper supplies a wrapper, the switch is disabled and unchecked.
 * After that, it mirrors getDownloadsEnabled, and each user toggle is written back to the wrapper
 * and then re-read.
 */
package uk.co.quarator.android.iplayerradio.downloads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.downloads.model.BBCiPlayerRadioDownloadQueueWrapper;

public class DownloadsEnabledToggleView extends RelativeLayout {

    private static final String TAG = DownloadsEnabledToggleView.class.getName();

    protected BBCiPlayerRadioDownloadQueueWrapper mDownloadQueueHelper;

    private Switch mSwitch;

    /**
     * Each constructor ends in initialise, so the switch exists and shows the no-helper state from
     * the start.
     */
    public DownloadsEnabledToggleView(Context context) {
        super(context);
        initialise(context);
    }

    public DownloadsEnabledToggleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialise(context);
    }

    public DownloadsEnabledToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise(context);
    }

    public void setDownloadQueueHelper(BBCiPlayerRadioDownloadQueueWrapper downloadQueueHelper) {
        mDownloadQueueHelper = downloadQueueHelper;
        updateUI();
    }

    private void initialise(Context context) {

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the layout directly into this RelativeLayout, with attachToRoot set to true.
        final View v = inflater.inflate(R.layout.downloads_enabled_toggle_view, this, true);
        mSwitch = (Switch) v.findViewById(R.id.enable_downloads_switch);
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changes made while the switch is disabled are ignored, which covers updateUI's
                // setChecked(false) in the no-helper branch.
                if (buttonView.isEnabled()) {
                    setDownloadsEnabled(isChecked);
                }
            }
        });
        updateUI();
    }

    /**
     * Without a wrapper nothing is stored, and the switch is simply reset to the no-helper state.
     */
    protected void setDownloadsEnabled(boolean downloadsEnabled) {
        if (mDownloadQueueHelper != null) {
            mDownloadQueueHelper.setDownloadsEnabled(downloadsEnabled);
        }
        updateUI();
    }

    /**
     * The order of calls matters: with a wrapper, the switch is enabled before setChecked, so a
     * change passes the listener and writes the same value back. Without a wrapper, it is disabled
     * first, so the reset to unchecked is ignored.
     */
    protected void updateUI() {
        if (mDownloadQueueHelper != null) {
            mSwitch.setEnabled(true);
            mSwitch.setChecked(mDownloadQueueHelper.getDownloadsEnabled());
        } else {
            mSwitch.setEnabled(false);
            mSwitch.setChecked(false);
        }
    }
}
