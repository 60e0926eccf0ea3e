/*
 * Tells a task whether it should still run and deliver its results.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask;

public interface ValidityChecker {
	public boolean isValid();
}
