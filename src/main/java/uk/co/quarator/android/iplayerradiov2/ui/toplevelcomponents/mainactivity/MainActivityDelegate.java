/*
 * Links the activity to the application's task dispatcher. start creates a new TaskBuffer and
 * registers it as a source, pause clears it, and release unregisters it. The same buffer is what
 * getAppComponent returns as a TaskQueue. start must be called first, because the fields stay null
 * until then.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity;

import android.app.Activity;

import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskBuffer;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskDispatcher;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

public final class MainActivityDelegate implements Navigator {
    
    private final Activity activity;
    private TaskBuffer appComponent;
    private TaskDispatcher appServices;

    public MainActivityDelegate(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        initComponents();
    }
    
    public void pause() {
        // The buffer stays registered with the dispatcher.
        appComponent.clear();
    }

    public void release() {
        // The fields are not cleared here. Calling start again creates and registers a new buffer.
        appServices.removeSource(appComponent);
    }
    
    @Override
    public TaskQueue getAppComponent() {
        return appComponent;
    }
    
    private void initComponents() {
        // Casts the application context to BBCiPlayerRadioApp, so the app must be running as that
        // class.
        appServices = ((BBCiPlayerRadioApp) activity.getApplicationContext()).getEventBus();
        appComponent = new TaskBuffer();
        appServices.addSource(appComponent);        
    }
}
