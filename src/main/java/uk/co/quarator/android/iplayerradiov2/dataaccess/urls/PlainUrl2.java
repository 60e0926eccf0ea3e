/*
 * Adds nothing to the base builder; unlike its siblings it is not final.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;

public class PlainUrl2 extends AbstractUrlBuilder {
  
  public PlainUrl2(ConfigUrl configUrl) {
    super(configUrl);
  }
  
}
