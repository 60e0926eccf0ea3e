/*
 * Checks under Robolectric, where the agent's native library cannot be loaded, that the factory's
 * creating getInstance fails with NATIVE_LIBRARY_LOAD_ERROR and leaves the factory uninitialized.
 * The no-argument getInstance, which hands out an agent already created, then fails with
 * GENERAL_DRM_ERROR instead of returning one.
 */
package com.obmelia.drmagent.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Without the agent's native library there is no agent: creating one fails, and what needs one
 * (license acquisition, the handlers) finds none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DRMAgentFactoryTest {

    @Test
    public void withoutTheNativeLibraryNoAgentIsCreated() {
        try {
            DRMAgent.DRMAgentFactory.getInstance(RuntimeEnvironment.getApplication(), new byte[]{1, 2, 3});
            fail("an agent was created without its native library");
        } catch (DRMAgentException e) {
            assertEquals(DRMError.NATIVE_LIBRARY_LOAD_ERROR, e.getDRMError());
        }

        // The failed creation leaves nothing behind for the no-argument getInstance to hand out.
        assertFalse(DRMAgent.DRMAgentFactory.isInitialized());
        try {
            DRMAgent.DRMAgentFactory.getInstance();
            fail("an agent is handed out although none was created");
        } catch (DRMAgentException e) {
            assertEquals(DRMError.GENERAL_DRM_ERROR, e.getDRMError());
        }
    }
}
