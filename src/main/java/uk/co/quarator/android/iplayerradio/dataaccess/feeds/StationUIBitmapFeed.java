/*
 * Builds bitmap requests for station-specific UI images and hands them to UIBitmapFeed. The screen
 * density comes either from an explicit dpi or from the provider context's nearest supported
 * density. The station name, the imageType string (such as the constants declared here) and the
 * density select the asset from the endpoints. Every prepareRequest overload ends in the
 * four-argument form, where a dpi of -1 means no explicit dpi.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.feeds;

import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.ModelFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.UIBitmapFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.requests.BitmapRequest;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.model.config.Asset;
import uk.co.quarator.android.iplayerradio.model.config.EndPoints;
import uk.co.quarator.android.iplayerradio.model.config.images.DensityGroup;

/**
 * Download the station specific bitmaps, using the requested dpi or else
 * the nearest supported density.
 */
public class StationUIBitmapFeed extends UIBitmapFeed {
	
	/**
	 * Key strings passed as imageType, which getStationImages uses to pick the image asset for a
	 * station.
	 */
	public static final String NAV_BAR_LOGO = "nav-bar-logo";
	public static final String WIDGET_LOGO = "widget-logo";
	public static final String NOTIFICATION_LOGO = "notification-logo";
	public static final String SCROLLABLE_TAB_BG = "scrollable-tab-bg";
	
	public static final String DIAL_LOGO = "dial-logo";
	public static final String WIDGET_BG_LEFT = "widget-bg-left";
	public static final String WIDGET_BG_MIDDLE = "widget-bg-middle";
	public static final String WIDGET_BG_RIGHT = "widget-bg-right";
	public static final String WIDGET_PLAY = "widget-play";
	public static final String WIDGET_PAUSE = "widget-pause";
	public static final String EPG_LOGO = "landscape-epg-logo";
	public static final String NAV_BAR_BG = "nav-bar-bg";


	

	public static class Params extends ModelFeed.Params{
		
		public String stationName;
		public String imageType;
		/**
		 * -1 means no explicit dpi was given, so the nearest supported density from the context is
		 * used instead.
		 */
		public int dpiToLoad=-1;
		
	}

	
	public StationUIBitmapFeed(FeedContext feedContext) {
		super(feedContext);
	
	}

	
	@Override
	public BitmapRequest prepareRequest(ModelFeed.Params params) throws ModelProviderException {
		Params p=(Params)params;
		
		return prepareRequest(p.stationName,p.imageType,p.storageHint,p.dpiToLoad);
		
	}
	
	
	

	public BitmapRequest prepareRequest(String stationName,String imageType,int storageHint) 
			throws ModelProviderException {
		// Passes -1, so the density always comes from the provider context's nearest supported
		// density.
		return prepareRequest(stationName,imageType,storageHint,-1);
	}

	public BitmapRequest prepareRequest(String stationName,String imageType,int storageHint,int dpiToLoad)
			throws ModelProviderException {
		
		EndPoints endpoints = getFeedContext().getEndPoints(storageHint);
		BitmapRequest request = null;
		if (endpoints != null) {
			int density;
			
			// Only exactly -1 selects the context's density. Any other value, including other
			// negative numbers, goes through DensityGroup.getSupportedDensity.
			if( dpiToLoad==-1 ){
				density = getFeedContext().getCachableProviderContext().getNearestSupportedDensity();
			}
			else density = DensityGroup.getSupportedDensity(dpiToLoad);
			
			Asset resolvedAsset = endpoints.getStationImages(density,stationName, imageType);
			
			// Passes -1 as the size argument because this Params type has no maxSize field to
			// forward.
			request = createBitmapRequest(resolvedAsset,storageHint,-1);
		}
		// Null when no endpoints exist for the storage hint.
		return request;
	}
	
	
	
	
	
}
