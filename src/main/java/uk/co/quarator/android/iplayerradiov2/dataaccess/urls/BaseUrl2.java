/*
 * Returns the configured base URL unchanged, without setting dynamic params or going through
 * build().
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;

public final class BaseUrl2 extends AbstractUrlBuilder {
  
  public BaseUrl2(ConfigUrl configUrl) {
    super(configUrl);
  }
  
  public String buildQuery() {
    return configUrl.getBaseUrl();
  }
  
}
