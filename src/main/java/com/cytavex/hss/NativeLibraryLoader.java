package com.cytavex.hss;

import android.content.Context;

import com.cytavex.tools.security.utils.CUtils;

/**
 * Loads native libraries from the app's nativeLibraryDir after comparing their md5 with
 * LibraryChecksums.entries. Hex case is ignored.
 */
class NativeLibraryLoader {

    /**
     * Load a native library after checking its md5 checksum against allowed
     * ones defined in {@link LibraryChecksums} class.
     * @param libraryName Name of the library to load (ie, libplayer.so would be "player")
     */

    public static void loadVerified(Context context, String libraryName) {
        // Example: "player" maps to "<nativeLibraryDir>/libplayer.so" on Android.
        String libraryPath = context.getApplicationInfo().nativeLibraryDir + "/" + System.mapLibraryName(libraryName);

        // compute md5 and compare with all checksums available in LibraryChecksums class
        String md5 = CUtils.nMS(libraryPath);

        // A null checksum is treated as a missing file, so nothing is loaded.
        if(md5 == null) {
            throw new IllegalStateException("Library not found:" + libraryName);
        }

        boolean matchFound = false;

        // check now against LibraryChecksums md5, see if there is a match

        for(String[] v : LibraryChecksums.entries) {
            for(String signature : v) {
                if(signature.equalsIgnoreCase(md5)) {
                    matchFound = true;
                    break;
                }
            }
        }

        if(!matchFound) {
            throw new IllegalStateException("Unexpected library: " + libraryName + ", md5: " + md5);
        }

        // This is reached only when some entry matched.
        System.loadLibrary(libraryName);
    }

    /**
     * Unlike loadVerified, this never throws on a mismatch. It loads the file by absolute path
     * only when its checksum matches, and reports the match through its result. When there is no
     * checksum, it loads nothing and returns true.
     */
    public static boolean loadAndCheck(Context context, String libraryName) {
        String libraryPath = context.getApplicationInfo().nativeLibraryDir + "/" + System.mapLibraryName(libraryName);

        // compute md5 and compare with all checksums available in LibraryChecksums class
        String md5 = CUtils.nMS(libraryPath);

        if(md5 == null) {
            // no checksum available, nothing is loaded
            return true;
        }

        boolean matchFound = false;

        // check now against LibraryChecksums md5, see if there is a match

        for(String[] v : LibraryChecksums.entries) {
            for (String signature : v) {
                if (signature.equalsIgnoreCase(md5)) {
                    matchFound = true;
                    break;
                }
            }
        }

        HSSLog.d("HSSLibraryLoader", "loading " + libraryPath);

        if(matchFound) {
            System.load(libraryPath);
        }

        return matchFound;
    }

}
