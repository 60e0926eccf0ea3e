/*
 * Checks that the config service's status task reads the service status document into a
 * ServiceStatus with its active flag, message and link.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import uk.co.quarator.android.iplayerradiov2.modelServices.ServicesFixture;
import uk.co.quarator.android.iplayerradiov2.modelServices.servicestatus.ServiceStatus;

/**
 * The service status banner, from the service status endpoint of the config.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceStatusTest {

    private ServicesFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new ServicesFixture();
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void theStatusMessageIsRead() {
        ConfigServices services = new ConfigServicesImpl(fixture.feedManager);
        // The route is added after the service is built, so routes only need to exist before the
        // task runs.
        fixture.serve("/radio/feeds/status.json", "status.json");

        ServiceStatus status = (ServiceStatus) fixture.outcome(services.createServiceStatusTask(fixture.tasks));

        assertTrue(status.isActive());
        assertEquals("Some stations are off air", status.getMessage());
        // hasUrl only reports that the fixture's status carries a link. The link's value is not
        // checked.
        assertTrue(status.hasUrl());
    }
}
