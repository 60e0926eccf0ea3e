/*
 * Records whether the running application was built debuggable, using the FLAG_DEBUGGABLE bit of
 * its ApplicationInfo. Until setApplication is called with a non-null app, isApplicationDebuggable
 * answers false.
 */
package uk.co.quarator.android.iplayerradio.util;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class AppInfo {
	private static boolean mIsApplicationDebuggable = false;

	public static boolean isApplicationDebuggable() {
		return mIsApplicationDebuggable;
	}

	public static void setApplication(final Application app) {
		if (app != null) {
			ApplicationInfo appInfo = app.getApplicationInfo();
			mIsApplicationDebuggable = ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

			// Debuggable builds show a long toast with the package name and version; if the
			// package lookup fails, it only logs.
			if (mIsApplicationDebuggable) {
				PackageManager manager = app.getPackageManager();
				try {
					PackageInfo info = manager.getPackageInfo(app.getPackageName(), 0);

					String message = "DEBUG BUILD\n" + info.packageName + "\nVersionCode = " + info.versionCode + "\nVersionName = " + info.versionName;
					Toast.makeText(app, message, Toast.LENGTH_LONG).show();
				} catch (PackageManager.NameNotFoundException e) {
					Log.d("AppInfo", "Cannot find package name");
				}
			}
		}
	}
}
