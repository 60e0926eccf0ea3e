/*
 * Builds a location URL with longitude and latitude params, each rounded to two decimal places
 * before being set.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;

public final class LocationUrl extends AbstractUrlBuilder {

  public LocationUrl(ConfigUrl configUrl) {
    super(configUrl);
  }

  public String buildLocationUrl(float latitude, float longitude) {
    DynamicParams returnUrl = new DynamicParams();
    returnUrl.put("longitude", roundCoordinate(longitude));
    returnUrl.put("latitude", roundCoordinate(latitude));

    setDynamicParams(returnUrl);

    return build();
  }

  // Rounds to two decimal places
  private String roundCoordinate(float number) {
    // Math.round yields an int, and the cast to float keeps the division fractional: 51.5074 gives
    // 5150.74, rounds to 5151, then 51.51; -0.1278 gives -12.78, then -13, then -0.13.
    float result = (float) Math.round(number * 100) / 100;
    return Float.toString(result);
  }
}
