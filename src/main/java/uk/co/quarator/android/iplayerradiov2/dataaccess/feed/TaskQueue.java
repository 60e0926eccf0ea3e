/*
 * Contract for model loaders: register error, validity and loaded listeners, then put the load on
 * a tasks-package TaskQueue at its back or front. The queue parameters are fully qualified because
 * this interface has the same simple name.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.feed;

import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ValidityCheck;

public interface TaskQueue<T> {
	public void setOnErrorListener(ErrorListener listener);

	public void setValidityChecker(ValidityCheck validityCheck);

	public void setOnModelLoadedListener(ModelLoadedListener<T> listener);

	public void enqueue(uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue listener);

	public void enqueueAtFront(uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue listener);

}
