/*
 * Checks that ComscoreClient keeps its stored session and device id in the cookie store, so a new
 * client over the same context picks up what an earlier one wrote. It also checks how
 * computeTransition classifies a session: first install, no change, sign-in and upgrade from
 * legacy mode. Each test builds several clients one after another through client(), and the cookie
 * state they share is what carries over between them, so the order of the calls matters.
 */
package uk.co.quarator.echo.comscore;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;

import uk.co.quarator.analytics.cookie.CookieStoreFactory;
import uk.co.quarator.echo.Session;
import uk.co.quarator.echo.device.DefaultDeviceDataProvider;
import uk.co.quarator.echo.enums.DeliveryState;
import uk.co.quarator.echo.enums.StateChangeType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ComscoreClientTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A client over the WebView cookie store, as EchoTracker makes it with cookies enabled. */
    private ComscoreClient client() {
        return new ComscoreClient(new DefaultDeviceDataProvider(context), CookieStoreFactory.create(context), true);
    }

    private static final Session SIGNED_OUT = new Session(false, null, null);
    private static final Session SIGNED_IN = new Session(true, "user-1", new Date());

    @Test
    public void userStateAndDeviceIdOutliveTheClientInCookies() {
        ComscoreClient first = client();
        // A fresh store holds no session, so the first transition is FIRST_INSTALL and the device
        // id is not reset.
        assertNull(first.getStoredSession());
        StateTransition install = first.computeTransition(SIGNED_OUT);
        assertEquals(StateChangeType.FIRST_INSTALL, install.getStateChange());
        assertFalse(install.isDeviceIdReset());
        String deviceId = first.getDeviceId();

        // This second client only sees the signed-out session and the device id because the first
        // client wrote them into the shared cookies.
        ComscoreClient next = client();
        assertFalse(next.getStoredSession().isSignedIn());
        assertEquals(deviceId, next.getDeviceId());
        // The same signed-out session again gives no state change and DeliveryState.NONE.
        StateTransition same = next.computeTransition(SIGNED_OUT);
        assertNull(same.getStateChange());
        assertEquals(DeliveryState.NONE, same.getDeliveryState());

        // Going from signed out to signed in is a USER_STATE_CHANGE that resets the device id, and
        // a third client reads the signed-in session back.
        StateTransition signIn = next.computeTransition(SIGNED_IN);
        assertEquals(StateChangeType.USER_STATE_CHANGE, signIn.getStateChange());
        assertEquals(DeliveryState.SIGNED_IN, signIn.getDeliveryState());
        assertTrue(signIn.isDeviceIdReset());
        assertNotEquals(deviceId, next.getDeviceId());
        assertTrue(client().getStoredSession().isSignedIn());
    }

    @Test
    public void theFirstSessionAfterLegacyModeIsAnUpgradeOnce() {
        // initLegacyMode on one client leaves state that the next client reads, so that client's
        // first transition is ECHO_UPGRADE with a device id reset.
        client().initLegacyMode();

        ComscoreClient upgraded = client();
        String legacyId = upgraded.getDeviceId();
        StateTransition upgrade = upgraded.computeTransition(SIGNED_OUT);
        assertEquals(StateChangeType.ECHO_UPGRADE, upgrade.getStateChange());
        assertTrue(upgrade.isDeviceIdReset());
        assertNotEquals(legacyId, upgraded.getDeviceId());
        // After onDeviceIdReset is called, a later client reports no state change, so the upgrade
        // is reported only once.
        upgraded.onDeviceIdReset();

        assertNull(client().computeTransition(SIGNED_OUT).getStateChange());
    }
}
