/*
 * Builds station-specific paged list URLs filtered by genre or by format, each adding a stationId
 * to the nitroAPIKey, page and mediaSet params.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;

public final class StationPageUrl2 extends AbstractUrlBuilder {

  public StationPageUrl2(ConfigUrl configUrl) {
    super(configUrl);
  }

  public String buildGenreStationPageUrl(String nitroKey, int page, String mediaSet, String[] genre, String stationId) {
    final DynamicParams dynamicParams = new DynamicParams();

    dynamicParams.put("nitroAPIKey", nitroKey);
    dynamicParams.put("page", Integer.toString(page));
    dynamicParams.put("mediaSet", mediaSet);
    // A null genre array skips the genre entries; otherwise each element becomes its own genre
    // entry, in array order, before stationId is put.
    if (genre != null) {
      for (String genrePid : genre) {
        dynamicParams.put("genre", genrePid);
      }
    }
    dynamicParams.put("stationId", stationId);
    setDynamicParams(dynamicParams);

    return build();
  }

  /**
   * Differs from the genre variant only in putting a single format value in place of the genre
   * entries.
   */
  public String buildFormatStationPageUrl(String nitroKey, int page, String mediaSet, String format, String stationId) {
    final DynamicParams dynamicParams = new DynamicParams();

    dynamicParams.put("nitroAPIKey", nitroKey);
    dynamicParams.put("page", Integer.toString(page));
    dynamicParams.put("mediaSet", mediaSet);
    dynamicParams.put("format", format);
    dynamicParams.put("stationId", stationId);
    setDynamicParams(dynamicParams);

    return build();
  }

}
