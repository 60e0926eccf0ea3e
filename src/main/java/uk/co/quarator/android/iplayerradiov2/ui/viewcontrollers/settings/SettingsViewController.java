/*
 * Binds the settings screen. It fills in the app version, the parental guidance state, the
 * statistics-sharing flag and the sign-out dialog's visibility, and turns each user action into a
 * message for the given handler. Settings are read through the SettingsProvider interface at bind
 * time, and the controller keeps no state beyond its constructor arguments.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.settings;

import uk.co.quarator.android.iplayerradiov2.id.downloadcontrol.Availability;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ClearHistoryMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ShowEpisodesMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.BBCiDSignOutClickedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.e.settings.SettingsView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;

public final class SettingsViewController extends BaseViewController {

    private final MessageHandler messageBus;
    private final SettingsProvider settingsProvider;
	private final String appVersion;
    private final Availability downloadConfig;

    /**
     * Carries the new sharing-statistics choice from the toggle to the message handler.
     */
    public static class SharingStatisticsMessage extends BaseMessage {

        final boolean enabled;

        public SharingStatisticsMessage(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

	public SettingsViewController(String appVersion, MessageHandler messageBus, SettingsProvider settingsProvider, Availability downloadConfig) {
		this.appVersion = appVersion;
		this.messageBus = messageBus;
        this.settingsProvider = settingsProvider;
        this.downloadConfig = downloadConfig;
	}

    @Override
    public void onViewInflated(Object view) {
        bindView((SettingsView) view);
    }

    public void bindView(final SettingsView view) {
        super.onViewInflated(view);

		view.setAppVersion(appVersion);
        // A download-settings click dispatches ShowEpisodesMessage.
        view.setOnDownloadSettingsClickedListener(new SettingsView.DownloadSettingsListener() {
            @Override
            public void onDownloadSettingsClicked() {

                dispatch(new ShowEpisodesMessage());
            }
        });
        // Selecting parental guidance dispatches ClearHistoryMessage.
        view.setOnParentalGuidanceSelectedListener(new SettingsView.ParentalGuidanceListener() {
            @Override
            public void onSelected() {
                dispatch(new ClearHistoryMessage());
            }
        });
        view.setOnSignOutRequestedListener(new SettingsView.SignOutListener() {
            @Override
            public void onSignOut() {
                // The sign-out message is sent before the dialog is hidden.
                dispatch(new BBCiDSignOutClickedMsg());
                view.hideSignOutDialog();
            }
        });
        // Values are read once per bind, so later provider changes show only after the view is
        // bound again.
        view.setParentalGuidance(getParentalGuidanceState());
        view.setSharingEnabled(settingsProvider.isSharingStatisticsEnabled());
        view.setSharingStatisticsChangedListener(new SettingsView.SharingStatisticsListener() {
            @Override
            public void onSharingChanged(boolean sharingEnabled) {
                dispatch(new SharingStatisticsMessage(sharingEnabled));
            }
        });

        // The sign-out dialog is shown only when downloadConfig reports it is available; otherwise
        // it is hidden.
        if (downloadConfig.isAvailable()) {
            view.showSignOutDialog();
        } else {
            view.hideSignOutDialog();
        }
    }

    /**
     * Maps two flags to three states. If guidance is not set, the result is NOT_SET whatever the
     * lock flag says. If it is set and locked, the result is SET_LOCKED; if set and unlocked,
     * SET_UNLOCKED.
     */
    private SettingsView.ParentalGuidanceSetting getParentalGuidanceState() {
        return settingsProvider.isParentalGuidanceSet() ?
                settingsProvider.isParentalGuidanceLocked() ?
                        SettingsView.ParentalGuidanceSetting.SET_LOCKED :
                        SettingsView.ParentalGuidanceSetting.SET_UNLOCKED :
                        SettingsView.ParentalGuidanceSetting.NOT_SET;
    }

    private void dispatch(BaseMessage message) {
		messageBus.handle(message);
	}

    /**
     * Supplies the settings values read at bind time.
     */
    public interface SettingsProvider {
        boolean isParentalGuidanceSet();

        boolean isParentalGuidanceLocked();

        boolean isSharingStatisticsEnabled();
    }

}
