package co.uk.miraria.downloader.target;

import android.content.Context;
import android.net.Uri;

import co.uk.miraria.downloader.data.DownloadAssetData;
import co.uk.miraria.downloader.data.DownloadData;

/**
 * Keeps assets in app-private storage, with one directory for each media id.
 */
public class TestTarget extends FileTarget {

  private Context context;

  public TestTarget(Context context) {
    this.context = context;
  }

  @Override
  protected String getDirectory(DownloadData download, DownloadAssetData downloadAsset) {
    return context.getFilesDir() + "/" + download.getMediaId();
  }

  @Override
  protected String getName(DownloadData download, DownloadAssetData downloadAsset) {
    // The whole URL, encoded so that it holds no slashes, is used as the file name.
    return Uri.encode(downloadAsset.getUrl());
  }

}
