package uk.co.quarator.android.iplayerradiov2.id.downloadcontrol;

/**
 * Describes the ability to pause and resume a task
 */
public interface Pausable {

    /**
     * Pauses work that is in progress; resume continues that same work.
     */
    public abstract void pause();

    public abstract void resume();

}
