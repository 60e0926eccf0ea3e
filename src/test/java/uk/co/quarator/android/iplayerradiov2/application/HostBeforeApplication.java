package uk.co.quarator.android.iplayerradiov2.application;

import org.robolectric.annotation.Config;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The host's part that a device has in place before any app starts, for every app test (the
 * tests run on AppHost's device, {@link AppHost#SCREEN}): the stand-in server and its trust
 * store, as a device's CA store, so the HTTP clients that the Application builds in onCreate
 * trust it; and spinners that tell their listener of a selection once laid out, as a device's do
 * (Robolectric's own spinner calls it at once, from inside the caller). Robolectric calls this
 * before it creates the Application (listed in
 * META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin).
 */
public final class HostBeforeApplication implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        if (AppHost.SCREEN.equals(ConfigurationRegistry.get(Config.class).qualifiers())) {
            System.setProperty("robolectric.useRealSpinnerSelection", "true");
            try {
                AppHost.documents();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
