/*
 * Inflates the settings layout into itself and exposes its rows through SettingsView. Setters fill
 * in the version and parental guidance texts, show or hide the sign-out button and set the sharing
 * switch. Listener setters wire row clicks and switch changes to the controller. Only the sharing
 * listener is kept in a field; the others are captured by anonymous click handlers, and each call
 * replaces the one before.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.settings;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.e.settings.SettingsView;

/**
 * The settings page: download settings and parental guidance rows, the statistics sharing switch,
 * the sign-out button (shown while signed in) and the app's version.
 */
public final class SettingsViewImpl extends LinearLayout implements SettingsView {

    private final TextView appVersion;
    private final TextView parentalGuidanceState;
    private final SwitchCompat sharingSwitch;
    private final View signOut;
    private SharingStatisticsListener sharingListener;

    public SettingsViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflated with attachToRoot true, so the layout's views become children of this view and
        // the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.settings_view, this, true);
        appVersion = (TextView) findViewById(R.id.settings_app_version);
        parentalGuidanceState = (TextView) findViewById(R.id.settings_parental_guidance_state);
        sharingSwitch = (SwitchCompat) findViewById(R.id.settings_sharing_statistics);
        signOut = findViewById(R.id.settings_sign_out);
        sharingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener is read at change time, so changes made before it is set, or while
                // setSharingEnabled has cleared it, are not reported.
                if (sharingListener != null) {
                    sharingListener.onSharingChanged(isChecked);
                }
            }
        });
    }

    @Override
    public void setAppVersion(String version) {
        // The version is formatted into the about_version string resource as its argument.
        appVersion.setText(getResources().getString(R.string.about_version, version));
    }

    @Override
    public void setSharingEnabled(boolean enabled) {
        // The listener is cleared around setChecked so that setting the switch from code is not
        // reported back as a user change; it is then put back.
        SharingStatisticsListener listener = sharingListener;
        sharingListener = null;
        sharingSwitch.setChecked(enabled);
        sharingListener = listener;
    }

    @Override
    public void setOnSignOutRequestedListener(final SignOutListener signOutClicked) {
        signOut.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener passed in must not be null; it is called on every tap of the
                // sign-out button.
                signOutClicked.onSignOut();
            }
        });
    }

    @Override
    public void setSharingStatisticsChangedListener(SharingStatisticsListener listener) {
        sharingListener = listener;
    }

    @Override
    public void showSignOutDialog() {
        // Despite the dialog wording, this only shows the sign-out button.
        signOut.setVisibility(VISIBLE);
    }

    @Override
    public void hideSignOutDialog() {
        signOut.setVisibility(GONE);
    }

    @Override
    public void setParentalGuidance(ParentalGuidanceSetting setting) {
        // Any setting other than SET_LOCKED or SET_UNLOCKED, null included, shows the not-set
        // text.
        int text = setting == ParentalGuidanceSetting.SET_LOCKED ? R.string.settings_parental_guidance_locked
                : setting == ParentalGuidanceSetting.SET_UNLOCKED ? R.string.settings_parental_guidance_unlocked
                : R.string.settings_parental_guidance_not_set;
        parentalGuidanceState.setText(text);
    }

    @Override
    public void setOnParentalGuidanceSelectedListener(final ParentalGuidanceListener parentalGuidanceClicked) {
        // The row is looked up on each call, and a new listener replaces the old one.
        findViewById(R.id.settings_parental_guidance).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                parentalGuidanceClicked.onSelected();
            }
        });
    }

    @Override
    public void setOnDownloadSettingsClickedListener(final DownloadSettingsListener downloadSettingsClicked) {
        findViewById(R.id.settings_download_settings).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadSettingsClicked.onDownloadSettingsClicked();
            }
        });
    }
}
