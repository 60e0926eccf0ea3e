/*
 * Returns the configured base URL with its configRootDirectory and versionedAndroidConfigDirectory
 * placeholders filled from the feed context, without calling build(), so no dynamic params are
 * involved.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;

public final class ConfigFileUrl extends AbstractUrlBuilder {

  public ConfigFileUrl(ConfigUrl configUrl) {
    super(configUrl);
  }

  public String buildConfigUrl(FeedContext feedContext) {
    return ConfigPathResolver.resolveConfigPaths(configUrl.getBaseUrl(), feedContext);
  }

}
