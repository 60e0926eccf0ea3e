/*
 * Builds a device config URL whose query flags describe the device and its enabled features, tags
 * it with the config id as appversion, and then fills the config directory placeholders from the
 * feed context.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.promotion.PromotionConfig;

public final class DeviceUrl2 extends AbstractUrlBuilder {
  
  public DeviceUrl2(ConfigUrl urls) {
    super(urls);
  }
  
  public String buildDeviceUrl(PromotionConfig promotionConfig, FeedContext feedContext) {
    DynamicParams dynamicParams = new DynamicParams();
    // Each flag is put as "1" only when its check holds, so flags that are false are absent; the
    // keys differ from the check names, e.g. isAmazon sets iskindle and isPromoEnabled sets
    // international.
    if (promotionConfig.isAmazon()) {
      dynamicParams.put("iskindle", "1");
    }
    if (promotionConfig.isFeatureEnabled()) {
      dynamicParams.put("accessible", "1");
    }
    if (promotionConfig.isEpisodeDownloadsEnabled()) {
      dynamicParams.put("drm", "1");
    }
    if (promotionConfig.isLargeScreen()) {
      dynamicParams.put("tablet", "1");
    }
    if (promotionConfig.isPromoEnabled()) {
      dynamicParams.put("international", "1");
    }

    dynamicParams.put("appversion", promotionConfig.getConfigId());
    setDynamicParams(dynamicParams);
    
    return ConfigPathResolver.resolveConfigPaths(build(), feedContext);
  }
  
}
