/*
 * Reads the installed package's version name and compares dotted version strings by their numeric
 * parts.
 */
package uk.co.quarator.android.iplayerradiov2.application;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AppVersions {

    public static String getAppVersion(Context context){
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A package lookup failure gives an empty string instead of an exception.
            version = "";
        }
        return version;
    }

    /**
     * Compares major, then minor, then patch as integers, and ignores any parts beyond the third.
     * For example, "1.10.0" against "1.9.0" gives false because 10 > 9, while "1.2.3" against
     * "1.2.4" gives true. Equal versions, or a part that does not parse as an integer, also give
     * false.
     */
    static boolean isVersionBelow(final String currentVersion, String previousVersions) {

        String[] currVer = currentVersion.split("\\.");
        String[] prevVer = previousVersions.split("\\.");

        try {
            if (Integer.parseInt(currVer[0]) < Integer.parseInt(prevVer[0])) {
                return true;
            }
            if (Integer.parseInt(currVer[0]) == Integer.parseInt(prevVer[0])) {
                if (Integer.parseInt(currVer[1]) < Integer.parseInt(prevVer[1])) {
                    return true;
                }
                if (Integer.parseInt(currVer[1]) == Integer.parseInt(prevVer[1])) {
                    if (Integer.parseInt(currVer[2]) < Integer.parseInt(prevVer[2])) {
                        return true;
                    }
                }
            }
        } catch (NumberFormatException e) {
            // corrupt version returned
            return false;
        }
        return false;
    }
}
