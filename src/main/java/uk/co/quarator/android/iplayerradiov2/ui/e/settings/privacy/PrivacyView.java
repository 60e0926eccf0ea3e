/*
 * Declares a privacy setting view with an on/off state that reports each toggle with its new
 * value, plus a separate action click.
 */
package uk.co.quarator.android.iplayerradiov2.ui.e.settings.privacy;

public interface PrivacyView {

    void setPrivacyEnabled(boolean isEnabled);
    void setOnActionClickListener(PrivacyActionListener listener);
    void setOnToggleListener(PrivacyToggleListener listener);

    public interface PrivacyActionListener {
        void onActionClicked();
    }

    interface PrivacyToggleListener {
        void onToggled(boolean isEnabled);
    }
}
