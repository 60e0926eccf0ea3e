/*
 * Decides how each new session changes the comScore device id, and stores the outcome. The
 * constructor reads the id, user state and legacy flag from cookies once. From then on the fields
 * are authoritative, and every change is written back to cookies when they are enabled. In legacy
 * mode the caller runs initLegacyMode() first. computeTransition() then runs once per session, and
 * onDeviceIdReset() runs after a reported reset, which ends legacy mode.
 */
package uk.co.quarator.echo.comscore;

import java.util.UUID;

import uk.co.quarator.analytics.interfaces.WebViewCookies;
import uk.co.quarator.echo.Session;
import uk.co.quarator.echo.device.EchoDeviceDataProvider;
import uk.co.quarator.echo.enums.DeliveryState;
import uk.co.quarator.echo.enums.StateChangeType;

/**
 * Keeps the device id reported to comScore and the last user state it was given, so that a new
 * session can be compared with it. With WebView cookies enabled both are kept in cookies of the
 * comScore domain, so they outlive the process; otherwise they last as long as this object.
 *
 * In legacy mode the device id is the device's own hashed id. Under idv5 it is a random id that is
 * replaced whenever the user state changes, so that activity before and after the change cannot be
 * joined.
 */
public class ComscoreClient {

    static final String COOKIE_URL = "https://scorecardresearch.com";
    static final String DEVICE_ID_COOKIE = "echo_device_id";
    static final String USER_STATE_COOKIE = "echo_user_state";
    static final String LEGACY_COOKIE = "echo_legacy";

    private final EchoDeviceDataProvider deviceInfo;
    private final WebViewCookies cookies;
    private String deviceId;
    private String userState;
    private boolean legacy;

    public ComscoreClient(EchoDeviceDataProvider deviceInfo, WebViewCookies cookies, boolean cookiesEnabled) {
        this.deviceInfo = deviceInfo;
        // With cookies disabled this field is null, and every read and write below checks for
        // that, so state lives only in the fields.
        this.cookies = cookiesEnabled ? cookies : null;
        deviceId = readCookie(DEVICE_ID_COOKIE);
        userState = readCookie(USER_STATE_COOKIE);
        // Only the exact value "true" marks legacy; a missing cookie reads as false.
        legacy = "true".equals(readCookie(LEGACY_COOKIE));
    }

    /**
     * Reports the device's own id, and remembers that this install ran in legacy mode so that a
     * later switch to idv5 is seen as an upgrade.
     */
    public void initLegacyMode() {
        legacy = true;
        // The device's own id replaces any id read from cookies.
        deviceId = deviceInfo.getDeviceId();
        writeCookie(LEGACY_COOKIE, "true");
        writeCookie(DEVICE_ID_COOKIE, deviceId);
    }

    /**
     * The session last stored, without an id or date, or null when none was ever stored.
     */
    public Session getStoredSession() {
        // Only the signed-in flag survives; the id and date are null, so the returned session
        // never expires and is never identified.
        return userState == null ? null : new Session(DeliveryState.SIGNED_IN.toString().equals(userState), null, null);
    }

    /**
     * Compares the session with the stored user state and stores the session's state. With no
     * stored state this is a first install, or an upgrade after legacy mode; a different state is a
     * user state change. An upgrade and a user state change replace the device id.
     */
    public StateTransition computeTransition(Session session) {
        // The session is reduced to signed in or signed out; its id and date play no part in the
        // comparison.
        DeliveryState delivery = session.isSignedIn() ? DeliveryState.SIGNED_IN : DeliveryState.SIGNED_OUT;
        StateTransition transition;

        // Example: with signed out stored, a signed-in session gives USER_STATE_CHANGE with
        // SIGNED_IN and a new random id. The same state twice gives a null change and keeps the
        // id.
        if (userState == null) {
            transition = legacy
                    ? new StateTransition(StateChangeType.ECHO_UPGRADE, DeliveryState.NONE, true)
                    : new StateTransition(StateChangeType.FIRST_INSTALL, DeliveryState.NONE, false);
        } else if (!userState.equals(delivery.toString())) {
            transition = new StateTransition(StateChangeType.USER_STATE_CHANGE, delivery, true);
        } else {
            transition = new StateTransition(null, DeliveryState.NONE, false);
        }

        // A null id also gets a random one, so after a start without cookies the first call always
        // yields an id, even when no reset is reported.
        if (transition.isDeviceIdReset() || deviceId == null) {
            deviceId = UUID.randomUUID().toString();
        }

        // The new state is stored in every case, so the next call compares against this session.
        storeUserState(delivery);
        return transition;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Stores the delivery state as the current user state, unless it is NONE.
     */
    public void reset(DeliveryState deliveryState) {
        // NONE is never stored, so passing it leaves the user state unchanged.
        if (deliveryState != DeliveryState.NONE) {
            storeUserState(deliveryState);
        }
    }

    /**
     * Called once a device id reset has been reported: the new id is kept and the install is no
     * longer in legacy mode.
     */
    public void onDeviceIdReset() {
        legacy = false;
        // Writes the id again and deletes the legacy cookie; without cookies only the flag
        // changes.
        writeCookie(DEVICE_ID_COOKIE, deviceId);
        if (cookies != null) {
            cookies.deleteCookie(COOKIE_URL, LEGACY_COOKIE);
        }
    }

    private void storeUserState(DeliveryState deliveryState) {
        userState = deliveryState.toString();
        writeCookie(USER_STATE_COOKIE, userState);
        writeCookie(DEVICE_ID_COOKIE, deviceId);
    }

    private String readCookie(String name) {
        // The domain's cookies arrive as one string of name=value pairs separated by semicolons; a
        // split limit of 2 keeps any '=' inside a value. An empty value counts as absent.
        String all = cookies == null ? null : cookies.getCookie(COOKIE_URL);

        if (all != null) {
            for (String cookie : all.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(name) && pair[1].length() > 0) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    private void writeCookie(String name, String value) {
        // Null values are skipped, so a null device id leaves any earlier cookie in place.
        if (cookies != null && value != null) {
            cookies.setCookie(COOKIE_URL, name, value);
        }
    }
}
