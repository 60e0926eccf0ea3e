/*
 * Declares a settings screen that displays the app version, sharing and parental guidance state,
 * shows or hides a sign-out dialog, and reports sign-out, sharing toggles, parental guidance
 * selection and download settings clicks through single-method listeners.
 */
package uk.co.quarator.android.iplayerradiov2.ui.e.settings;

public interface SettingsView
{
    void setAppVersion(String version);

    void setSharingEnabled(boolean enabled);
    void setOnSignOutRequestedListener(SignOutListener signOutClicked);
    void setSharingStatisticsChangedListener(SharingStatisticsListener listener);
    void showSignOutDialog();
    void hideSignOutDialog();
    /**
     * Takes a three-valued ParentalGuidanceSetting rather than a boolean.
     */
    void setParentalGuidance(ParentalGuidanceSetting enabled);
    void setOnParentalGuidanceSelectedListener(ParentalGuidanceListener parentalGuidanceClicked);
    void setOnDownloadSettingsClickedListener(DownloadSettingsListener downloadSettingsClicked);

    interface SignOutListener
    {
        void onSignOut();
    }

    interface ParentalGuidanceListener
    {
        void onSelected();
    }

    interface DownloadSettingsListener {
        void onDownloadSettingsClicked();
    }

    /**
     * NOT_SET is kept apart from both the locked and the unlocked states.
     */
    public enum ParentalGuidanceSetting {
        NOT_SET,
        SET_LOCKED,
        SET_UNLOCKED
    }

    interface SharingStatisticsListener
    {
        void onSharingChanged(boolean isEnabled);
    }
}
