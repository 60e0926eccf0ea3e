/*
 * Hands back the configured base URL as it is, with no dynamic params and no call to build().
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;

public final class BaseUrlProvider extends AbstractUrlBuilder {

  public BaseUrlProvider(ConfigUrl configUrl) {
    super(configUrl);
  }

  public String buildQuery() {
    return configUrl.getBaseUrl();
  }

}
