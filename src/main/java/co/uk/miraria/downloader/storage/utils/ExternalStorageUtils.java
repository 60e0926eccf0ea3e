/*
 * Static helpers that query Android's primary external storage: mount state plus directory access
 * checks, and free and used byte counts computed from a StatFs built fresh on each public call.
 */
package co.uk.miraria.downloader.storage.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class ExternalStorageUtils {

  public static boolean isExternalStorageAvailable() {
    String state = Environment.getExternalStorageState();
    // Requires both the mounted state and a readable directory; the writable check below differs
    // only by using canWrite.
    return Environment.MEDIA_MOUNTED.equals(state) &&
      Environment.getExternalStorageDirectory().canRead();
  }

  public static boolean isExternalStorageWritable() {
    String state = Environment.getExternalStorageState();
    return Environment.MEDIA_MOUNTED.equals(state) &&
      Environment.getExternalStorageDirectory().canWrite();
  }

  public static long getFreeSpaceInBytes() {
    StatFs statFs = getExternalStorageStatFs();
    return getFreeSpaceInBytes(statFs);
  }

  private static long getFreeSpaceInBytes(StatFs statFs) {
    // Casting to long before multiplying avoids int overflow, e.g. 2,000,000 blocks of 4096 bytes
    // is 8,192,000,000.
    long availableBlocks = (long) statFs.getAvailableBlocks();
    long blockSize = (long) statFs.getBlockSize();
    return availableBlocks * blockSize;
  }

  public static long getUsedSpaceInBytes() {
    StatFs statFs = getExternalStorageStatFs();
    return getUsedSpaceInBytes(statFs);
  }

  private static long getUsedSpaceInBytes(StatFs statFs) {
    // Used is total minus available blocks, so blocks reserved from apps count as used.
    long freeSpaceInBytes = getFreeSpaceInBytes(statFs);
    long totalBlocks = (long) statFs.getBlockCount();
    long blockSize = (long) statFs.getBlockSize(); 
    long totalSpaceInBytes = totalBlocks * blockSize;
    return totalSpaceInBytes - freeSpaceInBytes;
  }

  private static StatFs getExternalStorageStatFs() {
    File externalStorageDirectory = Environment.getExternalStorageDirectory();
    return new StatFs(externalStorageDirectory.getAbsolutePath()); 
  }

}
