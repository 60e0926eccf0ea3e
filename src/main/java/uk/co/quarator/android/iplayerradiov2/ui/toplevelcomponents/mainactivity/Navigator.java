/*
 * Single-method contract whose one method returns a TaskQueue; implementations decide which queue
 * is handed out.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity;

import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

/**
 * What the start-up screens need from the main activity: the queue its tasks run on.
 */
public interface Navigator {

    TaskQueue getAppComponent();
}
