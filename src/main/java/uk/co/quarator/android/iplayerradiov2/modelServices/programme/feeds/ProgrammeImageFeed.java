/*
 * Builds requests for programme images and returns the provider's cached a_2 result.
 * prepareRequest takes a template image URL, fills in an image size chosen from config, and wraps
 * the resulting URL with the storage hint.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.feeds;

import android.support.annotation.NonNull;

import uk.co.quarator.android.iplayerradiov2.dataaccess.b.c;
import uk.co.quarator.android.iplayerradiov2.dataaccess.e.o;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.b;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.e;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.g;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.k;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.dataaccess.n.a.w;
import uk.co.quarator.android.iplayerradiov2.dataaccess.n.a_2;

public final class ProgrammeImageFeed extends e<a_2> {

	private final c<a_2> provider;
	private final b feedContext;

	public ProgrammeImageFeed(b feedContext) {
		super(feedContext);
		this.feedContext = feedContext;
		this.provider = uk.co.quarator.android.iplayerradiov2.dataaccess.d.b.c(feedContext);
	}
	
	@Override
	@NonNull
	public a_2 getModel(k request) throws o {
		// The cached object's a field is cast to a_2; any other type throws ClassCastException.
		return (a_2) provider.getCachable(request).a;
	}

	@Override
	@NonNull
	public k prepareRequest(g requestParams) throws uk.co.quarator.android.iplayerradiov2.dataaccess.e.k {
		// Only ProgrammeImageFeedParams is accepted; other parameter types fail the cast.
		ProgrammeImageFeedParams params = (ProgrammeImageFeedParams) requestParams;
		
		return prepareRequest(params.storageHint, params.templateImageUrl);
	}
	
	@NonNull
	public k prepareRequest(int storageHint, String templateImageUrl) throws uk.co.quarator.android.iplayerradiov2.dataaccess.e.k {
		Config config = feedContext.a();
		
		// When feedContext.r() is true the config's high size is used, otherwise the low size.
		String imageSize = feedContext.r() ? config.getImageSizeHi() : config.getImageSizeLo();

		// The template URL and the chosen size pass through w to give the final request URL.
		String imageUrl = new w(templateImageUrl).a(imageSize);
		return createRequest(imageUrl, storageHint);
	}
}
