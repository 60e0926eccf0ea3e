package uk.co.quarator.android.iplayerradiov2.id.downloadcontrol;

/**
 * Describes the ability to start and stop a task
 */
public interface Startable {

    /**
     * Starts any necesary tasks
     */
    void start();

    /**
     * Shuts down any necesary tasks
     */
    void stop();

}
