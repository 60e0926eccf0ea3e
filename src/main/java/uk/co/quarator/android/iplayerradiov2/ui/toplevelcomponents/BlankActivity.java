/*
 * Starts the app's main activity delegate and then runs the config startup controller. Both of the
 * controller's callbacks, initialise and failed, do nothing, and the activity sets no content of
 * its own.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.application.startup.ConfigStartupController;
import uk.co.quarator.android.iplayerradiov2.modelServices.config.ConfigServices;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivityDelegate;

public final class BlankActivity extends FragmentActivity {

    private MainActivityDelegate mainActivityDelegate;

    public BlankActivity(){
        // Created in the constructor, so it exists before onCreate calls start on it.
        this.mainActivityDelegate = new MainActivityDelegate(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mainActivityDelegate.start();
        ConfigServices configServices = ((BBCiPlayerRadioApp) getApplication()).getModelServices().getConfigServices();
        // Runs after start() on the delegate, whose app component the controller receives. Because
        // neither callback acts, the startup outcome has no effect on this activity.
        new ConfigStartupController(configServices, this, mainActivityDelegate.getAppComponent()).start(new ConfigStartupController.StartupCallback() {
            @Override
            public void initialise() {
                // does nothing
            }

            @Override
            public void failed() {
                // does nothing
            }
        });
    }
}
