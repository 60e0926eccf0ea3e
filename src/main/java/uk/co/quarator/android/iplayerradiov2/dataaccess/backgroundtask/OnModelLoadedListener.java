/*
 * Receives the model of type T once loading succeeds.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask;

public interface OnModelLoadedListener<T> {
	public void onModelLoaded(T model);
}
