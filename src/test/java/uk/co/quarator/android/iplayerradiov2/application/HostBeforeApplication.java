/*
 * Runs before each Application is created, but only for tests using AppHost's SCREEN qualifiers.
 * It starts or reuses the feed server through AppHost.documents() and nulls the static state of
 * three sign-in library classes through AppHost.freshProcess. The Application's onCreate then sees
 * a running server and an empty library.
 */
package uk.co.quarator.android.iplayerradiov2.application;

import org.robolectric.annotation.Config;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import uk.co.quarator.iDAuth.EventBusProvider;
import uk.co.quarator.iDAuth.service.registry.MemoryKeyValueStore;

/**
 * The host's part that a device has in place before any app starts, for every app test (the
 * tests run on AppHost's device, {@link AppHost#SCREEN}): the stand-in server and its trust
 * store, as a device's CA store, so the HTTP clients that the Application builds in onCreate
 * trust it; and a new process, whose sign-in library holds no tokens, stores or listeners of an
 * earlier Application of this JVM.
 * Robolectric calls this before it creates the Application (listed in
 * META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin).
 */
public final class HostBeforeApplication implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        // Tests with other qualifiers get no server, and the library keeps its static state.
        if (AppHost.SCREEN.equals(ConfigurationRegistry.get(Config.class).qualifiers())) {
            try {
                AppHost.documents();
                for (Class<?> type : new Class<?>[] {MemoryKeyValueStore.class, EventBusProvider.class,
                        Class.forName("uk.co.quarator.iDAuth.service.registry.ByteStoreProvider")}) {
                    AppHost.freshProcess(type);
                }
            } catch (Exception e) {
                // The unchecked exception fails the test's setup instead of leaving it half done.
                throw new IllegalStateException(e);
            }
        }
    }
}
