/*
 * Builds a collection lookup URL whose params carry the given key under nitroAPIKey, a pageSize
 * equal to the number of ids, and one pid entry per id in array order.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.model.ids.CollectionId;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;

public final class CollectionUrl extends AbstractUrlBuilder {

  public CollectionUrl(ConfigUrl configUrl) {
    super(configUrl);
  }

  public String buildCollectionUrl(String nitroKey, CollectionId[] collectionIds) {
    final DynamicParams dynamicParams = new DynamicParams();

    dynamicParams.put("nitroAPIKey", nitroKey);
    // An empty array gives pageSize "0" and no pid entries, while a null array throws on length
    // before anything is set.
    dynamicParams.put("pageSize", String.valueOf(collectionIds.length));
    for (CollectionId collectionId : collectionIds) {
      dynamicParams.put("pid", collectionId.stringValue());
    }
    setDynamicParams(dynamicParams);

    return build();
  }

}
