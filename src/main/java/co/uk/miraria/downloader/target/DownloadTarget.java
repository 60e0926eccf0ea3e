/*
 * Abstracts where a download asset's bytes are written: callers create the destination, open a
 * stream, query its path, length and existence, finalize it when done and remove it.
 */
package co.uk.miraria.downloader.target;

import co.uk.miraria.downloader.data.DownloadAssetData;
import co.uk.miraria.downloader.data.DownloadData;

import java.io.IOException;
import java.io.OutputStream;

public interface DownloadTarget {

  OutputStream open(DownloadData download, DownloadAssetData downloadAsset) throws IOException;

  void close(DownloadData download, DownloadAssetData downloadAsset) throws IOException;

  String getPath(DownloadData download, DownloadAssetData downloadAsset);

  long getLength(DownloadData download, DownloadAssetData downloadAsset);

  String create(DownloadData download, DownloadAssetData downloadAsset) throws IOException;

  void remove(DownloadData download, DownloadAssetData downloadAsset) throws IOException;

  boolean exists(DownloadData download, DownloadAssetData downloadAsset);

  boolean isFinalized(DownloadData download, DownloadAssetData downloadAsset);

  /**
   * Takes two arguments, so it overloads Object.finalize rather than overriding it.
   */
  void finalize(DownloadData download, DownloadAssetData downloadAsset);

}
