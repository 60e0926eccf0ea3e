/*
 * Places each asset in a per-media folder under the public Downloads directory, named after the
 * last segment of its URL, and rejects any folder or name that canonicalizes outside its parent;
 * remove also deletes the media folder once it is empty.
 */
package co.uk.miraria.downloader.target;

import android.net.Uri;
import android.os.Environment;

import co.uk.miraria.downloader.data.DownloadAssetData;
import co.uk.miraria.downloader.data.DownloadData;

import java.io.File;
import java.io.IOException;

public class DefaultExternalFileTarget extends FileTarget {

  @Override
  protected String getDirectory(DownloadData download, DownloadAssetData downloadAsset) {
    File downloadsDirectory =
      Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    File mediaDirectory = new File(downloadsDirectory, download.getMediaId());
    // Rejects media ids that escape or equal the Downloads directory, e.g. "../Music" resolves
    // beside it.
    requireInside(downloadsDirectory, mediaDirectory);
    return mediaDirectory.getAbsolutePath();
  }

  @Override
  protected String getName(DownloadData download, DownloadAssetData downloadAsset) {
    Uri assetUri = Uri.parse(downloadAsset.getUrl());
    String name = assetUri.getLastPathSegment();
    // A URL with no path segment yields null, which skips the check and is returned as is.
    if (name != null) {
      File directory = new File(getDirectory(download, downloadAsset));
      requireInside(directory, new File(directory, name));
    }
    return name;
  }

  private static void requireInside(File base, File file) {
    try {
      // The trailing separator stops a sibling such as Download2 from matching base Download, and
      // makes the base itself fail.
      String basePath = base.getCanonicalPath() + File.separator;
      if (!file.getCanonicalPath().startsWith(basePath)) {
        throw new IllegalArgumentException("Path is outside of " + base + ": " + file);
      }
    } catch (IOException e) {
      throw new IllegalArgumentException(e);
    }
  }

  @Override
  public void remove(DownloadData download, DownloadAssetData downloadAsset) throws IOException {
    super.remove(download, downloadAsset);

    File directory = new File(getDirectory(download, downloadAsset));
    String[] directoryFiles = directory.list();
    // A null listing, from a missing folder or a read error, leaves the folder in place.
    boolean isDirectoryEmpty = directoryFiles != null && directoryFiles.length == 0;
    if (isDirectoryEmpty) {
      directory.delete();
    }
  }

}
