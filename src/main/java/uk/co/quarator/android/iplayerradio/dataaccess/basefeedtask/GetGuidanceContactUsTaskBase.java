/*
 * Looks up the guidance contact-us asset in the EndPoints configuration during the background
 * step, and on completion passes its URL to onGuidanceContactUs. Nothing is delivered if the task
 * has become invalid or if the endpoints or the asset are missing.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask;

import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderTask;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.model.config.Asset;
import uk.co.quarator.android.iplayerradio.model.config.EndPoints;

public abstract class GetGuidanceContactUsTaskBase extends ModelProviderTask {

    private Asset mGuidanceContactUs;

    @Override
    protected void getModelProviderResource() throws ModelProviderException {
        if (isValid()) {
            // Null endpoints leave mGuidanceContactUs unset, so the completion step skips the
            // callback.
            EndPoints endPoints = this.getModelProvider().getFeedContext().getEndPoints(getStorageHint());
            if (endPoints != null){
                mGuidanceContactUs = endPoints.getGuidanceContactUs();
            }
        }
    }

    @Override
    protected void onModelResourceLoaded() {
        if (isValid() && mGuidanceContactUs != null) {
            onGuidanceContactUs(mGuidanceContactUs.getUrl());
        }
    }

    // can be subclassed
    protected abstract void onGuidanceContactUs(String url);
}
