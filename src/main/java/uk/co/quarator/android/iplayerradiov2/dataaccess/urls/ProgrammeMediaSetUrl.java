/*
 * Builds a URL from the configured base pattern by replacing its mediaSet and programmeId
 * placeholders, without the base builder's dynamic params or build().
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.UrlPattern;

public class ProgrammeMediaSetUrl extends AbstractUrlBuilder {

  public ProgrammeMediaSetUrl(ConfigUrl configUrl) {
    super(configUrl);
  }

  public String buildMediaSetUrl(String mediaSet, ProgrammeId programmeId) {
    UrlPattern urlPattern = new UrlPattern(configUrl.getBaseUrl());
    urlPattern.replace("mediaSet", mediaSet);
    // A null programme id throws here, since its stringValue() is read before the pattern is
    // built.
    urlPattern.replace("programmeId", programmeId.stringValue());
    return urlPattern.build();
  }

}
