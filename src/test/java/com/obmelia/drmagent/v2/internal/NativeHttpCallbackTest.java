/*
 * Calls the bridge's HTTP callback directly, as the native agent would, to post a license
 * challenge to a local licence server started fresh for each test. The returned response object
 * carries the JNI error code and the body. The tests pin the code and body for a refused request
 * and show that offline mode stops the request before it leaves.
 */
package com.obmelia.drmagent.v2.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import bbc.co.uk.mobiledrm.v3.licence.server.LicenceServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

/**
 * The license request the native agent sends through the bridge's HTTP callback: the license
 * server (its stand-in) refuses it, and offline nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeHttpCallbackTest {

    /**
     * The headers are passed as one string of CRLF-terminated lines.
     */
    private static final String ACQUIRE_LICENSE_HEADERS = "Content-Type: text/xml; charset=utf-8\r\n"
            + "SOAPAction: \"http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense\"\r\n";

    private LicenceServerStandIn licenceServer;

    @Before
    public void startLicenceServer() throws Exception {
        licenceServer = new LicenceServerStandIn(0);
    }

    @After
    public void stopLicenceServer() {
        // Reset before stopping the server because the flag is static and would otherwise carry
        // over into the next test.
        AgentLog.offlineMode = false;
        licenceServer.stop();
    }

    private DRMAgentNativeBridge.HttpRequestCallbackResponse requestLicense() {
        byte[] challenge = "<soap:Envelope><AcquireLicense/></soap:Envelope>".getBytes(StandardCharsets.UTF_8);
        return (DRMAgentNativeBridge.HttpRequestCallbackResponse) DRMAgentNativeBridge.nativeMakeHttpRequestCallback(
                licenceServer.url("rightsmanager.asmx"), "POST", ACQUIRE_LICENSE_HEADERS, challenge);
    }

    @Test
    public void theLicenseServerRefusesTheLicenseRequest() {
        DRMAgentNativeBridge.HttpRequestCallbackResponse response = requestLicense();

        // One request reaching the server proves the callback sent it before the error code came
        // back.
        assertEquals(1, licenceServer.requestCount());
        assertEquals(-49, response.mJNIError);
        // A refused request yields no body buffer and a zero length.
        assertNull(response.mResponseBodyByteBuffer);
        assertEquals(0, response.mResponseBodyLength);
    }

    @Test
    public void offlineTheLicenseRequestIsNotSent() {
        AgentLog.offlineMode = true;

        DRMAgentNativeBridge.HttpRequestCallbackResponse response = requestLicense();

        // With offline mode set, the server sees no request at all, and the callback returns a
        // different error code.
        assertEquals(0, licenceServer.requestCount());
        assertEquals(-52, response.mJNIError);
    }
}
