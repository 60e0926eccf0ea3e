/*
 * Fills the id placeholder of the configured base URL with the given string and returns the built
 * pattern, bypassing the dynamic params and build().
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.UrlPattern;

public final class IdUrl extends AbstractUrlBuilder {
  
  public IdUrl(ConfigUrl configUrl) {
    super(configUrl);
  }

  public String applyExtraParams(String extraParams) {
    return new UrlPattern(configUrl.getBaseUrl()).replace("id", extraParams).build();
  }
  
}
