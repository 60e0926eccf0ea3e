/*
 * Builds a programme lookup URL carrying nitroAPIKey, a pageSize equal to the id count, and one
 * pid entry per programme id in array order.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;

public final class ProgrammeListUrl extends AbstractUrlBuilder {

  public ProgrammeListUrl(ConfigUrl configUrl) {
    super(configUrl);
  }

  public String buildProgrammeListUrl(String nitroKey, ProgrammeId[] programmeIds) {
    final DynamicParams dynamicParams = new DynamicParams();
    dynamicParams.put("nitroAPIKey", nitroKey);
    // Three ids give pageSize "3"; an empty array gives "0" and no pid entries.
    dynamicParams.put("pageSize", String.valueOf(programmeIds.length));
    for (ProgrammeId programmeId : programmeIds) {
      dynamicParams.put("pid", programmeId.stringValue());
    }
    setDynamicParams(dynamicParams);

    return build();
  }

}
