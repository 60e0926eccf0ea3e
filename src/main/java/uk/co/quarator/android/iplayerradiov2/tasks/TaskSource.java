/*
 * A pull source of tasks that can tell a listener how many became available.
 */
package uk.co.quarator.android.iplayerradiov2.tasks;

public interface TaskSource {
    public interface Listener {
        void onAvailable(int taskCount);
    }

    void setListener(Listener listener);

    RetryableTask takeTask();
}
