/*
 * Fetches one page of an outlet's EPG schedule. prepareRequest builds the feed URI from the
 * config's Nitro API key and schedule URL builder, using the page, outlet and start range.
 * getModel then returns the NitroBroadcastsList that the provider yields for that request. The
 * provider is NitroBroadcastTransformer layered over a JSON text provider.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.broadcasts;

import android.support.annotation.NonNull;

import uk.co.quarator.android.iplayerradiov2.dataaccess.b.c;
import uk.co.quarator.android.iplayerradiov2.dataaccess.e.o;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.b;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.e;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.g;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.j;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.k;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.modelServices.NitroUtils;

public final class NitroEpgScheduleFeed extends e<NitroBroadcastsList> {

	public static final class Params extends j {
		/**
		 * Deprecated, yet still copied into the URL by prepareRequest and set by
		 * createRequestParams.
		 */
		@Deprecated
		public String startFrom;
		public String startTo;
		public String stationOutletId;
	}

	private c<NitroBroadcastsList> provider;
	private b feedContext;

	public NitroEpgScheduleFeed(b feedContext) {
		super(feedContext);
		
		this.feedContext = feedContext;
		c<String> nitroJsonCacheableProvider = uk.co.quarator.android.iplayerradiov2.dataaccess.d.b.b(feedContext, true, NitroUtils.getNitroRequestProperties());
		provider =  new NitroBroadcastTransformer(nitroJsonCacheableProvider);
	}
	
	@NonNull
	@Override
	public NitroBroadcastsList getModel(k request) throws o {
		// The cached object's a field is cast, so a result of another type throws
		// ClassCastException.
		return (NitroBroadcastsList) provider.getCachable(request).a;
	}
	
	
	@NonNull
	public k prepareRequest(int storageHint, int page, String stationId, String startFrom, String startTo) throws uk.co.quarator.android.iplayerradiov2.dataaccess.e.k {
		Config config = feedContext.a();
		String apiKey = config.getNitroApiKey();
		String feedUri = config.getNitroEpgSchedulesUrlBuilder().a(apiKey, page, stationId, startFrom, startTo);
		
		return createRequest(feedUri, storageHint);
	}
	
	@Override
	@NonNull
	public k prepareRequest(g params) throws uk.co.quarator.android.iplayerradiov2.dataaccess.e.k {
		// Casts to Params, so any other parameter subclass throws ClassCastException; storageHint
		// is read from the base parameters.
		Params scheduleParams = (Params) params;
		return prepareRequest(params.storageHint, scheduleParams.page, scheduleParams.stationOutletId, scheduleParams.startFrom, scheduleParams.startTo);
	}
	
	/**
	 * Fills a Params object for prepareRequest(g); the page is stored on the inherited page field.
	 */
	public static g createRequestParams(String outletId, String startFrom, String startTo, int page){
		Params params = new Params();
		params.stationOutletId = outletId;
		params.startFrom = startFrom;
		params.startTo = startTo;
		params.page = page;
		return params;
	}
}
