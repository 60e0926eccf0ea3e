/*
 * Finds the podcast image URL for a podcast id. The lookup asks for high resolution in the first
 * endpoint set of the provider's feed context. The result is passed to onUrlLoaded. On failure,
 * onUrlLoaded gets the backup URL instead, so a subclass that overrides onUrlLoaded receives one
 * URL either way.
 */
package uk.co.quarator.android.iplayerradio.podcasts;

import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderTask;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Resolution;
import uk.co.quarator.android.iplayerradio.exception.EndpointNotFoundException;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.model.config.Asset;
import uk.co.quarator.android.iplayerradio.model.config.EndPoints;

class GetImageUrlTask extends ModelProviderTask {

	private String mUrl = null;
	private final String mPodcastId;
	private final String mBackupImageUrl;

	GetImageUrlTask(String podcastId, String backupImageUrl) {
		mPodcastId = podcastId;
		mBackupImageUrl = backupImageUrl;
	}

	@Override
	protected void onModelResourceLoaded() {
		// Passes the URL that getModelProviderResource stored in mUrl.
		onUrlLoaded(mUrl);
	}

	@Override
	protected void getModelProviderResource() throws ModelProviderException {

		// Only the endpoint set at index 0 is searched.
		EndPoints endPoints = this.getModelProvider().getFeedContext().getEndPoints(0);
		Asset asset;
		try {
			asset = endPoints.getPodcastImage(Resolution.high, mPodcastId);
		} catch (EndPoints.EndpointNotFoundException e) {
			// The nested EndPoints exception is rethrown as the package's
			// EndpointNotFoundException with a fixed message.
			throw new EndpointNotFoundException("No podcast image endpoint found");
		}
		mUrl = asset.getUrl();
	}

	@Override
	public void onFail(ModelProviderException e) {
		// Any provider failure falls back to the backup URL given to the constructor.
		onUrlLoaded(mBackupImageUrl);
	}

	protected void onUrlLoaded(String link) { /* subclasses */ }


}
