/*
 * Builds a sorted, paged list URL from an optional sort param plus offset params that RmsServices
 * adds from the page size and config URL.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.MessageDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.RmsServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;

public class SortedPageListUrl extends AbstractUrlBuilder {

  public SortedPageListUrl(ConfigUrl configUrl) {
    super(configUrl);
  }

  public String buildSortedPageListUrl(String sort, int pageSize) throws MessageDataException {
    final DynamicParams dynamicParams = new DynamicParams();
    // An empty sort adds no sort param, and a null sort throws a NullPointerException here.
    if (!sort.equals("")) {
      dynamicParams.put("sort", sort);
    }

    setDynamicParams(RmsServices.decorateParamsWithOffset(dynamicParams, pageSize, configUrl));

    return build();
  }

}
