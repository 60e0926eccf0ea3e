/*
 * Builds a paged URL for one TlecId, setting nitroAPIKey, tlecId, page and mediaSet as dynamic
 * params and then calling build().
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;

public final class TlecPageUrl extends AbstractUrlBuilder {


  public TlecPageUrl(ConfigUrl configUrl) {
    super(configUrl);
  }

  public String buildTlecPageUrl(String nitroKey, TlecId tlecId, int page, String mediaSet) {
    final DynamicParams dynamicParams = new DynamicParams();

    dynamicParams.put("nitroAPIKey", nitroKey);
    // The id's string value is read here, so a null id throws before setDynamicParams is reached.
    dynamicParams.put("tlecId", tlecId.stringValue());
    dynamicParams.put("page", Integer.toString(page));
    dynamicParams.put("mediaSet", mediaSet);
    setDynamicParams(dynamicParams);

    return build();
  }

}
