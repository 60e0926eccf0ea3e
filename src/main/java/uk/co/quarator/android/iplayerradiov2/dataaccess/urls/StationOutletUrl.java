/*
 * Builds a URL for one station outlet, setting nitroAPIKey, the outlet id under
 * stationDefaultOutlet, and the endFrom value as given, before calling build().
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationOutletId;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;

public final class StationOutletUrl extends AbstractUrlBuilder {
  
  public StationOutletUrl(ConfigUrl configUrl) {
    super(configUrl);
  }
  
  public String buildStationOutletUrl(String nitroKey, StationOutletId stationOutletId, String endFrom) {
    final DynamicParams dynamicParams = new DynamicParams();
    
    dynamicParams.put("nitroAPIKey", nitroKey);
    // A null outlet id throws here, before any params reach the builder.
    dynamicParams.put("stationDefaultOutlet", stationOutletId.stringValue());
    dynamicParams.put("endFrom", endFrom);
    setDynamicParams(dynamicParams);
    
    return build();
  }
  
}
