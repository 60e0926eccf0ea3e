/*
 * Runs the configured URL through build() without setting dynamic params of its own, then fills
 * the two config directory placeholders from the feed context.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;

public final class ConfigPathUrl extends AbstractUrlBuilder {

  public ConfigPathUrl(ConfigUrl configUrl) {
    super(configUrl);
  }

  public String buildConfigPathUrl(FeedContext feedContext) {
    return ConfigPathResolver.resolveConfigPaths(build(), feedContext);
  }

}
