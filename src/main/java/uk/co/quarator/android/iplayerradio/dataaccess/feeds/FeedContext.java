/*
 * Supplies feeds with the environment they share. Config, recipe and endpoints are looked up per
 * storage hint and may throw ModelProviderException. It also gives cookies per URL, the media set
 * for the current connection, the Wi-Fi state, and the cachable provider context from which feeds
 * build their providers.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.feeds;

import java.util.Map;

import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.media.MediaSet;
import uk.co.quarator.android.iplayerradio.model.Config;
import uk.co.quarator.android.iplayerradio.model.config.EndPoints;

public interface FeedContext
{
	public boolean isOnWifi();
	public CachableProviderContext getCachableProviderContext();

	public Config getConfig(int storageHint) throws ModelProviderException;
	public String getIonRecipe(int storageHint) throws ModelProviderException;
	public EndPoints getEndPoints(int storageHint) throws ModelProviderException;
	public Map<String, String> getCookies(String url);
	public MediaSet getMediaSetForConnection();
}
