/*
 * Builds a what's-new promotion feed by handing request preparation and response parsing to a
 * GenericNitroPromotionFeed, which only needs a URL from this class. The wrapped feed gets its URL
 * through an anonymous UrlProvider that calls back into getUrlString. That method asks the service
 * config's what's-new URL builder for a URL from the service prefix.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.promotion;

import android.support.annotation.NonNull;

import uk.co.quarator.android.iplayerradiov2.dataaccess.e.o;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.b;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.e;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.g;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.k;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;

public final class NitroWhatsNewPromotionFeed extends e<PromotionList>
{
	private final GenericNitroPromotionFeed sourceFeed;

	public NitroWhatsNewPromotionFeed(final b feedParameters)
	{
		super(feedParameters);
		// The anonymous provider holds the outer instance, so the wrapped feed's URL lookups
		// always reach this class's final getUrlString.
		sourceFeed = new GenericNitroPromotionFeed(feedParameters, new GenericNitroPromotionFeed.UrlProvider()
		{
			@Override public String getUrlString(g feedParameters, Config serviceConfig, String servicePrefix)
			{
				return NitroWhatsNewPromotionFeed.this.getUrlString(feedParameters, serviceConfig, servicePrefix);
			}
		});
	}

	/*package*/ final String getUrlString(g feedParameters, Config serviceConfig, String servicePrefix)
	{
		// Only the service prefix shapes the URL; the feed parameters are accepted but not read.
		return serviceConfig.getWhatsNewUrlBuilder().a(servicePrefix);
	}

	@Override
	@NonNull
	public PromotionList getModel(final k responseObject) throws o
	{
		return sourceFeed.getModel(responseObject);
	}

	@Override
	@NonNull
	public k prepareRequest(final g feedParameters) throws uk.co.quarator.android.iplayerradiov2.dataaccess.e.k
	{
		return sourceFeed.prepareRequest(feedParameters);
	}
}
