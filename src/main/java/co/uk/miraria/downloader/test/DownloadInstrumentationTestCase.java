/*
 * Instrumentation test base that raises TestHelper's testing flag in setUp and clears it in
 * tearDown, after the superclass teardown runs.
 */
package co.uk.miraria.downloader.test;

import android.test.InstrumentationTestCase;

public class DownloadInstrumentationTestCase extends InstrumentationTestCase {

    public DownloadInstrumentationTestCase() {
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        TestHelper.setTesting(true);
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
        TestHelper.setTesting(false);
    }
}
