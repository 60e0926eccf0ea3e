package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.ConfigParser;

/**
 * Shared by several builders so directory placeholders are resolved the same way everywhere.
 */
public final class ConfigPathResolver {

  static String resolveConfigPaths(String url, FeedContext feedContext) {
    // The root directory placeholder is filled from the root directory, and the version directory from
    // the versioned config URL, in that order.
    String pathResolved = ConfigParser.replace(url, "configRootDirectory", feedContext.getRootDir(), false);
    return ConfigParser.replace(pathResolved, "versionedAndroidConfigDirectory", feedContext.getVersionedConfigUrl(), false);
  }

}
