/*
 * Builds configuration URLs by formatting string-resource patterns with the root-directory
 * resource and a fixed version string; each call reads the resources again.
 */
package uk.co.quarator.android.iplayerradiov2.application;

import android.content.Context;

import uk.co.quarator.android.iplayerradio.R;

public class ConfigUrls {
    public static String getConfigUrl(Context context){
        return context.getString(R.string.configUrlPattern, getRootDir(context),"2.15.7");
    }

    public static String getVersionedConfigUrl(Context context){
        return context.getString(R.string.versionedAndroidConfigUrl, getRootDir(context),"2.15.7");
    }

    public static String getRootDir(Context context){
        return context.getString(R.string.rootDir);
    }

}
