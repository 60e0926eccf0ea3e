/*
 * Work with a background step, a follow-up step and retry rules.
 */
package uk.co.quarator.android.iplayerradiov2.tasks;

public interface RetryableTask {
    void doInBackground();

    void onPostExecute();

    boolean shouldRetry();

    int getRetryDelay();
}
