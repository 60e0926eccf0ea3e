/*
 * Hosts the settings screen. onAttach resolves AppSettings and the analytics helper, and onCreate
 * resolves the DownloadQueue and builds a SettingsViewController fed by FragmentSettingsProvider.
 * The controller is bound in onCreateView and released in onDestroyView. Subscribed messages act
 * on the stores: sign-out stops identityManager, clear-history is gated by a PIN dialog when a PIN
 * exists, and the statistics toggle clears the session when disabled, saves the permission and
 * reports the change.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.AppSettings;
import uk.co.quarator.android.iplayerradiov2.application.AppVersions;
import uk.co.quarator.android.iplayerradiov2.lookup.SessionLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.SettingsLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.UserIdLookup;
import uk.co.quarator.android.iplayerradiov2.id.downloadcontrol.DownloadQueue;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageSubscriber.Subscribe;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.BBCiDSignOutClickedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ClearHistoryMessage;
import uk.co.quarator.android.iplayerradiov2.ui.e.settings.SettingsView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.parentalpin.PinDialog;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.settings.SettingsViewController;

/**
 * Settings page responsible for managing preferences
 */
public final class SettingsFragment extends BaseFragment {

    /**
     * Both of these are set in onAttach, before onCreate or any message handler can use them.
     */
    private SettingsAnalytics settingsTracker;
    private AppSettings settingsStore;
    /**
     * Set in onCreate; the sign-out handler calls stop on it.
     */
    private DownloadQueue identityManager;
    private SettingsViewController settingsController;

    public static SettingsFragment newInstance() {
        SettingsFragment settingsFragment = new SettingsFragment();
        // The fragment is always given a non-null, empty arguments bundle.
        settingsFragment.setArguments(new Bundle());
        return settingsFragment;
    }

    @Override
    public void onAttach(Activity aActivity) {
        super.onAttach(aActivity);
        settingsStore = SettingsLookup.resolveSettings(aActivity);
        // Built after super.onAttach, because the constructor calls getActivity.
        settingsTracker = new SettingsAnalytics(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        identityManager = UserIdLookup.resolveUserId(getActivity().getApplicationContext());
        // The provider reads settingsStore on each call, so the controller sees current values
        // rather than a snapshot.
        settingsController = new SettingsViewController(AppVersions.getAppVersion(getContext()), this, new FragmentSettingsProvider(), this.identityManager);
    }

    @Subscribe
    void onBBCiDSignOutClickedMsgMsg(BBCiDSignOutClickedMsg msg){
        identityManager.stop();
    }

    @Subscribe
    void onMsg(ClearHistoryMessage message) {
        // With a PIN set, only the dialog is shown and the message is not handed on here. Without
        // one, it goes to handleUnhandled.
        if (settingsStore.hasPin()) {
            showPgLockPrompt();
        } else {
            handleUnhandled(message);
        }
    }

    private void showPgLockPrompt() {
        PinDialog promptDialog = PinDialog.newInstance();
        // Uses the child fragment manager, so the dialog belongs to this fragment under that tag.
        promptDialog.show(getChildFragmentManager(), "pg_lock_prompt_dialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.settings_fragment_view, container, false);
        SettingsView settingsView = (SettingsView) v.findViewById(R.id.settings_view);
        settingsController.bindView(settingsView);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        settingsController.onViewDestroyed();
    }

    @Subscribe
    void onMsg(SettingsViewController.SharingStatisticsMessage message) {
        final boolean enabled = message.isEnabled();
        // The session is cleared only when sharing is turned off, and before the new permission is
        // saved and tracked.
        if(!enabled) {
            SessionLookup.resolveSession(getActivity().getApplicationContext()).clear();
        }
        settingsStore.setNetworkPermission(enabled);
        settingsTracker.trackOptInChange(enabled);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A page view is recorded on every resume, not only the first one.
        settingsTracker.trackPageView();
    }

    /**
     * An inner class so that it can read the outer settingsStore. "Locked" maps to parental
     * control being enabled, and "set" maps to a PIN existing.
     */
    private class FragmentSettingsProvider implements SettingsViewController.SettingsProvider {
        @Override
        public boolean isParentalGuidanceLocked() {
            return settingsStore.isParentalControlEnabled();
        }

        @Override
        public boolean isParentalGuidanceSet() {
            return settingsStore.hasPin();
        }

        @Override
        public boolean isSharingStatisticsEnabled() {
            return settingsStore.hasNetworkPermission();
        }
    }
}
