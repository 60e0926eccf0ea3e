/*
 * Drives the app's check of the SDK's licence and its security-event path. Each listener outcome
 * is collected in order, so one test can run several checks and compare them by position. The
 * checker is built either through its builder, with no fake agent, or directly on a FakeHssAgent
 * whose result, failure reason and thrown error are changed between checks.
 */
package bbc.co.uk.mobiledrm.v3.hss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import bbc.co.uk.mobiledrm.v3.download.LicenceCheck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The check of the download SDK's licence that the app makes before it offers protected downloads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LicenceCheckTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds "success" for onSuccess and the Failure itself for onFailure, in call order.
     */
    private final List<Object> outcomes = new ArrayList<>();
    private final LicenceCheck.Listener listener = new LicenceCheck.Listener() {
        @Override
        public void onSuccess() {
            outcomes.add("success");
        }

        @Override
        public void onFailure(LicenceCheck.Failure e) {
            outcomes.add(e);
        }
    };

    @Test
    public void withoutTheSdksNativeLibrariesTheCheckFails() {
        // No FakeHssAgent is supplied here, so the check runs on whatever agent the builder makes;
        // the test expects exactly one UNKNOWN_EXCEPTION.
        new HssLicenceCheckerBuilder(context).setLicenceKeySource(ContentBytes.EMPTY).build().check(listener);

        assertEquals(1, outcomes.size());
        assertEquals(LicenceCheck.Failure.UNKNOWN_EXCEPTION, outcomes.get(0));
    }

    @Test
    public void theSdksFailureReasonIsReportedAndOnlySuccessRegistersForConnectivity() {
        FakeHssAgent sdk = new FakeHssAgent();
        // A one-element array lets the anonymous callback count; it must end at 1, from the single
        // successful check.
        final int[] registrations = {0};
        ConnectivityCallback connectivity = new ConnectivityCallback() {
            @Override
            public void register() {
                registrations[0]++;
            }
        };
        HssLicenceChecker checker = new HssLicenceChecker(sdk, context, ReleaseCallback.NONE, ContentBytes.EMPTY,
                false, true, connectivity);

        // Each check reads the agent as it was set just before. Reason 3 is expected as
        // LICENCE_EXPIRED, 42 as UNKNOWN_ERROR_CODE, a thrown exception as UNKNOWN_EXCEPTION, and
        // a true result as success.
        sdk.failedReason = 3;
        checker.check(listener);
        sdk.failedReason = 42;
        checker.check(listener);
        sdk.initializeError = new IllegalStateException("corrupted");
        checker.check(listener);
        // The error must be cleared, or initialize would throw again before initializeResult is
        // ever read.
        sdk.initializeError = null;
        sdk.initializeResult = true;
        checker.check(listener);

        assertEquals(LicenceCheck.Failure.LICENCE_EXPIRED, outcomes.get(0));
        assertEquals(LicenceCheck.Failure.UNKNOWN_ERROR_CODE, outcomes.get(1));
        assertEquals(LicenceCheck.Failure.UNKNOWN_EXCEPTION, outcomes.get(2));
        assertEquals("success", outcomes.get(3));
        assertEquals(1, registrations[0]);
    }

    @Test
    public void onlyASecurityEventOfType0ReleasesTheContent() {
        final int[] releases = {0};
        SecurityEventAdapter adapter = new SecurityEventAdapter(new ReleaseCallback() {
            @Override
            public void release() {
                releases[0]++;
            }
        });

        // The type 8 event must not release the content; only the type 0 event after it does, so
        // the count ends at 1.
        adapter.securityEventReceived(new com.cytavex.hss.data.SecurityEvent(8), "rooted");
        adapter.securityEventReceived(new com.cytavex.hss.data.SecurityEvent(0), "release");

        assertEquals(1, releases[0]);
    }
}
