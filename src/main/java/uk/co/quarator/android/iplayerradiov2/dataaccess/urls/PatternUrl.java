/*
 * Returns the configured base URL passed through UrlPattern.build() with no placeholders replaced
 * and no dynamic params; the protected constructor gives the superclass a null config.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.UrlPattern;

public final class PatternUrl extends AbstractUrlBuilder {
  
  public String buildQuery() {
    return new UrlPattern(configUrl.getBaseUrl()).build();
  }
  
  protected PatternUrl() {
    super(null);
  }

  public PatternUrl(ConfigUrl configUrl) {
    super(configUrl);
  }
  
}
