/*
 * Builds a paged URL for one pid, setting nitroAPIKey, pid and the page number as dynamic params
 * before build(); the page is sent as its decimal string, so 3 becomes "3".
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;

public final class PidPageUrl extends AbstractUrlBuilder {

  public PidPageUrl(ConfigUrl configUrl) {
    super(configUrl);
  }

  public String buildPidPageUrl(String nitroKey, String pid, int page) {
    final DynamicParams dynamicParams = new DynamicParams();

    dynamicParams.put("nitroAPIKey", nitroKey);
    dynamicParams.put("pid", pid);
    dynamicParams.put("page", Integer.toString(page));
    setDynamicParams(dynamicParams);

    return build();
  }

}
