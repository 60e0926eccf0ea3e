/*
 * Builds a sorted URL at a given position: an optional sort param plus offset params added by
 * RmsServices from the position and config URL.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.MessageDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.RmsServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;

public class SortedPageUrl extends AbstractUrlBuilder {

  public SortedPageUrl(ConfigUrl configUrl) {
    super(configUrl);
  }

  public String buildSortedPageUrl(String sort, int position) throws MessageDataException {
    final DynamicParams dynamicParams = new DynamicParams();
    // Passing "" leaves sort out entirely; null is not accepted, as equals is called on it.
    if (!sort.equals("")) {
      dynamicParams.put("sort", sort);
    }

    setDynamicParams(RmsServices.decorateParamsWithOffset(dynamicParams, position, configUrl));

    return build();
  }

}
