/*
 * Adds nothing to the base builder; it only hands the config URL to its superclass.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;

public final class EmptyUrl extends AbstractUrlBuilder {

  public EmptyUrl(ConfigUrl configUrl) {
    super(configUrl);
  }

}
