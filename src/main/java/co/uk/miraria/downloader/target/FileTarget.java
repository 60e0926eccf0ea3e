/*
 * Stores each asset as a file at the directory and name supplied by subclasses, writing to a name
 * with a .part suffix until finalize renames it to the plain name. Every method resolves the file
 * through getPath, which prefers the plain file whenever it exists, so the same calls work before
 * and after finalization.
 */
package co.uk.miraria.downloader.target;

import co.uk.miraria.downloader.data.DownloadAssetData;
import co.uk.miraria.downloader.data.DownloadData;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class FileTarget implements DownloadTarget {

  private static final String UNFINALIZED_EXTENSION = ".part";

  @Override
  public OutputStream open(DownloadData download, DownloadAssetData downloadAsset)
    throws IOException {

    String path = getPath(download, downloadAsset);
    File file = new File(path);
    // Append mode keeps existing bytes so writing continues after them; the caller must close the
    // returned stream, since close here does nothing.
    return new BufferedOutputStream(new FileOutputStream(file, true));
  }

  @Override
  public void close(DownloadData download, DownloadAssetData downloadAsset) throws IOException {

  }

  @Override
  public String getPath(DownloadData download, DownloadAssetData downloadAsset) {
    String directory = getDirectory(download, downloadAsset);
    String name = getName(download, downloadAsset);
    File file = new File(directory, name);
    String absolutePath;
    // E.g. for name clip.mp4, an existing clip.mp4 gives its path; otherwise clip.mp4.part is
    // returned whether or not it exists.
    if (file.exists()) {
      absolutePath = file.getAbsolutePath();
    } else {
      name = name.concat(UNFINALIZED_EXTENSION);
      file = new File(directory, name);
      absolutePath = file.getAbsolutePath();
    }
    return absolutePath;
  }

  @Override
  public long getLength(DownloadData download, DownloadAssetData downloadAsset) {
    File file = new File(getPath(download, downloadAsset));
    // Returns 0 when neither file exists yet.
    return file.exists() ? file.length() : 0;
  }

  @Override
  public void remove(DownloadData download, DownloadAssetData downloadAsset) throws IOException {
    String path = getPath(download, downloadAsset);
    File file = new File(path);
    if (file.exists()) {
      file.delete();
    }
  }

  @Override
  public String create(DownloadData download, DownloadAssetData downloadAsset) throws IOException {
    File directory = new File(getDirectory(download, downloadAsset));
    // Creates any missing parent folders; createNewFile then leaves an existing file untouched.
    directory.mkdirs();

    String path = getPath(download, downloadAsset);
    File file = new File(path);
    file.createNewFile();
    return file.getAbsolutePath();
  }

  @Override
  public boolean exists(DownloadData download, DownloadAssetData downloadAsset) {
    String path = getPath(download, downloadAsset);
    File file = new File(path);
    return file.exists();
  }

  @Override
  public boolean isFinalized(DownloadData download, DownloadAssetData downloadAsset) {
    // True only when the plain file exists, since getPath returns a .part path otherwise.
    return exists(download, downloadAsset)
      && !getPath(download, downloadAsset).endsWith(UNFINALIZED_EXTENSION);
  }

  @Override
  public void finalize(DownloadData download, DownloadAssetData downloadAsset) {
    if (!isFinalized(download, downloadAsset)) {
      String path = getPath(download, downloadAsset);
      File file = new File(path);
      // Strips exactly the suffix length, turning clip.mp4.part back into clip.mp4.
      path = path.substring(0, path.length() - UNFINALIZED_EXTENSION.length());
      File finalizedFile = new File(path);
      file.renameTo(finalizedFile);
    }
  }

  protected abstract String getDirectory(DownloadData download, DownloadAssetData downloadAsset);

  protected abstract String getName(DownloadData download, DownloadAssetData downloadAsset);

}
