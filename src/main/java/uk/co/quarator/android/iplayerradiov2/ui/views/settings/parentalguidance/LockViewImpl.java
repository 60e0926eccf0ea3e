/*
 * Wraps two views found in an already inflated page. The lock switch reports user toggles to a
 * stored listener, and the action button forwards taps to a listener captured when it is set. The
 * root must contain views with the parental_lock_switch and parental_lock_action ids, and the
 * switch must be a SwitchCompat.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.settings.parentalguidance;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.e.settings.privacy.PrivacyView;

/**
 * The parental lock settings in an inflated page: a switch that turns the lock on or off, and an
 * action button beside it.
 */
public final class LockViewImpl implements PrivacyView {

    private final SwitchCompat lockSwitch;
    private final View actionButton;
    private PrivacyToggleListener toggleListener;

    public LockViewImpl(View root) {
        lockSwitch = (SwitchCompat) root.findViewById(R.id.parental_lock_switch);
        actionButton = root.findViewById(R.id.parental_lock_action);
        lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener is read when the switch changes, so toggles made before
                // setOnToggleListener, or through setPrivacyEnabled, are not passed on.
                if (toggleListener != null) {
                    toggleListener.onToggled(isChecked);
                }
            }
        });
    }

    /**
     * Sets the switch without telling the toggle listener.
     */
    @Override
    public void setPrivacyEnabled(boolean isEnabled) {
        PrivacyToggleListener listener = toggleListener;
        toggleListener = null;
        lockSwitch.setChecked(isEnabled);
        toggleListener = listener;
    }

    @Override
    public void setOnActionClickListener(final PrivacyActionListener listener) {
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener passed in must not be null.
                listener.onActionClicked();
            }
        });
    }

    @Override
    public void setOnToggleListener(PrivacyToggleListener listener) {
        toggleListener = listener;
    }
}
