/*
 * Builds the user agent string by formatting the userAgent string resource with the app version
 * name, device model and OS release, in that order. Each null or empty part is replaced by the
 * localised unknown placeholder. A failed package lookup is logged and treated as a missing
 * version.
 */
package uk.co.quarator.android.iplayerradiov2.application;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import uk.co.quarator.android.iplayerradio.R;

public final class UserAgentFactory {

	public static String getUserAgent(Context context) {
		String model = Build.MODEL;

		String androidVersion = Build.VERSION.RELEASE;

		String appVersion = "";

		try {
			// Flag 0 asks for no extra package details; only versionName is read.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String unknown = context.getString(R.string.user_agent_variable_unknown);

		if (model == null || model.isEmpty()) {
			model = unknown;
		}

		if (androidVersion == null || androidVersion.isEmpty()) {
			androidVersion = unknown;
		}

		if (appVersion == null || appVersion.isEmpty()) {
			appVersion = unknown;
		}

		return context.getString(R.string.userAgent, appVersion, model, androidVersion);
	}

}
