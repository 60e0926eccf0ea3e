/*
 * Returns the base URL unchanged as its query, and reads the allowed transfer formats from the
 * config's static params, optionally dropping the dash format.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.mediaselection.StreamingFormat;

public final class TransferFormatUrl extends AbstractUrlBuilder {

  public TransferFormatUrl(ConfigUrl configUrl) {
    super(configUrl);
  }

  public String buildQuery() {
    return configUrl.getBaseUrl();
  }

  public List<String> getTransferFormats(boolean includeDash){
    List<String> transferFormats = new ArrayList<String>();

    for (ConfigUrl.StaticParam staticParam : configUrl.getStaticParams()) {
      // Every static param named exactly transferformat contributes its values in order,
      // duplicates kept; with no such param the list is empty.
      if ("transferformat".equals(staticParam.getName())) {

        // If not including DASH need to filter out here.
        for (String transferFormat : staticParam.getValues()) {
          // With values "a" and "dash", includeDash false keeps just "a", while true keeps both.
          if(!StreamingFormat.dash.name().equals(transferFormat) || includeDash ) {
            transferFormats.add(transferFormat);
          }
        }
      }
    }

    return transferFormats;
  }

}
