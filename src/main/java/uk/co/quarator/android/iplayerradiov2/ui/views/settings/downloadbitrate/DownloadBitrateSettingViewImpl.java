/*
 * A CheckedTextView row for one download quality. select and deselect set the checked and selected
 * states together, so both the check mark and any selected-state styling follow the choice.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.settings.downloadbitrate;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

/**
 * One download quality in the download settings, ticked while it is the chosen one.
 */
public final class DownloadBitrateSettingViewImpl extends CheckedTextView {

    public DownloadBitrateSettingViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void select() {
        setChecked(true);
        setSelected(true);
    }

    public void deselect() {
        setChecked(false);
        setSelected(false);
    }
}
