/*
 * Reads the EndPoints configuration from the model provider's feed context during the background
 * step, passing along the task's storage hint. On completion it hands the result to
 * onEndpointsLoaded.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask;

import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderTask;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.model.config.EndPoints;

public abstract class GetEndpointsTaskBase extends ModelProviderTask {

    private EndPoints endPoints;

    @Override
    protected void getModelProviderResource() throws ModelProviderException {
        if (isValid()) {
            endPoints = this.getModelProvider().getFeedContext().getEndPoints(getStorageHint());
        }
    }

    @Override
    protected void onModelResourceLoaded() {
        // Validity is checked again because it may have changed since the background step. A null
        // result is dropped and the subclass is not called.
        if (isValid() && endPoints != null) {
            onEndpointsLoaded(endPoints);
        }
    }

    // Can be overriden by subclasses.
    protected abstract void onEndpointsLoaded(EndPoints endPoints);
}
