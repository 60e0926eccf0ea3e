/*
 * Builds a URL from the configured pattern whose query carries accessible and tablet flags read
 * from the promotion config, then fills the config directory placeholders from the feed context.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.promotion.PromotionConfig;

public final class AccessibleTabletUrl extends AbstractUrlBuilder {

  public AccessibleTabletUrl(ConfigUrl configUrl) {
    super(configUrl);
  }

  public String buildAccessibleTabletUrl(PromotionConfig promotionConfig, FeedContext feedContext) {
    DynamicParams dynamicParams = new DynamicParams();
    // Each flag is put as "1" only when its check is true; a false check leaves the key out
    // instead of sending "0".
    if(promotionConfig.isFeatureEnabled()) {
      dynamicParams.put("accessible", "1");
    }
    if(promotionConfig.isLargeScreen()) {
      dynamicParams.put("tablet", "1");
    }
    setDynamicParams(dynamicParams);

    // Paths are resolved after build, so placeholders in the built URL are filled too.
    return ConfigPathResolver.resolveConfigPaths(build(), feedContext);
  }

}
