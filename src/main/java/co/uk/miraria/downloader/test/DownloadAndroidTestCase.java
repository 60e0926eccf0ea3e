/*
 * Android test case base that switches TestHelper's testing flag on before each test and off after
 * it.
 */
package co.uk.miraria.downloader.test;

import android.test.AndroidTestCase;

public class DownloadAndroidTestCase extends AndroidTestCase {

    public DownloadAndroidTestCase() {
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
