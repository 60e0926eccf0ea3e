/*
 * Gives the expiry policy the count of available bytes, read through StatFs on the data
 * directory's path.
 */
package uk.co.quarator.download;

import android.os.Environment;
import android.os.StatFs;

/**
 * Free space on the data partition, where the downloads directory (the app's files dir) lives.
 * Each call takes a fresh reading.
 */
class StorageInfo {

    long getFreeBytes() {
        return new StatFs(Environment.getDataDirectory().getAbsolutePath()).getAvailableBytes();
    }
}
