/*
 * Produces a model of type T and signals a failed load with ModelProviderException.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;

public interface ModelLoader<T> {
	public T getModelProviderResource() throws ModelProviderException;
}
