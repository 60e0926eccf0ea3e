/*
 * Works out the sign-in status from config, identity availability and the sign-in policy, and
 * pushes it to listeners when identity or app status events arrive. The constructor registers an
 * inner identity listener with the DownloadQueue from UserIdLookup and a status observer with the
 * application, so notifications can start as soon as the object exists. getStatus is recomputed on
 * every call rather than cached, so listeners may receive the same status several times in a row.
 */
package uk.co.quarator.android.iplayerradiov2.application.msi;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.application.StatusListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.id.AuthStateNotifier;
import uk.co.quarator.android.iplayerradiov2.id.downloadcontrol.DownloadQueue;
import uk.co.quarator.android.iplayerradiov2.lookup.ReminderLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.UserIdLookup;

/**
 * Looks up MSI status and notifies status listeners about changes.
 * <p>
 * It doesn't decide what we're supposed to do when status changes -
 * we expect a caller class to retrieve the current status and
 * register a listener to perform some actions when the status changes.
 */
public class MsiStateTracker implements MsiManager {

    private final Context context;
    private final Config config;
    private final DownloadQueue identityManager;
    /**
     * A HashSet, so adding a listener twice has no extra effect and notification order does not
     * follow the order of adding.
     */
    private final Set<MsiStatusListener> listeners;
    private final IdentityListener identityListener;
    private final SignInPolicy signInPolicy;
    private final PlaybackStateObserver playbackListener;

    public MsiStateTracker(Context context, Config config) {
        this.context = context;
        this.config = config;
        this.listeners = new HashSet<MsiStatusListener>();

        // Both lookups run once here, and the tracker keeps these instances for its whole life.
        this.identityManager = UserIdLookup.resolveUserId(context);
        this.identityListener = new IdentityListener();
        this.identityManager.addListener(identityListener);

        this.signInPolicy = ReminderLookup.resolveReminder(context);

        this.playbackListener = new PlaybackStateObserver();
        getApp().addStatusListener(playbackListener);
    }

    private BBCiPlayerRadioApp getApp() {
        // The cast throws ClassCastException if the application is not a BBCiPlayerRadioApp, and
        // the constructor calls this.
        return (BBCiPlayerRadioApp) context.getApplicationContext();
    }

    @Override
    public MsiStatus getStatus() {
        // The order of checks matters. The config kill switch wins over everything. Next, an
        // available identity or a NONE requirement means sign-in is not needed. Only otherwise is
        // it required. Example: config enabled, identity unavailable, requirement DISMISSIBLE
        // gives MSI_REQUIRED.
        if (!config.getStatus().isEnabled()) {
            return MsiStatus.KILLED_BY_CONFIG;
        } else if (identityManager.isAvailable() || signInPolicy.getRequirement() == SignInPolicy.SignInRequirement.NONE) {
            return MsiStatus.MSI_NOT_REQUIRED;
        } else {
            return MsiStatus.MSI_REQUIRED;
        }
    }

    @Override
    public boolean isMandatory() {
        // Does not look at the config kill switch. It is true only when identity is unavailable
        // and the policy demands MANDATORY, so it can be true while getStatus returns
        // KILLED_BY_CONFIG.
        return !identityManager.isAvailable() && signInPolicy.getRequirement() == SignInPolicy.SignInRequirement.MANDATORY;
    }

    @Override
    public synchronized void addListener(final MsiStatusListener listener) {
        listeners.add(listener);
    }

    @Override
    public synchronized void removeListener(final MsiStatusListener listener) {
        listeners.remove(listener);
    }


    /**
     * Sends the given status to each listener. The inner listeners call this with a freshly
     * computed status.
     */
    private void notifyListeners(final MsiStatus status) {
        for (MsiStatusListener listener : listeners) {
            listener.onStatusChanged(status);
        }
    }

    private class IdentityListener implements AuthStateNotifier.AuthStateListener {

        @Override
        public void onSignedIn() {
            // A sign-in can change the status to MSI_NOT_REQUIRED, so listeners are told at once.
            notifyListeners(getStatus());
        }

        @Override
        public void onSignInFailed(final String reason) {
            //do nothing
        }

        @Override
        public void onSignedOut(String reason) {
            //notify straight away when sign in is mandatory
            if (signInPolicy.getRequirement() == SignInPolicy.SignInRequirement.MANDATORY) {
                // For other requirements a sign-out sends nothing here; the next app status event
                // broadcasts the recomputed status.
                notifyListeners(getStatus());
            }
        }
    }

    private class PlaybackStateObserver implements StatusListener {

        @Override
        public void onStatus(final StatusListener.StatusInfo statusInfo) {
            // Every app status event, whatever it contains, triggers a broadcast of the recomputed
            // status.
            notifyListeners(getStatus());
        }
    }

}
