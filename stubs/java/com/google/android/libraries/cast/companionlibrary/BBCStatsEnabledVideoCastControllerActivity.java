package com.google.android.libraries.cast.companionlibrary;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the cast companion library's full-screen cast controller, the default target
 * activity of the cast manager. With no cast device there is no session to control, so it closes
 * at once.
 */
public class BBCStatsEnabledVideoCastControllerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
