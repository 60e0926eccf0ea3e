/*
 * Starts the real application through AppHost, lets PlayerService.playLiveStation issue its start
 * intent, then hands that intent to a Robolectric-built PlayerService and waits on the shared play
 * queue. The order matters: the server comes up once for the class, the app is launched and waited
 * on until initialized, the service receives the intent, and only then is the queue polled. The
 * stop intent goes to the same service instance.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.lookup.PlayQueueLookup;
import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueue;

/**
 * PlayerService as the app runs it: started by the app, on the stand-in feed server, with the
 * intents the app's screens, widget and notification send. In the app start's sandbox (graphics
 * mode and screen), which holds the one stand-in server of the run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class PlayerServiceTest {

    @BeforeClass
    public static void serverUp() throws Exception {
        // Runs once before any test in the class, so the app launched in the test uses this
        // server.
        AppHost.server();
    }

    @Test
    public void playsALiveStationFromItsIntentInTheForegroundAndStops() throws Exception {
        BBCiPlayerRadioApp app = (BBCiPlayerRadioApp) RuntimeEnvironment.getApplication();
        AppHost.launch();
        // The play intent is issued only after the app reports that it is initialized.
        AppHost.idleUntil(app::isInitialized);

        PlayerService.playLiveStation(app, new StationId("station_two"));
        // playLiveStation only asks for the service to be started; the shadow application records
        // that request, and the test takes the recorded intent as the service's first intent.
        Intent play = shadowOf(app).getNextStartedService();
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class, play).create();
        // Start id 1 for the play intent; the stop intent later uses start id 2 on the same
        // instance.
        service.startCommand(0, 1);
        PlayQueue queue = PlayQueueLookup.resolvePlayQueue(app);
        // The queue is resolved from the app, so it is the queue the service fills; the wait ends
        // once that queue has a current item.
        AppHost.idleUntil(queue::hasCurrentItem);

        Playable current = queue.getCurrentPlayable();
        assertEquals(Playable.PlayableType.LIVE, current.getType());
        assertEquals("station_two", current.getStationId().stringValue());
        assertNotNull("the player runs in the foreground with its notification",
                shadowOf(service.get()).getLastForegroundNotification());

        service.withIntent(PlayerService.createStopIntent(app)).startCommand(0, 2);
        // Lets the looper drain after the stop; no assertion follows it.
        AppHost.settle(200);
    }
}
