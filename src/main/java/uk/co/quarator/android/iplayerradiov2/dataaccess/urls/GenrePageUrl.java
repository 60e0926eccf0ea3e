/*
 * Builds paged page URLs narrowed by a set of genres or by a single format, each with nitroAPIKey,
 * page and mediaSet params.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;

public final class GenrePageUrl extends AbstractUrlBuilder {

  public GenrePageUrl(ConfigUrl configUrl) {
    super(configUrl);
  }

  /**
   * Synchronized so that the params set by one call are the ones its build() sees, even when
   * another thread uses the same instance.
   */
  public synchronized String buildGenrePageUrl(String nitroKey, int page, String mediaSet, String[] genre) {
    final DynamicParams dynamicParams = new DynamicParams();

    dynamicParams.put("nitroAPIKey", nitroKey);
    dynamicParams.put("page", Integer.toString(page));
    dynamicParams.put("mediaSet", mediaSet);
    // When genre is null no genre entry is put; each element otherwise adds its own genre entry.
    if (genre != null) {
      for (String genrePid : genre) {
        dynamicParams.put("genre", genrePid);
      }

    }
    setDynamicParams(dynamicParams);

    return build();
  }

  public synchronized String buildFormatPageUrl(String nitroKey, int page, String mediaSet, String format) {
    final DynamicParams dynamicParams = new DynamicParams();

    dynamicParams.put("nitroAPIKey", nitroKey);
    dynamicParams.put("page", Integer.toString(page));
    dynamicParams.put("mediaSet", mediaSet);
    dynamicParams.put("format", format);
    setDynamicParams(dynamicParams);

    return build();
  }

}
